/*
 * Shows an array of language names one row per element and reports presses on a row through the
 * handler given at construction. getView inflates item_personalanguage only when no recycled row
 * is offered. It stores a ViewHolder in the row tag, writes the language string and rebinds the
 * press listeners. A click or a long press posts a Message with what 666 and arg1 set to the
 * position. AnimateFirstDisplayListener sizes an image view to a 75dp square when a load starts,
 * and fades a loaded image in only the first time its URI completes.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.view.CustomAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ResourceAsColor") public final class LanguageListAdapter extends CustomAdapter {
	
		static final String TAG = "LanguageListAdapter";
		private Context context;
	    private LayoutInflater mInflater;
	    private Handler handler;
	    private Message msg;
		/**
		 * Kept as the caller's array; setData can replace it with null, which empties the list.
		 */
		private String[] languages;
	    private ImageLoader loader;
	    private DisplayImageOptions options;
	    private ImageLoadingListener animateFirstListener ;
	    
	    public LanguageListAdapter(Context context,Handler handler,String[] languages,ImageLoader loader){
	        this.mInflater = LayoutInflater.from(context);
	        this.handler = handler;
	        this.languages = languages;
	        this.context = context;
	        this.loader = loader;
	        animateFirstListener = new AnimateFirstDisplayListener();
	        // Uses a stub drawable while loading, plus memory and disk caches and integer
	        // subsampling. RGB_565 halves bitmap memory against ARGB_8888: a 200x200 image takes
	        // 80,000 bytes instead of 160,000.
	        options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_loading_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	    }
	    
	    public void setData(String[] languages){
	    	this.languages = languages;
	    }
	    
	    @Override
	    public int getCount() {
	        // A null array counts as zero rows, so getView and getItem are not called for it.
	        return languages == null ? 0 : languages.length;
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        // The position must lie inside the array, or ArrayIndexOutOfBoundsException is thrown.
	        return languages[position];
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        // A recycled row already holds its ViewHolder in the tag, so only new rows are
	        // inflated and looked up.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.item_personalanguage, null);
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        LogUtil.i(TAG, "getView|languages[i]|"+languages[position]);
            holder.tv_personalanguage.setText(languages[position]);

	        // Rebinding on every call keeps the captured position current when rows are recycled.
	        holder.rl_personalanguage_frame.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // For example, a tap on the first row sends what 666 with arg1 0.
	                sendMessage(666, position);
	            }
	        });
	        // Returning true consumes the long press, so the click does not also send 666.
	        holder.rl_personalanguage_frame.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
	                sendMessage(666, position);
					return true;
				}
			});
	        return convertView;
	    }

	    // Thumbnail is always a 75dp square, whatever the screen width
	    public void setBitmap(ImageView tmageView, int screenWidth) {
			// The layout params must be RelativeLayout params, or the cast throws
			// ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tmageView.getLayoutParams();
			CommonUtils.getScreenSize();
			// The same pixel size for 75dp is used for both sides, giving a square thumbnail that
			// CENTER_CROP fills.
			int px = CommonUtils.dip2px(context, 75);
			int photoW = px;
			int photoH = photoW;
			tmageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			params.height = photoH;
			params.width = photoW;
			tmageView.setLayoutParams(params);
		}
		
		/**
		 * Applies the same 75dp square sizing as the two-argument form; the bitmap is set by the
		 * caller afterwards.
		 */
		public void setBitmap(ImageView tmageView, int screenWidth,
				Bitmap bitmap) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tmageView.getLayoutParams();
			CommonUtils.getScreenSize();
			int px = CommonUtils.dip2px(context, 75);
			int photoW = px;
			int photoH = photoW;
			tmageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			params.height = photoH;
			params.width = photoW;
			tmageView.setLayoutParams(params);
		}
	    
	    /**
	     * Sent messages belong to the handler's queue until handled, so every call obtains a new
	     * Message.
	     */
	    private void sendMessage(int what, int arg1) {
	        msg = Message.obtain();
	        msg.what = what;
	        msg.arg1 = arg1;
	        handler.sendMessage(msg);
	    }
	    
		/**
		 * Caches the row's text and frame views. ButterKnife.inject fills them through
		 * LanguageListAdapter$ViewHolder$$ViewInjector.
		 */
		public static final class ViewHolder {
	        @InjectView(R.id.tv_personalanguage) 
	        TextView	tv_personalanguage;
	        @InjectView(R.id.rl_personalanguage_frame)
	        RelativeLayout rl_personalanguage_frame;
	        
	        ViewHolder(View view) {
	            ButterKnife.inject(this, view);
	        }
	    }
	    
		public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Holds every URI that has been animated, one entry each, so later completions for the
			 * same URI skip the fade.
			 */
			public final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				// Assumes the loader's target view is an ImageView.
				ImageView imageView = (ImageView) view;
				setBitmap(imageView,CommonUtils.getScreenSize()[0]);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// A failed or empty result leaves the view unchanged.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Tested before the add below, so the first completion for a URI fades in and
					// later ones set the bitmap directly.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					setBitmap(imageView,CommonUtils.getScreenSize()[0],loadedImage);
					if (firstDisplay) {
						// The fade-in runs for 500 ms.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}else{
						imageView.setImageBitmap(loadedImage);
					}
				}
			}
		}
}
