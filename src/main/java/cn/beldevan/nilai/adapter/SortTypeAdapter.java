/*
 * Shows a list of QueryType items as grid cells with each type's name, coloured by whether the
 * item is selected. A tap or long press on a cell is passed to the caller's Handler as a message
 * that carries the item's position. getView reuses inflated cells through a ViewHolder kept in
 * each view's tag. The constructor also builds an image-loading listener that sizes target
 * ImageViews to a 75 dip square and fades an image in the first time its URI loads.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.QueryType;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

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
public final class SortTypeAdapter extends BaseAdapter {
	
	static final String TAG = "SortTypeAdapter";
	private LayoutInflater mInflater;
	/**
	 * Must really be an ArrayList, because the constructor and setData cast the List they are
	 * given; it may be null, which getCount treats as empty.
	 */
	private ArrayList<QueryType> queryTypes;
	/**
	 * Holds the last message sent; each send replaces it with a fresh Message.obtain().
	 */
	private Message msg;
	
	private Context context;
	private Handler handler;
	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public SortTypeAdapter(Context context, Handler handler, List<QueryType> queryTypes, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.queryTypes = (ArrayList<QueryType>) queryTypes;
		this.context = context;
		this.loader = loader;
		
		this.animateFirstListener = new AnimateFirstDisplayListener();
		// Shows a loading stub, caches in memory and on disc, clears the view before each load,
		// and decodes at an integer sample size in RGB_565 to cut bitmap memory.
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
		.cacheOnDisc().resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	
	/**
	 * Swaps the list without notifying observers, so the caller must call notifyDataSetChanged for
	 * the grid to redraw.
	 */
	public void setData(List<QueryType> queryTypes) {
		this.queryTypes = (ArrayList<QueryType>) queryTypes;
	}

	@Override
	public int getCount() {
		return queryTypes == null ? 0 : queryTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return queryTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final QueryType queryType = queryTypes.get(position);

		ViewHolder holder;
		// Inflates only when no recycled view is offered; otherwise the holder in the tag avoids
		// looking up the views again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sortguidegrid, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set both colours because a recycled cell may still show the previous
		// item's selection.
		if (queryType.isSelected()) {
			holder.rl_sortguidegrid_frame.setBackgroundColor(context.getResources().getColor(R.color.txt_captcha2));
			holder.tv_sortguidegrid_name.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.rl_sortguidegrid_frame.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.tv_sortguidegrid_name.setTextColor(context.getResources().getColor(R.color.txt_sortguide_grey));
		}

		holder.tv_sortguidegrid_name.setText(queryType.getTypeName());
		// A new listener is attached on every bind so the captured position belongs to the current
		// item, not to the one the recycled cell first showed.
		holder.rl_sortguidegrid_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_SORTTYPE_ITEM_CLICK, position);
			}
		});
		holder.rl_sortguidegrid_frame.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_SORTTYPE_ITEM_CLICK, position);	
				// Returning true consumes the long press, so no click follows and sends 700 again.
				return true;
			}
		});

		return convertView;
	}
	
	/**
	 * Makes the ImageView a 75 dip square with center-crop; its layout params must be
	 * RelativeLayout.LayoutParams or the cast fails.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		int photoH, photoW;
		screenWidth = CommonUtils.getScreenSize()[0];
		photoH = photoW = CommonUtils.dip2px(context, 75);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		para.height = photoH;
		para.width = photoW;
		imageView.setLayoutParams(para);
	}

	/**
	 * Sizes the view the same way as the two-argument version; the bitmap is not set here, and the
	 * caller displays it.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		int photoH, photoW;
		screenWidth = CommonUtils.getScreenSize()[0];
		photoH = photoW = CommonUtils.dip2px(context, 75);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		para.height = photoH;
		para.width = photoW;
		imageView.setLayoutParams(para);
	}

	/**
	 * displayedImages records URIs already shown and is shared by every view that uses this
	 * listener.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completion for a URI does not find it in the list, so the
				// image fades in over 500 ms and the URI is recorded. A later completion for the
				// same URI sets the bitmap without animation.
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

	/**
	 * Puts the action in what and the position in arg1, then posts the message to the handler from
	 * the constructor.
	 */
	private void sendMessage(int action, int postion) {
		msg = Message.obtain();
		msg.what = action;
		msg.arg1 = postion;
		handler.sendMessage(msg);
	}
	
	/**
	 * ButterKnife injects the two views of a cell here, which requires these fields to be
	 * non-private.
	 */
	public static final class ViewHolder { 
		@InjectView(R.id.tv_sortguidegrid_name)
		TextView tv_sortguidegrid_name;
		@InjectView(R.id.rl_sortguidegrid_frame)
		RelativeLayout rl_sortguidegrid_frame;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
}
