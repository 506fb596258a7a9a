/*
 * Splits a flat image list into pages of four for a ViewPager. Each page inflates a grid layout
 * and gives its slice of up to four images, the page index, the shared Handler and the ImageLoader
 * to a PersonalImageGridAdapter. notifyDataSetChanged stores the page count in mChildCount, so the
 * next getItemPosition calls return POSITION_NONE and the pager rebuilds those pages. The two
 * listener classes resize an image view when a load starts and fade it in the first time a URI
 * finishes loading.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Image;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.view.ScrollGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：图片多页面滑动，每页显示4张图片
 */
public class PersonalImagePagerAdapter extends PagerAdapter {
	private static final String TAG = "PersonalImagePagerAdapter";
	private Handler handler;
	private Message msg;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Must be an ArrayList: the constructor and setData cast the List they are given, so any other
	 * List type fails with ClassCastException.
	 */
	private ArrayList<Image> images;
	// 加载器
	private ImageLoader loader;
	/**
	 * Number of getItemPosition calls still to be answered with POSITION_NONE; set by
	 * notifyDataSetChanged and counted down to zero.
	 */
	private int mChildCount = 0;
	// 填充显示图片的UIL监听与选项
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	// 填充显示图片的UIL监听与选项1
	private ImageLoadingListener animateFirstListener1;
	private DisplayImageOptions options1;

	public PersonalImagePagerAdapter(Context context, Handler handler,
			List<Image> images, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.images = (ArrayList<Image>) images;
		this.context = context;
		this.loader = loader;
		//填充显示图片的UIL监听与选项
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows a stub drawable while loading, caches in memory and on disk, clears the view
		// before each load and decodes subsampled RGB_565 bitmaps, which take two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_cityservice_loading_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.build();
		//填充显示图片的UIL监听与选项1
		animateFirstListener1 = new AnimateFirstDisplayListener1();
		// Same settings as options apart from the stub drawable.
		options1 = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_sicon_loading_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.build();
		LogUtil.i(TAG, "|PersonalImagePagerAdapter|images|" + images);
	}

	/**
	 * Replaces the list only; the pager picks up the change when notifyDataSetChanged is called,
	 * which also reads the new page count.
	 */
	public void setData(List<Image> images) {
		this.images = (ArrayList<Image>) images;
		LogUtil.i(TAG, "|setData|images|" + images);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		int count=0;
		// A null or empty list gives zero pages, so instantiateItem is never asked for a page.
		if(images==null||images.size()==0){
			count=0;
		}else{
			// Rounds up to whole pages: 9 images give ceil(9/4.0) = ceil(2.25) = 3 pages, while 8
			// images give exactly 2.
			double count1=  Math.ceil(new Double(images.size())/4);
			  count= new Double(count1).intValue();
		}
		return count;
	}
	
