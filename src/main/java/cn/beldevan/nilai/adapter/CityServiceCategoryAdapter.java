/*
 * Shows a list of service categories, each row holding an icon loaded asynchronously through the
 * passed-in ImageLoader and the category's type name. Clicking a row posts
 * MSG_CITYSERVICECATEGORY_2_CITYSERVICELIST with the row position to the Handler. Rows are
 * recycled through a ViewHolder kept in each view's tag and rebound on every getView call. One
 * shared AnimateFirstDisplayListener sizes each icon to a vertically centered 16 dp square when
 * loading starts, and fades the view in the first time its URI completes. Rows react to clicks
 * only; no long-press listener is set.
 */
package cn.beldevan.nilai.adapter;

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
import cn.beldevan.nilai.model.AppInfo;
import cn.beldevan.nilai.model.ServiceType;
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

public final class CityServiceCategoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private Handler handler;
	private ArrayList<ServiceType> serviceTypes;

	private Message msg;
	private ImageLoader loader;
	/**
	 * Built once: bg_loading as the stub, memory and disc caching, reset of recycled views before
	 * loading, and RGB_565 decoding, which needs half the memory of ARGB_8888.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	
	public CityServiceCategoryAdapter(Context context, Handler handler,
			List<ServiceType> serviceTypes, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// Must be an ArrayList or null, or the cast throws ClassCastException; the list is kept by
		// reference.
		this.serviceTypes = (ArrayList<ServiceType>) serviceTypes;
		this.context = context;
		this.loader = loader;
		this.animateFirstListener = new AnimateFirstDisplayListener();
		// 图片异步加载options
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
	}

	public void setData(List<ServiceType> serviceTypes) {
		// Only swaps the reference; observers are not notified here.
		this.serviceTypes = (ArrayList<ServiceType>) serviceTypes;
	}

	@Override
	public int getCount() {
		return serviceTypes == null ? 0 : serviceTypes.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; items are read from serviceTypes directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so IDs cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ServiceType serviceType = serviceTypes.get(position);
		ViewHolder holder = null;
		// Child views are looked up only when a row is inflated; recycled rows get them back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_cityservicecategory,
					null);
			holder.rl_cityservicecategory_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_cityservicecategory_frame);
			holder.iv_cityservicecategory_icon = (ImageView) convertView
					.findViewById(R.id.iv_cityservicecategory_icon);
			holder.tv_cityservicecategory_name = (TextView) convertView
					.findViewById(R.id.tv_cityservicecategory_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 异步加载图片
		loader.displayImage(serviceType.getIcon(),
				holder.iv_cityservicecategory_icon, options,
				animateFirstListener);
		holder.tv_cityservicecategory_name.setText(serviceType.getTypeName());
		// Set on each bind, so a recycled row posts its current position.
		holder.rl_cityservicecategory_frame
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessage(Constants.MSG_CITYSERVICECATEGORY_2_CITYSERVICELIST, position);
					}
				});
		return convertView;
	}

	// 适配图片大小
	public void setBitmap(ImageView iv_cityservicecategory_icon, int gwidth) {
		int remW;
		int remH;

		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) iv_cityservicecategory_icon
				.getLayoutParams();
		// 获取屏幕的大小
		CommonUtils.getScreenSize();

		int size = 16;
		remW = CommonUtils.dip2px(context, size);
		remH = remW;

		iv_cityservicecategory_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ps.height = remH;
		ps.width = remW;
		ps.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_cityservicecategory_icon.setLayoutParams(ps);
	}

	@SuppressWarnings("unused")
	public void setBitmap(ImageView iv_cityservicecategory_icon, int gwidth,
			Bitmap bmp) {
		int remW;
		int remH;

		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) iv_cityservicecategory_icon
				.getLayoutParams();
		// 获取屏幕的大小
		CommonUtils.getScreenSize();

		int size = 16;
		remW = CommonUtils.dip2px(context, size);
		remH = remW;

		iv_cityservicecategory_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ps.height = remH;
		ps.width = remW;
		ps.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_cityservicecategory_icon.setLayoutParams(ps);
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Holds each distinct URI that has completed, across all rows; entries are only added.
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
			// Example: a URI completing for the first time fades in over 500 ms and is recorded,
			// while a repeat completion sets loadedImage directly. A null bitmap leaves the view
			// as it is.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0]);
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
		// Message.obtain supplies a pooled message; arg1 carries the row position, and the field
		// keeps only the latest message.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Same as the two-argument form, but also attaches appInfo as msg.obj for the handler to read.
	 */
	private void sendMessage(int what, AppInfo appInfo,int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.obj = appInfo;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	public static final class ViewHolder {

		public ImageView iv_cityservicecategory_icon;
		public RelativeLayout rl_cityservicecategory_frame;
		public TextView tv_cityservicecategory_name;
	}

}
