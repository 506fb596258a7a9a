/*
 * Supplies ad cards as ViewPager pages: each page inflates a frame with one image loaded from the
 * card's thumbnail URI. Tapping a page logs an analytics event and posts a message carrying the
 * page position to the handler. The image height comes from a static dp value chosen by screen
 * density in the constructor. The inner load listener applies that height and the screen width
 * when loading starts and when it completes. Pages are keyed by their own root view and are
 * removed and rebuilt rather than reused.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Card;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 类名称：广告轮播适配器
 * 
 * 
 */
public class AddPagerAdapter extends PagerAdapter {
	private static final String TAG = "AddPagerAdapter";
	private Context context;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private Message msg;
	private Handler handler;
	private ArrayList<Card> adCards;
	private int densityDpi;
	/**
	 * The field is static, so the value set by the most recent constructor applies to every
	 * instance; 308 holds until a constructor runs.
	 */
	public static int photoHdp=308;
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	
	public AddPagerAdapter(Context context,Handler handler,List<Card> adCards,int densityDpi,ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		this.handler=handler;
		this.adCards=(ArrayList<Card>) adCards;
		this.densityDpi=densityDpi;
		this.imageLoader=imageLoader;
		this.context=context;
		// 按屏幕密度选择广告图高度（dp）
		switch (densityDpi) {
		case 120:
			photoHdp=274;
			break;
		case 160:
			photoHdp=274;
			break;
		case 240:
			photoHdp=274;
			break;
		case 320:
			photoHdp=308;
			break;
		case 480:
			photoHdp=308;
			break;

		default:
			photoHdp=308;
			break;
		}
		animateFirstListener=new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()  
	    .showStubImage(R.drawable.bg_loading_circle)	//正在请求网络时显示的图片      
	    .cacheInMemory()			// 内存缓存
		.cacheOnDisc() 				//SD卡缓存
		.resetViewBeforeLoading()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();

	}
	
	/**
	 * Replaces the list without notifying the pager. After notifyDataSetChanged, getItemPosition
	 * makes the pager rebuild every page from the new list.
	 */
	public void setData(List<Card> adCards){
		this.adCards=(ArrayList<Card>) adCards;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the ViewPager that no existing page is still valid. On
		// notifyDataSetChanged it therefore destroys all pages and calls instantiateItem again.
		return POSITION_NONE;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list must be set before the pager asks for its
		// count.
		return adCards.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		Card adCar=new Card();
		adCar = adCards.get(position);
		
		LogUtil.i(TAG, "instantiateItem|adCar|"+adCar);
		
        // The page is inflated against the container to get layout parameters but is not attached
        // yet (false). The addView below attaches it, and the same view is returned as the page
        // key that isViewFromObject compares by identity.
        View imageLayout = mInflater.inflate(R.layout.item_adpager, view, false);
        RelativeLayout rl_adpager_frame=(RelativeLayout)imageLayout.findViewById(R.id.rl_adpager_frame);
        ImageView iv_adpager_img = (ImageView) imageLayout.findViewById(R.id.iv_adpager_img);
        imageLoader.displayImage(adCar.getThumbnail(), iv_adpager_img, options, animateFirstListener); 
        rl_adpager_frame.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reports the tap to the analytics service, then sends MSG_ADDLIST_2_EXTRA with
				// arg1 set to this page's position, so the handler can tell which ad was tapped.
				MobclickAgent.onEvent(context,"Main_header_ads_1_4");
				sendMessage(Constants.MSG_ADDLIST_2_EXTRA,position);
			}
		});

        ((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}


	/**
	 * Identity comparison works because instantiateItem returns the page view itself as its key.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {	
	}
	
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
		  
	    public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
	  
	    @Override  
	    public void onLoadingStarted(String imageUri, View view) {  
	        super.onLoadingStarted(imageUri, view);  
	        ImageView imageView = (ImageView) view;  
	        setBitmap(imageView);
	    }  
	  
	    @Override  
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
	        if (loadedImage != null) {  
	            ImageView imageView = (ImageView) view;  
	            boolean firstDisplay = !displayedImages.contains(imageUri);  
	            setBitmap(imageView, loadedImage);
	            if (firstDisplay) {  
	                // The fade lasts only 10 ms, so a first load appears almost at once. Repeat
	                // loads of the same URI set the bitmap with no animation.
	                FadeInBitmapDisplayer.animate(imageView, 10);  
	                displayedImages.add(imageUri);  
	            } else {
	            	imageView.setImageBitmap(loadedImage);  
	            }  
	       }  
	    }  
	  
	}
	
	public void setBitmap(ImageView imageView){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// The height is photoHdp converted to pixels, for example 308 dp on a density-320 screen.
		// FIT_XY stretches the image to fill this box, so its aspect ratio is not kept.
		int photoW = CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);
		int photoH =CommonUtils.dip2px(context, photoHdp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}
	
	public void setBitmap(ImageView imageView,Bitmap bitmap){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);
		int photoH =CommonUtils.dip2px(context, photoHdp);
		Log.i(TAG, "setBitmap|bitmap.getWidth()|"+bitmap.getWidth()+"|bitmap.getHeight()|"+bitmap.getHeight());
		Log.i(TAG, "setBitmap|photoW|"+photoW+"|photoH|"+photoH);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}
	
	/**
	 * Message.obtain takes a message from the platform pool, and the handler receives only what
	 * and arg1.
	 */
	private void sendMessage(int msg_index, int arg1) {
		msg = Message.obtain();
		msg.what = msg_index;
		msg.arg1 = arg1;
		
		handler.sendMessage(msg);
	}
	
}
