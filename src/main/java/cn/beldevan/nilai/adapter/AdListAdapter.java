/*
 * Feeds a list of ad entries into list rows, each showing one remote image loaded through the
 * shared image loader with memory and disk caching and a loading placeholder. getView reuses rows
 * through a ViewHolder kept in the row tag and asks the loader to fill the image view. The inner
 * listener resizes that view when a load starts and when it completes, and fades an image in only
 * the first time its URI finishes loading. The constructor and setData both cast the list, so
 * callers must pass an ArrayList.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Add;
import cn.beldevan.nilai.utils.CommonUtils;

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
 * 
 * description：广告列表适配器
 * 
 * 
 */
@SuppressLint("ResourceAsColor")
public final class AdListAdapter extends BaseAdapter{
	static final String TAG = "HotAddListAdapter";
	private LayoutInflater mInflater;
	private ImageLoader loader;
	private Message msg;
	private Handler handler;
	private Context context;
	private ArrayList<Add> adds;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public AdListAdapter(Context context,Handler handler,List<Add> adds,ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler=handler;
		this.adds=(ArrayList<Add>) adds;
		this.context=context;
		this.loader=loader;
		animateFirstListener=new AnimateFirstDisplayListener();
	    // The options are built once and shared by every row. RGB_565 drops the alpha channel and
	    // IN_SAMPLE_INT subsamples by powers of two while decoding, and both reduce bitmap memory.
	    options = new DisplayImageOptions.Builder()  
	    .showStubImage(R.drawable.bg_ad_loading_circle)	//正在请求网络时显示的图片      
	    .cacheInMemory()			// 内存缓存
		.cacheOnDisc() 				//SD卡缓存
		.resetViewBeforeLoading()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();  
	}
	
	/**
	 * Replaces the backing list without notifying the list view, so the caller must call
	 * notifyDataSetChanged for rows to refresh. A null list is accepted because getCount then
	 * reports zero rows.
	 */
	public void setData(List<Add> adds){
		this.adds=(ArrayList<Add>) adds;
	}
	
	public int getCount() {
		return (null == adds ? 0 : adds.size());
	}

	/**
	 * Unlike getCount, this reads the list directly, so it needs a non-null list and a position
	 * below its size.
	 */
	public Object getItem(int position) {
		return adds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView already carries its ViewHolder in the tag, so the child lookups run
	 * only when a row is first inflated. The image request and listeners are applied again on
	 * every call because the same row view may now show a different position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Add add = adds.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_adlist, null);
			holder.rl_adlist_frame=(RelativeLayout)convertView.findViewById(R.id.rl_adlist_frame);
			holder.iv_adlist_img = (ImageView) convertView.findViewById(R.id.iv_adlist_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置缩略图
		loader.displayImage(add.getImage(), holder.iv_adlist_img, options, animateFirstListener);
		holder.rl_adlist_frame.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		holder.rl_adlist_frame.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				return false;
			}
		});

		return convertView;
	}

	public static final class ViewHolder {
		public RelativeLayout rl_adlist_frame;
		public ImageView iv_adlist_img;
	
	}
	
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
		  
	    /**
	     * Holds each URI that has completed once through this listener. One listener serves all
	     * rows of the adapter, and the list only grows.
	     */
	    public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
	  
	    @Override  
	    public void onLoadingStarted(String imageUri, View view) {  
	        super.onLoadingStarted(imageUri, view);  
	        ImageView imageView = (ImageView) view; 
	        setBitmap(imageView,CommonUtils.getScreenSize()[0]);
	    }  
	    
	    @Override  
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
	        if (loadedImage != null) {  
	            ImageView imageView = (ImageView) view;  
	            // The check runs before the add below, so only the first completion for a URI gets
	            // the 500 ms fade. Later completions, such as a row scrolled back into view, set
	            // the bitmap directly.
	            boolean firstDisplay = !displayedImages.contains(imageUri);  
	            setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
	            if (firstDisplay) {  
	                FadeInBitmapDisplayer.animate(imageView, 500);  
	                displayedImages.add(imageUri);  
	            } else {
	            	imageView.setImageBitmap(loadedImage);  
	            }  
	       }  
	    }  
	  
	}
	
	public void setBitmap(ImageView imageView,int screenWidth){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// The width is half the screen width minus 20 px, so a 1080 px wide screen gives 1080/2-20
		// = 520 px, and the height is a fixed 30 dp. The cast above requires the image view to sit
		// in a RelativeLayout.
		int photoW = CommonUtils.getScreenSize()[0]/2-20;
		int photoH =CommonUtils.dip2px(context, 30);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}
	
	
	public void setBitmap(ImageView imageView,int screenWidth,Bitmap bitmap){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0]/2-20;
		int photoH =CommonUtils.dip2px(context, 30);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}
	
	private void sendMessage(int msg_index, int arg1) {
		msg = Message.obtain();
		msg.what = msg_index;
		msg.arg1 = arg1;
		
		handler.sendMessage(msg);
	}
	
	
	
}
