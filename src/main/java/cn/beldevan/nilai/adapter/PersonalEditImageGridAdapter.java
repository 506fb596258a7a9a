/*
 * Supplies the cells of an editable image grid. Each image's cell shows its thumbnail, loaded
 * through the shared ImageLoader, and while fewer than eight images are present a trailing cell
 * shows the add picture. Cell views are inflated once and recycled through a ViewHolder kept in
 * the view's tag. Every click, including one on the add cell, goes to the owner's Handler as a
 * message carrying the clicked position, so the owner tells the add cell apart by comparing that
 * position with the list size. The loader listener sizes each view to a 75 dp square when loading
 * starts and fades a URI in only the first time it completes.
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
public final class PersonalEditImageGridAdapter extends BaseAdapter {
	static final String TAG = "PersonalImageGridAdapter";
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The constructor and setData cast the given List to ArrayList, so any other List type fails
	 * there with ClassCastException; a null list leaves the grid showing only the add cell.
	 */
	private ArrayList<Image> images;
	private Handler handler;
	/**
	 * Each send overwrites this with a fresh Message from the pool, so it only ever refers to the
	 * last message posted.
	 */
	private Message msg;
	private ImageLoader loader;

    private ImageLoadingListener animateFirstListener;
    /**
     * getView uses this pair for every cell: a stub drawable while loading, memory and disc
     * caching, a reset before each load so a recycled cell does not keep its previous picture, and
     * RGB_565 decoding with integer-factor subsampling.
     */
    private DisplayImageOptions options;
    
    private ImageLoadingListener animateFirstListener1;
    /**
     * Built with the same options as the first pair; its listener differs only in sizing the view
     * to wrap its content instead of a fixed square.
     */
    private DisplayImageOptions options1;
	
	/**
	 * Builds the options and listeners once, so every cell shares them and each listener's record
	 * of shown URIs lasts as long as the adapter.
	 */
	public PersonalEditImageGridAdapter(Context context,Handler handler,List<Image> images,ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.images = (ArrayList<Image>)images;
		this.context = context;
		this.loader = loader;
		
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
	 * Replaces the list without notifying observers; the same ArrayList cast applies.
	 */
	public void setData(List<Image> images){
		this.images = (ArrayList<Image>) images;
	}
	/** One extra cell for the "add" tile while fewer than 8 images are shown. */
	public int getCount() {
		if(images!=null){
			// With eight or more images the add cell is dropped: 8 images give 8 cells, while 7
			// images also give 8 cells, with the add cell at position 7.
			if(images.size()>=8){
				return images.size();
			}else{
				return images.size()+1;
			}
		}else{
			// A null list still yields the single add cell at position 0.
			return 1;
		}
	}
	/**
	 * Fixed return values; getView resolves each cell by position against the list directly.
	 */
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Keeping the holder in the tag means recycled views skip the id lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_personalimage_grid,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder) convertView.getTag();
		}
		
		// The add cell sits at index size, which exists only while fewer than eight images are
		// shown; with a null list the one cell at position 0 takes this branch.
		if(images == null || position == images.size()){
			holder.iv_personalimage_grid.setBackgroundResource(R.drawable.i_personalimage_add);
			// The add cell still goes through the loader with the same options and listener, so it
			// gets the same stub, 75 dp sizing and first-time fade as the thumbnails.
			loader.displayImage("drawable://2130837912", holder.iv_personalimage_grid,options,animateFirstListener);
		}else{
			final Image image = images.get(position);
			
			// The listener fixes the view's size when loading starts and fades it in the first
			// time this URI completes.
			loader.displayImage(image.getThumbnail(), holder.iv_personalimage_grid, options, animateFirstListener);
		}
		
		// A new listener is attached on every bind, so a recycled frame reports its current
		// position rather than the one it was built for.
		holder.rl_personalimage_grid_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_IMAGELIST_ITEM_CLICK, position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Each overload takes a pooled Message and posts it to the owner's Handler; getView uses only
	 * this one, with the position in arg1 and obj left unset.
	 */
	private void sendMessage(int what, int position){
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	private void sendMessage(int what, Spot spot,int position){
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		msg.obj = spot;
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
		// become 75 dp converted to pixels, giving a square cell.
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
	 * Applies the same 75 dp square again once the bitmap has loaded.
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
        	// The cast holds because getView passes the cell's image view to the loader.
        	ImageView iv_image = (ImageView) view;
        	setBitmap(iv_image,CommonUtils.getScreenSize()[0]);
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap leaves the view as the loader left it, without a fade and without
                // recording the URI.
                if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        setBitmap(imageView,CommonUtils.getScreenSize()[0],loadedImage);
                        // The first completion of a URI runs a 500 ms fade and records it; later
                        // completions, such as a recycled cell scrolling back, set the bitmap
                        // directly.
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
