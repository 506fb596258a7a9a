/*
 * Fills a grid with QuerySpot cells, each showing a name and an icon that has a round loading
 * stub. Both a tap and a long press on a cell go to a Handler as the same message, carrying the
 * cell position. The from field picks the mode: main hides the selected mark, and sort shows the
 * mark only for selected spots. Icons load through the shared ImageLoader, and the listener
 * resizes them to a fixed centred square before and after each load. The first display of each URI
 * fades in.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.beldevan.nilai.model.QuerySpot;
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

/**
 * 景点选择适配器
 * 
 *
 */
@SuppressLint("ResourceAsColor")
public final class SelectSpotAdapter extends BaseAdapter {
	static final String TAG = "SelectSpotAdapter";
	
	private LayoutInflater mInflater;
	private Message msg;
	private Handler handler;
	private ArrayList<QuerySpot> querySpots;
	/**
	 * Mode string compared in getView. It must not be null, because getView calls equals on it.
	 */
	String from = "";
	
	private Context context;

	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	
	public SelectSpotAdapter(Context context, Handler handler, String from, List<QuerySpot> querySpots, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.from = from;
		// The cast requires an ArrayList; any other List implementation makes it throw
		// ClassCastException.
		this.querySpots = (ArrayList<QuerySpot>) querySpots;
		this.context = context;
		
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Same caching and RGB_565 decoding as the multi-select rows, but with a circular stub
		// shown while loading.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_loading_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		Log.i(TAG, "SelectSpotAdapter|from|" + from + "|querySpots|" + querySpots);
	}
	
	/**
	 * 重新设置数据
	 * @param from
	 * @param querySpots
	 */
	public void setData(String from, List<QuerySpot> querySpots) {
		Log.i(TAG, "setData|from|" + from + "|querySpots|" + querySpots);
		// Replaces the mode and the list together, so the next redraw applies the new mode to
		// every cell.
		this.from = from;
		this.querySpots = (ArrayList<QuerySpot>) querySpots;
	}

	@Override
	public int getCount() {
		return querySpots == null ? 0 : querySpots.size();
	}

	@Override
	public Object getItem(int position) {
		return querySpots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QuerySpot querySpot = querySpots.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_selectspotgrid, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For a from value other than main or sort, the mark keeps whatever visibility the layout
		// or the recycled cell already had.
		if (from.equals("main")) {
			holder.iv_selectspotgrid_selected.setVisibility(View.GONE);
		}
		
		if (from.equals("sort")) {
			Log.i(TAG, "getView|isSelected|" + querySpot.isSelected());
			if (querySpot.isSelected()) {
				holder.iv_selectspotgrid_selected.setVisibility(View.VISIBLE);
			} else {
				holder.iv_selectspotgrid_selected.setVisibility(View.GONE);
			}
		}
		
		holder.tv_selectspotgrid_name.setText(querySpot.getName());
		// The listener passed here resizes the cell's icon before loading and again on completion.
		loader.displayImage(querySpot.getIcon(), holder.iv_selectspotgrid_icon, options, animateFirstListener);
		
		// Listeners are reattached on every bind, so a recycled cell sends its current position.
		holder.rl_selectspotgrid_frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//同样处理，确定景区
				sendMessage(Constants.MSG_SELECTSPOTGRID_ITEM_CLICK, position);
			}
		});
		
		holder.rl_selectspotgrid_frame.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_SELECTSPOTGRID_ITEM_CLICK, position);
				// Returning true consumes the long press, so no normal click follows it and the
				// handler gets 704 once per press.
				return true;
			}
		});

		return convertView;
	}
	
	/**
	 * Makes the icon a square 60 dp wide, converted to pixels by CommonUtils.dip2px, centred
	 * horizontally in its RelativeLayout parent and cropped to fill. Both overloads do the same,
	 * and the view must carry RelativeLayout params or the cast throws.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		CommonUtils.getScreenSize();
		
		int photoW = CommonUtils.dip2px(context, 60);
		int photoH = photoW;
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		imageView.setLayoutParams(params);
	}
	
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		CommonUtils.getScreenSize();
		
		int photoW = CommonUtils.dip2px(context, 60);
		int photoH = photoW;
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		imageView.setLayoutParams(params);
	}
	
	/********************************* 封装的自定义ImageLoadingListener加载图片专用(动画效果) *************************************/
	/**
	 * 图片加载第一次显示监听器<br/>
	 * 说明: 作用-第一次显示时图片执行渐显的动画
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already faded in once for this adapter; later loads of the same URI skip the
		 * animation.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completion for a URI fades in over 500 ms and records the
				// URI; when the cell is rebound and the cached image completes again, the bitmap
				// is set directly.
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
	 * The four cell views, filled by the injector when the constructor calls ButterKnife.inject.
	 */
	public static final class ViewHolder {
		@InjectView(R.id.tv_selectspotgrid_name) TextView tv_selectspotgrid_name;
		@InjectView(R.id.iv_selectspotgrid_selected) ImageView iv_selectspotgrid_selected;
		@InjectView(R.id.rl_selectspotgrid_frame) RelativeLayout rl_selectspotgrid_frame;
		@InjectView(R.id.iv_selectspotgrid_icon) ImageView iv_selectspotgrid_icon;
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * 发送消息
	 * @param what
	 * what-message标识
	 * @param position
	 * position-需要传递的参数
	 */
	private void sendMessage(int what, int position) {
		// Message.obtain reuses a pooled message. arg1 holds the cell position, and arg2 is not
		// set.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
}
