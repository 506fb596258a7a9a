/*
 * Feeds a list view with one row per GuideService, each row showing a label and icon chosen by the
 * service's integer type, and reports row taps to the Handler given at construction. The whole
 * list shares one Guide, set together with the list in the constructor or in setData, and every
 * tap message carries that guide plus the tapped position. getView reuses inflated rows through a
 * ViewHolder kept in each row's tag. The inner image-loading listener lays out an ImageView
 * through setBitmap when a load starts and again when it completes, and fades an image in only the
 * first time its URI finishes loading.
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
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.BlurCircleImageView;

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
public final class RecommendGuideServiceAdapter extends BaseAdapter {
	
	static final String TAG = "RecommendGuideServiceAdapter";
	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	/**
	 * Cast from the List passed in, so callers must pass an ArrayList or null, because any other
	 * List type fails the cast with ClassCastException. Null is allowed and makes getCount return
	 * 0.
	 */
	private ArrayList<GuideService> guideServices;
	/**
	 * One guide for all rows: it goes into msg.obj of every tap message, while the tapped row is
	 * identified only by its position.
	 */
	private Guide guide;
	private LayoutInflater mInflater;
	private Handler handler;
	private Context context;
	/**
	 * Holds the last Message built by sendMessage. Each send replaces it with a fresh
	 * Message.obtain() from the pool, and once a message is handed to the handler it belongs to
	 * the queue.
	 */
	private Message msg;

	public RecommendGuideServiceAdapter(Context context, Handler handler,
			Guide guide, List<GuideService> guideServices, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.guideServices = (ArrayList<GuideService>) guideServices;
		this.guide = guide;

		this.context = context;
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Loader options: a placeholder while loading, memory and disk caching, the view reset
		// before each load, decoding with an integer sample size, and RGB_565 bitmaps at 2 bytes
		// per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Swaps the rows and the shared guide without notifying the list. The caller must call
	 * notifyDataSetChanged() for the view to redraw, and the same ArrayList-or-null rule as the
	 * constructor applies.
	 */
	public void setData(List<GuideService> guideServices, Guide guide) {
		this.guideServices = (ArrayList<GuideService>) guideServices;
		this.guide = guide;
	}

	public int getCount() {
		return guideServices == null ? 0 : guideServices.size();
	}

	/**
	 * Calling this directly while the list is null throws NullPointerException. In that state
	 * getCount() returns 0, so the list view asks for no items.
	 */
	public Object getItem(int position) {
		return guideServices.get(position);
	}

	/**
	 * The position doubles as the id, so a row's id changes whenever setData reorders or replaces
	 * the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final GuideService guideService = (GuideService) getItem(position);
		ViewHolder holder;
		// Only a fresh row is inflated and has its views looked up. A recycled row already carries
		// its ViewHolder in its tag from its first bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_recommendguideservice, null);
			holder.rl_recommendguideservice_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_recommendguideservice_frame);
			holder.iv_recommendguideservice_logo = (BlurCircleImageView) convertView
					.findViewById(R.id.iv_recommendguideservice_logo);
			holder.tv_recommendguideservice_content = (TextView) convertView
					.findViewById(R.id.tv_recommendguideservice_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Maps the numeric type to a label and icon. The three ServiceType constants must differ
		// from 1–6 and 8, because Java rejects duplicate case labels. A type matching no case
		// keeps the recycled row's previous label and icon, or the layout's defaults on a fresh
		// row. Several cases share icons: 3 and SERVICE_CHARTER use icon 3, 5 and 8 use icon 5, 2
		// and SERVICE_PICKUP use icon 2, and 6 and SERVICE_EXPERIENCE use icon 6.
		switch (guideService.getType()) {
		case 1:
			holder.tv_recommendguideservice_content.setText("特色线路");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri1);
			break;
		case 2:
			holder.tv_recommendguideservice_content.setText("接机");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri2);
			break;
		case 3:
			holder.tv_recommendguideservice_content.setText("包车");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri3);
			break;
		case 4:
			holder.tv_recommendguideservice_content.setText("翻译");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri4);
			break;
		case 5:
			holder.tv_recommendguideservice_content.setText("深度定制游");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri5);
			break;
		case 6:
			holder.tv_recommendguideservice_content.setText("伴身导游");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri6);
			break;
		case ServiceType.SERVICE_CHARTER:
			holder.tv_recommendguideservice_content.setText("包车");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri3);
			break;
		case 8:
			holder.tv_recommendguideservice_content.setText("特色服务");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri5);
			break;
		case ServiceType.SERVICE_PICKUP:
			holder.tv_recommendguideservice_content.setText("接送机");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri2);
			break;
		case ServiceType.SERVICE_EXPERIENCE:
			holder.tv_recommendguideservice_content.setText("伴游向导");
			holder.iv_recommendguideservice_logo
					.setBackgroundResource(R.drawable.i_guideservice_spotdetail_attri6);
			break;
		}
		// A new listener is attached on every bind, so the captured position always matches the
		// row's current item after recycling.
		holder.rl_recommendguideservice_frame
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 623: a recommended service item was tapped
						sendMessage(Constants.MSG_RECOMMENDGUIDESERVICE_ITEM_CLICK, guide, position);
					}
				});

		return convertView;
	}

	public static final class ViewHolder {
		public RelativeLayout rl_recommendguideservice_frame;
		public BlurCircleImageView iv_recommendguideservice_logo;
		public TextView tv_recommendguideservice_content;
	}

	/**
	 * Makes the view wrap its content in both directions, centred horizontally in its
	 * RelativeLayout parent, with centre-crop scaling. The view's layout params must be
	 * RelativeLayout.LayoutParams, or the cast throws ClassCastException.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		int photoW, photoH;
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		CommonUtils.getScreenSize();
		photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		linearParams.height = photoH;
		linearParams.width = photoW;
		linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView.setLayoutParams(linearParams);

	}

	/**
	 * Applies the same layout as the two-argument overload. The loaded bitmap reaches the view in
	 * onLoadingComplete, not here.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		int photoW, photoH;
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		CommonUtils.getScreenSize();
		photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		linearParams.height = photoH;
		linearParams.width = photoW;
		linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView.setLayoutParams(linearParams);

	}

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records URIs that have already been faded in once. It only grows, gaining one entry per
		 * distinct URI, and the synchronized wrapper makes each contains and add call atomic.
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
			// A null bitmap skips this step entirely, leaving the stub image and the layout that
			// was set when the load started.
			if (loadedImage != null) {

				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);

				// Example: the first completion for a URI runs a 500 ms fade and records the URI.
				// A later row showing the same URI gets setImageBitmap with no animation.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	private void sendMessage(int key, int arg1) {
		msg = Message.obtain();
		msg.what = key;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/**
	 * Builds a pooled Message with what = key, arg1 = the row position and obj = the guide, then
	 * queues it. The handler processes it later on its own thread, not during this call.
	 */
	private void sendMessage(int key, Guide guide, int arg1) {
		msg = Message.obtain();
		msg.what = key;
		msg.arg1 = arg1;
		msg.obj = guide;
		handler.sendMessage(msg);
	}

}
