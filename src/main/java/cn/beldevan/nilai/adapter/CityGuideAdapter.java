/*
 * Shows a list of guides, each row holding a circular logo loaded asynchronously through the
 * passed-in ImageLoader and the guide's name, and reports taps to the owning screen through the
 * Handler. getView reuses row views via a ViewHolder kept in each view's tag, and binds the frame
 * so that a click or a long press posts message 659 with the row position. A single
 * AnimateFirstDisplayListener sizes every logo to a fixed square when its load starts, and fades
 * the view in the first time a URI finishes loading. setData only swaps the list reference and
 * does not notify observers.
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

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.view.GuideCircleImageView;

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
public final class CityGuideAdapter extends BaseAdapter {
	static final String TAG = "CityGuideAdapter";
	private LayoutInflater mInflater;
	private Context context;
	private Handler handler;
	private ArrayList<Guide> guides;

	private Message msg;
	private ImageLoader loader;
	/**
	 * Built once in the constructor: a stub drawable while loading, memory and disc caching, and
	 * clearing of a recycled view before its new load. Bitmaps decode as RGB_565 at 2 bytes per
	 * pixel, so a 100x100 logo takes 20,000 bytes instead of 40,000 in ARGB_8888.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public CityGuideAdapter(Context context, Handler handler,
			List<Guide> Guides, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// Guides must be an ArrayList or null, or this cast throws ClassCastException; the list is
		// kept by reference, not copied.
		this.guides = (ArrayList<Guide>) Guides;
		this.context = context;
		this.loader = loader;
		// One listener serves every row, so its record of shown URIs covers the whole list.
		this.animateFirstListener = new AnimateFirstDisplayListener();
		// 图片异步加载options
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_bicon_loading_circle)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
	}

	public void setData(List<Guide> Guides) {
		this.guides = (ArrayList<Guide>) Guides;
	}
	
	@Override
	public int getCount() {
		return guides == null ? 0 : guides.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this needs a non-null list and a position from 0 to getCount() - 1.
		return guides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Guide guide = guides.get(position);
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; the holder stored as the tag
		// spares recycled rows the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_cityguide, null);
			holder.rl_cityguide_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_cityguide_frame);
			holder.iv_cityguide_logo = (GuideCircleImageView) convertView
					.findViewById(R.id.iv_cityguide_logo);
			holder.tv_cityguide_name = (TextView) convertView
					.findViewById(R.id.tv_cityguide_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 异步加载图片
		loader.displayImage(guide.getLogo(), holder.iv_cityguide_logo, options,
				animateFirstListener);
		holder.tv_cityguide_name.setText(guide.getName());
		// Listeners are replaced on every bind, so a recycled view reports its current position
		// rather than the row it was first built for.
		holder.rl_cityguide_frame
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessage(659, position);
					}
				});
		holder.rl_cityguide_frame
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						sendMessage(659, position);
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
		return convertView;
	}

	// 适配图片大小
	public void setBitmap(ImageView iv_cityguide_logo, int gwidth) {
		int remW;
		int remH;
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) iv_cityguide_logo.getLayoutParams();
		// 获取屏幕的大小
		CommonUtils.getScreenSize();

		int size = 86;
		remW = CommonUtils.dip2px(context, size);
		remH = remW;

		iv_cityguide_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ps.height = remH;
		ps.width = remW;
		iv_cityguide_logo.setLayoutParams(ps);
	}

	@SuppressWarnings("unused")
	public void setBitmap(ImageView iv_cityguide_logo, int gwidth, Bitmap bmp) {
		int remW;
		int remH;

		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) iv_cityguide_logo
				.getLayoutParams();
		// 获取屏幕的大小
		CommonUtils.getScreenSize();

		int size = 86;
		remW = CommonUtils.dip2px(context, size);
		remH = remW;
		iv_cityguide_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ps.height = remH;
		ps.width = remW;
		iv_cityguide_logo.setLayoutParams(ps);
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Gains one entry per distinct URI that completes loading; entries are only ever added
		 * here.
		 */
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
			// Example: the first load of a URI to complete fades the view in over 500 ms and
			// records the URI, while a later load of that URI, such as when the row scrolls back,
			// sets the bitmap with no animation. A null bitmap changes nothing here.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	// attached Activity
	private void sendMessage(int what, int arg1) {
		// Message.obtain takes a pooled message, and the field keeps only the latest one; handler
		// must be non-null.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	public static final class ViewHolder {

		public GuideCircleImageView iv_cityguide_logo;
		public RelativeLayout rl_cityguide_frame;
		public TextView tv_cityguide_name;

	}

}
