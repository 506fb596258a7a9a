/*
 * Shows a list of guide services, each row holding an icon loaded asynchronously through the
 * passed-in ImageLoader, the service type name, and the service count followed by a fixed label.
 * Taps are reported to the owning screen through the Handler. A click first logs a MobclickAgent
 * event chosen by service type and then posts MSG_SPOTMAJOR_2_GUIDESERVICELIST with the row
 * position. Rows are recycled through a ViewHolder kept in each view's tag, and one shared
 * AnimateFirstDisplayListener sizes each icon to a horizontally centered 44 dp square and fades in
 * a URI the first time it loads.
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
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public final class CityServiceAdapter extends BaseAdapter {
	static final String TAG = "CityServiceAdapter";
	private LayoutInflater mInflater;
	private Context context;
	private Handler handler;
	private ArrayList<GuideService> guideServices;

	private Message msg;
	private ImageLoader loader;
	/**
	 * Same setup for every row: bg_loading_circle as the stub, memory and disc caching, reset of a
	 * recycled view before its new load, and RGB_565 decoding at 2 bytes per pixel.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public CityServiceAdapter(Context context, Handler handler,
			List<GuideService> guideServices, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// guideServices must be an ArrayList or null, or this cast throws ClassCastException; a
		// null list makes getCount return 0.
		this.guideServices = (ArrayList<GuideService>) guideServices;
		this.context = context;
		this.loader = loader;
		this.animateFirstListener = new AnimateFirstDisplayListener();
		// 图片异步加载options
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
	}

	public void setData(List<GuideService> guideServices) {
		this.guideServices = (ArrayList<GuideService>) guideServices;
		// Only replaces the reference and logs the list's toString; registered observers are not
		// notified here.
		LogUtil.i(TAG, "setData|guideServices|" + guideServices);
	}

	@Override
	public int getCount() {
		return guideServices == null ? 0 : guideServices.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read items from the list they passed in, not through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtil.i(TAG, "getView|position|" + position);
		// Needs a non-null list; the hosting view only asks for positions below getCount().
		final GuideService guideService = guideServices.get(position);
		LogUtil.i(TAG, "getView|guideService|" + guideService);
		ViewHolder holder = null;
		// A new row looks up its four child views once and stores them as the view's tag; recycled
		// rows read the holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_cityservice, null);
			holder.rl_cityservice_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_cityservice_frame);
			holder.iv_cityservice_servicelogo = (ImageView) convertView
					.findViewById(R.id.iv_cityservice_servicelogo);
			holder.tv_cityservice_servicename = (TextView) convertView
					.findViewById(R.id.tv_cityservice_servicename);
			holder.tv_cityservice_servicename2 = (TextView) convertView
					.findViewById(R.id.tv_cityservice_servicename2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 异步加载图片
		loader.displayImage(guideService.getIcon(),
				holder.iv_cityservice_servicelogo, options,
				animateFirstListener);
		holder.tv_cityservice_servicename.setText(guideService.getTypeName());
		// The int count becomes text through concatenation, so a count of 3 gives "3" followed by
		// the fixed label.
		holder.tv_cityservice_servicename2.setText(guideService.getCount()
				+ "名当地人");
		// Rebound on each getView, so a recycled row reports its current position and service.
		holder.rl_cityservice_frame
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the four listed type values log an event; any other type skips
						// analytics but still posts the message below. Case 8 is a literal, so it
						// must differ from the three ServiceType constants for the switch to
						// compile.
						switch (guideService.getType()) {
						case ServiceType.SERVICE_CHARTER:
							MobclickAgent.onEvent(context, "CityMajor_carservice_1_4");
							break;
						case 8:
							MobclickAgent.onEvent(context, "CityMajor_specialservice_1_4");
							break;
						case ServiceType.SERVICE_PICKUP:
							MobclickAgent.onEvent(context, "CityMajor_airportservice_1_4");
							break;
						case ServiceType.SERVICE_EXPERIENCE:
							MobclickAgent.onEvent(context, "CityMajor_explainservice_1_4");
							break;	
						}
						sendMessage(Constants.MSG_SPOTMAJOR_2_GUIDESERVICELIST, position);
					}
				});
		holder.rl_cityservice_frame
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						sendMessage(Constants.MSG_SPOTMAJOR_2_GUIDESERVICELIST, position);
						// Returning true consumes the long press, so no click follows.
						// The handler gets 660 once, without an analytics event.
						return true;
					}
				});
		return convertView;
	}

	// 适配图片大小
	public void setBitmap(ImageView iv_cityservice_servicelogo, int gwidth) {
		int remW;
		int remH;
		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) iv_cityservice_servicelogo
				.getLayoutParams();
		// 获取屏幕的大小
		CommonUtils.getScreenSize();

		int size = 44;
		remW = CommonUtils.dip2px(context, size);
		remH = remW;

		iv_cityservice_servicelogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ps.height = remH;
		ps.width = remW;
		ps.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv_cityservice_servicelogo.setLayoutParams(ps);
	}

	@SuppressWarnings("unused")
	public void setBitmap(ImageView iv_cityservice_servicelogo, int gwidth,
			Bitmap bmp) {
		int remW;
		int remH;

		RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) iv_cityservice_servicelogo
				.getLayoutParams();
		// 获取屏幕的大小
		CommonUtils.getScreenSize();

		int size = 44;
		remW = CommonUtils.dip2px(context, size);
		remH = remW;

		iv_cityservice_servicelogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ps.height = remH;
		ps.width = remW;
		ps.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv_cityservice_servicelogo.setLayoutParams(ps);
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Holds one entry per distinct URI that finished loading, shared by all rows; entries are
		 * only added.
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
			// Example: the first time a URI completes, the icon fades in over 500 ms and the URI
			// is recorded, while a later completion for it sets the bitmap directly. Null bitmaps
			// are ignored.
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
		// Message.obtain supplies a pooled message carrying the position in arg1; the field is
		// overwritten on each call.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	public static final class ViewHolder {

		public ImageView iv_cityservice_servicelogo;

		public RelativeLayout rl_cityservice_frame;
		public TextView tv_cityservice_servicename;
		public TextView tv_cityservice_servicename2;
	}

}
