/*
 * Binds a list of GuideService records to list rows, reusing each inflated row through a
 * ViewHolder kept as the row's tag. Each row shows a thumbnail and a circular guide logo, both
 * loaded by the shared ImageLoader. The two images use separate display options and listeners.
 * Each listener sizes its view when a load starts and again when it completes, and fades a bitmap
 * in only the first time its URI is shown. Taps are not handled here: they become Messages with
 * the row position in arg1, posted to the caller's Handler, which must map the position back to
 * its own list.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.CityServiceCircleImageView;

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

@SuppressLint("ResourceAsColor")
public final class MainServiceListAdapter extends BaseAdapter {

	static final String TAG = "MainServiceListAdapter";
	private LayoutInflater mInflater;
	private ArrayList<GuideService> guideServices;
	private Context context;
	
	private Message msg;
	private Handler handler;
	
	private ImageLoader loader;  
    private ImageLoadingListener animateFirstListener;  
    private DisplayImageOptions options ;  
    private ImageLoadingListener animateFirstListener1;  
    private DisplayImageOptions options1 ;  

	/**
	 * The list is cast, not copied, so it must really be an ArrayList (otherwise
	 * ClassCastException), and the adapter shares it with the caller. The two option sets differ
	 * only in their stub drawable: options for the thumbnail, options1 for the guide logo.
	 */
	public MainServiceListAdapter(Context context, Handler handler, List<GuideService> mGuideServices, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.guideServices = (ArrayList<GuideService>) mGuideServices;
		
		this.context = context;
		this.loader = loader;
		
		animateFirstListener = new AnimateFirstDisplayListener();  
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_cityservice_loading_circle) // 设置图片在下载期间显示的图片
                .cacheInMemory()   // 设置在内存中缓存
                .cacheOnDisc()         // 设置在硬盘上缓存
                .resetViewBeforeLoading()    // 设置图片在下载前是否重置，复位
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)    // 设置图片缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型
                .build(); 
        
        animateFirstListener1 = new AnimateFirstDisplayListener1();  
        options1 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_sicon_loading_circle) // 设置图片在下载期间显示的图片
                .cacheInMemory()   // 设置在内存中缓存
                .cacheOnDisc()         // 设置在硬盘上缓存
                .resetViewBeforeLoading()    // 设置图片在下载前是否重置，复位
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)    // 设置图片缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型
                .build(); 
	}
	
	/**
	 * Only swaps the reference under the same ArrayList cast; the caller must still call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<GuideService> mGuideServices) {
		this.guideServices = (ArrayList<GuideService>) mGuideServices;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null here, so the constructor and setData must never be given null.
		return guideServices.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so the same id can refer to a different record after setData.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Read before the recycle check, so position must be within the current list.
		GuideService guideService = guideServices.get(position);
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder from its tag, so every field below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_mainservicelist, null);
			holder.rl_mainservicelist_frame = (RelativeLayout) convertView.findViewById(R.id.rl_mainservicelist_frame);
			holder.iv_mainservicelist_thumbnail = (ImageView) convertView.findViewById(R.id.iv_mainservicelist_thumbnail);
			holder.tv_mainservicelist_price = (TextView) convertView.findViewById(R.id.tv_mainservicelist_price);
			holder.tv_mainservicelist_priceunit2 = (TextView) convertView.findViewById(R.id.tv_mainservicelist_priceunit2);
			holder.rl_mainservicelist_guidelogo = (RelativeLayout) convertView.findViewById(R.id.rl_mainservicelist_guidelogo);
			holder.iv_mainservicelist_guidelogo = (CityServiceCircleImageView) convertView.findViewById(R.id.iv_mainservicelist_guidelogo);
			holder.tv_mainservicelist_title = (TextView) convertView.findViewById(R.id.tv_mainservicelist_title);
			holder.tv_mainservicelist_attri = (TextView) convertView.findViewById(R.id.tv_mainservicelist_attri);
			holder.rl_mainservicelist_attri2 = (RelativeLayout) convertView.findViewById(R.id.rl_mainservicelist_attri2);
			holder.tv_mainservicelist_attri2 = (TextView) convertView.findViewById(R.id.tv_mainservicelist_attri2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loads through options with animateFirstListener, which sizes the thumbnail to the full
		// screen width and a 230dp height.
		loader.displayImage(guideService.getThumbnail(), holder.iv_mainservicelist_thumbnail, options, animateFirstListener); 
		
		// Concatenating with "" forces the String overload of setText, whatever type getPrice
		// returns.
		holder.tv_mainservicelist_price.setText("" + guideService.getPrice());
		
		loader.displayImage(guideService.getGuideLogo(), holder.iv_mainservicelist_guidelogo, options1, animateFirstListener1); 
		
		holder.tv_mainservicelist_title.setText(guideService.getTitle() + "");
		holder.tv_mainservicelist_attri.setText(guideService.getGuideName());
		// TextUtils.isEmpty covers both null and "", so the identity block is hidden in either
		// case. Both branches set visibility because a recycled row may still show the previous
		// record's identity.
		if (TextUtils.isEmpty(guideService.getIdentity())) {
			holder.rl_mainservicelist_attri2.setVisibility(View.GONE);
		} else {
			holder.rl_mainservicelist_attri2.setVisibility(View.VISIBLE);
			holder.tv_mainservicelist_attri2.setText(guideService.getIdentity());
		}
		// The unit gets a leading slash, so a price of 200 with unit "day" reads as "200" beside
		// "/day".
		holder.tv_mainservicelist_priceunit2.setText("/" + guideService.getPriceUnit());
		
		// New listeners are attached on every bind and capture this call's position, replacing
		// those from the row's previous use so a recycled row reports its current position.
		holder.rl_mainservicelist_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_MAINSERVICELIST_2_GUIDESERVICEDETAIL, position);
			}
		});
		// Long press sends the same message as a tap and returns true to consume the event, so no
		// click follows it.
		holder.rl_mainservicelist_frame.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_MAINSERVICELIST_2_GUIDESERVICEDETAIL, position);
				return true;
			}
		});
		
		// The logo area posts a different message code from the row frame, giving the caller a
		// separate route for the guide itself.
		holder.rl_mainservicelist_guidelogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_MAINSERVICELIST_2_GUIDEDETAIL, position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Called when a thumbnail load starts: sets screen width by 230dp with center crop, so the
	 * stub image already occupies the final size. The view's parent must be a RelativeLayout, or
	 * the cast throws.
	 */
	public void setBitmap(ImageView mImageView, int screenWidth) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		
		int photoW = screen[0] - CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.dip2px(context, 230);
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = photoH;
		lp.width = photoW;
		
		mImageView.setLayoutParams(lp);
	}
	/**
	 * Called when the load completes; it applies the same size again after the loader has
	 * delivered the bitmap.
	 */
	public void setBitmap(ImageView mImageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		int[] screen = CommonUtils.getScreenSize();
		
		int photoW = screen[0] - CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.dip2px(context, 230);
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = photoH;
		lp.width = photoW;
		
		mImageView.setLayoutParams(lp);
	}
	
	/**
	 * Sizes the guide logo to a 52dp square with center crop and centers it vertically in its
	 * RelativeLayout parent. Adding the same rule on every load leaves it unchanged.
	 */
	public void setBitmap1(ImageView mImageView, int screenWidth) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		CommonUtils.getScreenSize();
		
		int photoW = CommonUtils.dip2px(context, 52);
		int photoH = photoW;
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = photoH;
		lp.width = photoW;
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mImageView.setLayoutParams(lp);
	}
	/**
	 * Completion counterpart of the two-argument setBitmap1, applying the same square size.
	 */
	public void setBitmap1(ImageView mImageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		CommonUtils.getScreenSize();
		
		int photoW = CommonUtils.dip2px(context, 52);
		int photoH = photoW;
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = photoH;
		lp.width = photoW;
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mImageView.setLayoutParams(lp);
	}
	
	/**
	 * One instance per inflated row, stored as the row's tag so getView can skip findViewById on
	 * reuse.
	 */
	public static final class ViewHolder {
		// 主体
		public RelativeLayout rl_mainservicelist_frame;
		public ImageView iv_mainservicelist_thumbnail;
		public TextView tv_mainservicelist_price;
		public TextView tv_mainservicelist_priceunit2;
		// 引导员
		public RelativeLayout rl_mainservicelist_guidelogo;
		// 引导员头像
		public CityServiceCircleImageView iv_mainservicelist_guidelogo;
		public TextView tv_mainservicelist_title;
		public TextView tv_mainservicelist_attri;
		public RelativeLayout rl_mainservicelist_attri2;
		public TextView tv_mainservicelist_attri2;
	}
	
	/**
	 * Message.obtain draws from the platform pool; the msg field is overwritten on every call, and
	 * the receiving Handler reads the row position from arg1.
	 */
	private void sendMessage(int what, int position) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

    /**
     * A single instance serves every thumbnail row, so displayedImages remembers URIs across rows
     * and scrolling. The synchronized wrapper serializes concurrent access to the list.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
  
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
  
        @Override  
        public void onLoadingStarted(String imageUri, View view) {  
            super.onLoadingStarted(imageUri, view);  
            ImageView imageView = (ImageView) view;  
            setBitmap(imageView, CommonUtils.getScreenSize()[0]);
        }  
  
        @Override  
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
            // A null bitmap leaves the view untouched, still showing the stub.
            if (loadedImage != null) {  
            	
                ImageView imageView = (ImageView) view;  
                // Checked before the URI is added. For example, URI A fades in over 500 ms on its
                // first load; when the row scrolls back and A loads again, it is set directly with
                // no animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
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
     * Same behaviour for guide logos, with its own URI memory, so a URL already shown as a
     * thumbnail still fades in once as a logo.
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