	@Override
	public void notifyDataSetChanged() { //记录页数，让getItemPosition返回POSITION_NONE以重建页面
		LogUtil.i(TAG, "notifyDataSetChanged|||");
		// Set before the super call, because the pager asks getItemPosition about each live page
		// while handling that call.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		LogUtil.i(TAG, "getItemPosition|||");
		int position;
		// With 3 pages counted, the first three calls return POSITION_NONE so those pages are
		// destroyed and re-created; later calls fall back to the default answer, which keeps a
		// page in place.
		if (mChildCount > 0) {
			mChildCount--;
			position = POSITION_NONE;
		} else {
			position = super.getItemPosition(object);
		}
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		ArrayList<Image> imagesGrid = new ArrayList<Image>();
		// Copies indices from position*4 up to but not including (position+1)*4, stopping at the
		// list end: page 2 of 9 images holds only index 8.
		for(int i = position*4;i<images.size()&&i<(position+1)*4;i++){
			imagesGrid.add(images.get(i));
		}
		// Inflated with the pager as parent so its layout params are resolved, but not attached
		// here; addView below attaches it.
		View item = mInflater.inflate(R.layout.item_personalimage, view, false);   
		RelativeLayout rl_personalimage_frame=(RelativeLayout)item.findViewById(R.id.rl_personalimage_frame);
		ScrollGridView gridView_personalimage=(ScrollGridView)item.findViewById(R.id.gridView_personalimage);
		// Each page gets its own grid adapter over its slice, sharing the outer Handler and
		// ImageLoader.
		PersonalImageGridAdapter personalImageGridAdapter=new PersonalImageGridAdapter(context, handler, imagesGrid, position, loader);
        gridView_personalimage.setAdapter(personalImageGridAdapter);
        rl_personalimage_frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
        ViewPager viewPaper = (ViewPager) view;
        // The returned view doubles as the page key, which isViewFromObject matches by identity
        // and destroyItem removes.
        viewPaper.addView(item, 0);
        return item;   
	}
	/**
	 * View-typed overload of destroyItem; removes the page view the same way as the ViewGroup
	 * form.
	 */
	@Override
    public void destroyItem(View container, int position, Object object) {   
	    ((ViewPager) container).removeView((View) object);    
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState does nothing with what it receives.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	//创建个方法控制ImageView的大小
	public void setBitmap(ImageView imageView, int screenWidth) {	
		// Requires the view's layout params to be RelativeLayout.LayoutParams; otherwise the cast
		// throws ClassCastException.
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		// Sizes the view as a strip the full screen width and 230dp tall; CENTER_CROP then fills
		// it without distortion.
		int photoW =CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);//屏幕宽
		int photoH=CommonUtils.dip2px(context, 230);//固定高230dp
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
        imageView.setLayoutParams(params);
	}

	//创建个方法控制ImageView的大小
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		// Gives the same box as the two-argument form; the size does not depend on the bitmap
		// passed in.
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		int photoW =CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);//屏幕宽
		int photoH=CommonUtils.dip2px(context, 230);//固定高230dp
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
        imageView.setLayoutParams(params);
	}
	
	//创建个方法控制ImageView的大小
	public void setBitmap1(ImageView imageView, int screenWidth) {	
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		// A 52dp square, centred vertically in its RelativeLayout parent and centre-cropped.
		int photoW = CommonUtils.dip2px(context, 52f);//52dp正方形的宽
		int photoH = photoW;

		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
		params.addRule(RelativeLayout.CENTER_VERTICAL);  
        imageView.setLayoutParams(params);
	}

	//创建个方法控制ImageView的大小
	public void setBitmap1(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		// Same 52dp square as the two-argument setBitmap1.
		int photoW = CommonUtils.dip2px(context, 52f);//52dp正方形的宽
		int photoH = photoW;
                
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
		params.addRule(RelativeLayout.CENTER_VERTICAL);  
        imageView.setLayoutParams(params);
	}
	
	/**
	 * 发送消息
	 */
	private void sendMessage(int what,int position) {
		// Takes a Message from the pool with the event code in what and the page position in arg1;
		// once sent, the Handler owns it.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * URIs this listener has already faded in; the list only grows, one entry per distinct
		 * URI, and contains scans it linearly.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// Sizes the view before the bitmap arrives, so the stub image already shows in the
			// final box.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
	                // The first time a URI completes, the view fades in over 500 ms and the URI is
	                // recorded; later completions for it, as on a reloaded view, set the bitmap at
	                // once without animation.
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }else{
	                	imageView.setImageBitmap(loadedImage);
	                }
			}
		}
	
	}
	
	/**
	 * Same first-display logic, but sizes views as the 52dp square through setBitmap1.
	 */
	public class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap1(imageView, CommonUtils.getScreenSize()[0]);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 if (loadedImage != null) {
				 	ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                setBitmap1(imageView, CommonUtils.getScreenSize()[0], loadedImage);
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }else{
	                	imageView.setImageBitmap(loadedImage);
	                }
			}
		}
	
	}

}
