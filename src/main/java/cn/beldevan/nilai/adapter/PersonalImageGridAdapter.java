/*
 * Supplies the cells of a thumbnail grid with one cell per image and no add cell. Each bound cell
 * loads its thumbnail through the shared ImageLoader, whose listener fixes the view at a 75 dp
 * square and fades each URI in only the first time it loads. A click reaches the owner's Handler
 * carrying two numbers: itempos, the value the owner handed this adapter, and the clicked cell's
 * position. setData swaps the list and itempos together, and views are recycled through a
 * ViewHolder kept in the tag.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Image;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.RoundImageView;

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
public final class PersonalImageGridAdapter extends BaseAdapter {
	static final String TAG = "PersonalImageGridAdapter";
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<Image> images;
	/**
	 * Sent as arg1 of every click message; it keeps its value until setData replaces it.
	 */
	private int itempos;
	private Handler handler;
	private Message msg;
	private ImageLoader loader;

	private ImageLoadingListener animateFirstListener;
    /**
     * getView loads every thumbnail with this pair: a stub drawable while loading, memory and disc
     * caching, a view reset before each load, and RGB_565 decoding with integer-factor
     * subsampling.
     */
    private DisplayImageOptions options;
    
	private ImageLoadingListener animateFirstListener1;
    private DisplayImageOptions options1;
	
	/**
	 * The list must be an ArrayList or null because of the cast; both listeners and option sets
	 * are built here once and shared by every cell.
	 */
	public PersonalImageGridAdapter(Context context,Handler handler,List<Image> images,int itempos,ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.images = (ArrayList<Image>)images;
		this.loader = loader;
		this.context = context;
		this.itempos = itempos;
		
        animateFirstListener = new AnimateFirstDisplayListener();

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading)
                .cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        animateFirstListener1 = new AnimateFirstDisplayListener1();

        options1 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading)
                .cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	}
	
	/**
	 * Replaces the list and itempos without notifying observers; the ArrayList cast applies again.
	 */
	public void setData(List<Image> images,int itempos){
		this.images = (ArrayList<Image>) images;
		this.itempos = itempos;
	}
	public int getCount() {
		// Exactly one cell per image; a null list yields zero cells, so getView is not called.
		if(images!=null)
			return images.size();
		else
			return 0;
	}
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read first, before any recycling; position stays below size because getCount returns
		// size.
		final Image image = images.get(position);
		ViewHolder holder;
		// Keeping the holder in the tag means recycled views skip the id lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_personalimage_grid,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder) convertView.getTag();
		}

		loader.displayImage(image.getThumbnail(), holder.iv_personalimage_grid, options, animateFirstListener);
		
		// A new listener per bind keeps a recycled frame's position current, and itempos is read
		// from the field at click time, so a later setData changes what existing cells send.
		holder.rl_personalimage_grid_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, itempos 3 and the second cell send arg1 3 and arg2 1.
				sendMessage(Constants.MSG_PERSONALIMAGE_ITEM_CLICK,itempos,position);
			}
		});
				
		return convertView;
	}
	
	/**
	 * Each overload takes a pooled Message and posts it to the owner's Handler; only the
	 * two-number form below is used by getView.
	 */
	private void sendMessage(int what, int position){
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	private void sendMessage(int what, int itempos,int curpos){
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = itempos;
		msg.arg2 = curpos;
		handler.sendMessage(msg);
	}
	private void sendMessage(int what, Spot spot){
		msg = Message.obtain();
		msg.what = what;
		msg.obj = spot;
		handler.sendMessage(msg);
	}
	/**
	 * Holds the frame that takes clicks and the rounded image view that shows the picture; the
	 * constructor fills both from the inflated cell.
	 */
	public static final class ViewHolder {
		@InjectView(R.id.rl_personalimage_grid_frame) RelativeLayout rl_personalimage_grid_frame;
		@InjectView(R.id.iv_personalimage_grid) RoundImageView iv_personalimage_grid;
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/*-----------------------------------------------------方法-----------------------------------------------------*/
	public void setBitmap(ImageView iv_image,int mapHeight){
		// The cast requires the image view to sit inside a RelativeLayout; width and height both
		// become 75 dp in pixels, giving a square.
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) iv_image.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;
		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		iv_image.setLayoutParams(linearParams);
	}
	/**
	 * Applies the same 75 dp square once the bitmap has loaded.
	 */
	public void setBitmap(ImageView iv_image,int mapHeight,Bitmap bitmap){
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) iv_image.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;
		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		iv_image.setLayoutParams(linearParams);
	}	
	/**
	 * Lets the view wrap its content instead of taking a fixed size, still cropping to the centre.
	 */
	public void setBitmap1(ImageView iv_image,int mapHeight){
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) iv_image.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;
		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		iv_image.setLayoutParams(linearParams);
	}
	public void setBitmap1(ImageView iv_image,int mapHeight,Bitmap bitmap){
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) iv_image.getLayoutParams();
		int photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;
		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		iv_image.setLayoutParams(linearParams);
	}
	
	/**
	 * Image loader listener that fades an image in the first time it is shown.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Shared by all cells using this listener; it only grows, and contains scans it linearly.
         */
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        	super.onLoadingStarted(imageUri, view);
        	ImageView iv_image = (ImageView) view;
        	setBitmap(iv_image,CommonUtils.getScreenSize()[0]);
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap skips both the fade and recording the URI.
                if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        setBitmap(imageView,CommonUtils.getScreenSize()[0],loadedImage);
                        // The first completion of a URI fades it in over 500 ms and records it;
                        // later completions set the bitmap directly.
                        if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                        }else
                        	imageView.setImageBitmap(loadedImage);
                }
        }
	}
	/**
	 * Same first-display logic with its own URI record, but sizes the view through setBitmap1 so
	 * it wraps its content.
	 */
	public class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        	super.onLoadingStarted(imageUri, view);
        	ImageView iv_image = (ImageView) view;
        	setBitmap1(iv_image,CommonUtils.getScreenSize()[0]);
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        setBitmap1(imageView,CommonUtils.getScreenSize()[0],loadedImage);
                        if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                        }else
                        	imageView.setImageBitmap(loadedImage);
                }
        }
	}
}
