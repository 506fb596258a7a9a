/*
 * Shows QueryLabel names one row per entry and turns presses on a row into messages for whoever
 * owns the handler. getView inflates item_personallabel only when no recycled row is offered. It
 * keeps the row's views in a ViewHolder stored in the row tag, writes the label name and rebinds
 * the press listeners. A click or a long press posts a Message with what 666 and arg1 set to the
 * row position. AnimateFirstDisplayListener handles image loading callbacks: it sizes the target
 * to a 75dp square and fades in each image URI only the first time it loads.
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
import cn.beldevan.nilai.model.QueryLabel;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.view.CustomAdapter;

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

@SuppressLint("ResourceAsColor") public final class LabelListAdapter extends CustomAdapter{
	
		static final String TAG = "LabelListAdapter";
		private Context context;
	    private LayoutInflater mInflater;
	    private Handler handler;
	    /**
	     * Refers only to the most recently sent message. Each send takes a new one from
	     * Message.obtain.
	     */
	    private Message msg;
		/**
		 * Kept as the caller's own list, not a copy. The constructor and setData cast to
		 * ArrayList, so any other List type throws ClassCastException; null is accepted.
		 */
		private ArrayList<QueryLabel> queryLabels;
	    private ImageLoader loader;
	    private DisplayImageOptions options;
	    private ImageLoadingListener animateFirstListener ;
	    
	    public LabelListAdapter(Context context,Handler handler,List<QueryLabel> queryLabels,ImageLoader loader){
	        this.mInflater = LayoutInflater.from(context);
	        this.handler = handler;
	        this.queryLabels = (ArrayList<QueryLabel>) queryLabels;
	        this.context = context;
	        this.loader = loader;
	        animateFirstListener = new AnimateFirstDisplayListener();
	        // The stub drawable shows while loading, and results are cached in memory and on disk.
	        // The view is cleared before each load, and bitmaps are subsampled by an integer
	        // factor. RGB_565 uses 2 bytes per pixel instead of 4, so a 300x300 image takes
	        // 180,000 bytes rather than 360,000.
	        options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_loading_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	    }
	    
	    /**
	     * Swaps the list the adapter reads from. A null list makes getCount return 0, so no rows
	     * are asked for.
	     */
	    public void setData(List<QueryLabel> queryLabels){
	    	this.queryLabels = (ArrayList<QueryLabel>) queryLabels;
	    }
	    
	    @Override
	    public int getCount() {
	        return queryLabels == null ? 0 : queryLabels.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return queryLabels.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The id is just the position, so it does not follow an item if the list is reordered.
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	// Reads the item before the recycle check, so a position outside the list throws here
	    	// before any view work.
	    	final QueryLabel queryLabel =queryLabels.get(position);
	    	LogUtil.i(TAG, "getView|queryLabel|"+queryLabel);
	        // A recycled row already carries its ViewHolder in its tag, which skips both inflation
	        // and the id lookups.
	        if (convertView == null) {
	            // With a null parent, the layout_ attributes on the item's root are not applied by
	            // the inflater.
	            convertView = mInflater.inflate(R.layout.item_personallabel, null);
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        holder.tv_personallabel.setText(queryLabel.getName());
	        
	        // Listeners are replaced on every bind, so a recycled row reports its current
	        // position, not the one it was first built for.
	        holder.rl_personallabel_frame.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // For example, a tap on the third row sends what 666 with arg1 2.
	                sendMessage(666, position);
	            }
	        });
	        // Returning true consumes the long click, so the same press does not also reach
	        // the click listener and send 666 twice.
	        holder.rl_personallabel_frame.setOnLongClickListener(new View.OnLongClickListener() {
				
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
			// The cast requires the image view to sit directly in a RelativeLayout, or it throws
			// ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tmageView.getLayoutParams();
			CommonUtils.getScreenSize();
			// Converts 75dp to pixels for this context's display. The same value is used for width
			// and height.
			int px = CommonUtils.dip2px(context, 75);
			int photoW = px;
			int photoH = photoW;
			tmageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			params.height = photoH;
			params.width = photoW;
			tmageView.setLayoutParams(params);
		}
		
		/**
		 * Sizes the view exactly as the two-argument form does. Setting the bitmap is left to the
		 * caller.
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
	     * A Message handed to a Handler belongs to its queue until handled, so each send obtains a
	     * fresh one rather than reusing msg.
	     */
	    private void sendMessage(int what, int arg1) {
	        msg = Message.obtain();
	        msg.what = what;
	        msg.arg1 = arg1;
	        handler.sendMessage(msg);
	    }
	    
	    /**
	     * Caches the row's name text and clickable frame. The constructor fills both through
	     * ButterKnife.inject, which uses the matching ViewInjector.
	     */
	    public static final class ViewHolder {
	        @InjectView(R.id.tv_personallabel) 
	        TextView	tv_personallabel;
	        @InjectView(R.id.rl_personallabel_frame)
	        RelativeLayout rl_personallabel_frame;
	        ViewHolder(View view) {
	            ButterKnife.inject(this, view);
	        }
	    }
	    
		public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Gains one entry per distinct URI and is never cleared, so each URI fades in at most
			 * once for this listener's lifetime.
			 */
			public final List<String> displayedImages = Collections
					.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				// The cast assumes the load target is an ImageView.
				ImageView imageView = (ImageView) view;
				setBitmap(imageView,CommonUtils.getScreenSize()[0]);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// A null bitmap leaves the view as it is.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Checked before the add below, so the second completion of a URI takes the
					// else branch and shows the bitmap without animating.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					setBitmap(imageView,CommonUtils.getScreenSize()[0],loadedImage);
					if (firstDisplay) {
						// Fades the view in over 500 ms.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}else{
						imageView.setImageBitmap(loadedImage);
					}
				}
			}
		}
}
