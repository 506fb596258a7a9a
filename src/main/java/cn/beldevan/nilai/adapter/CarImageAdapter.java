/*
 * Feeds a list of Image entries to an Android list widget, showing each entry's thumbnail and
 * reporting taps back through a Handler. getView reuses item views through a ViewHolder kept in
 * the view's tag, with fields that ButterKnife fills. It then asks the shared ImageLoader to
 * display the thumbnail with the options built in the constructor. AnimateFirstDisplayListener
 * gives the image view a fixed box when loading starts and again when it finishes, and fades in
 * only the URIs it has not shown before. A tap on an item frame posts message code 660 with the
 * position in arg1.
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
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.view.RoundImageView2;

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
 * 车辆图片 Adapter
 */
@SuppressLint("ResourceAsColor")
public final class CarImageAdapter extends BaseAdapter {

	static final String TAG = "CarImageAdapter";

	private ArrayList<Image> carImages;

	private LayoutInflater mInflater;

	private Context context;
	private Handler handler;
	private Message msg;

    private ImageLoader loader;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;

	public CarImageAdapter(Context context, Handler handler,
                           List<Image> carImages, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// The list is cast, so callers must pass an ArrayList or a ClassCastException is thrown. A
		// null list is allowed and counts as zero items.
		this.carImages = (ArrayList<Image>) carImages;
		this.context = context;
        this.loader = loader;
        animateFirstListener = new AnimateFirstDisplayListener();

        // Shows a loading drawable until the thumbnail arrives and caches it in memory and on
        // disk. It clears the reused view first so an old thumbnail does not flash, and decodes
        // downsampled by an integer factor into RGB_565.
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
	 * Only swaps the reference; the widget redraws after the caller notifies it of the change.
	 */
	public void setData(List<Image> carImages) {
		this.carImages = (ArrayList<Image>) carImages;
	}

	/**
	 * The number of items in the array adapter
	 */
	@Override
	public int getCount() {
		return carImages == null ? 0 : carImages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Throws if the list is null or the position is out of range; getCount keeps the widget
		// within size().
		Image carImage = carImages.get(position);

		ViewHolder holder;
		// A null convertView means there is no view to reuse. The code inflates item_carimage,
		// injects a new holder and stores it in the tag so later reuses skip the id lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_carimage, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        loader.displayImage(carImage.getThumbnail(), holder.iv_carimage_thumbnail, options, animateFirstListener);
		// A new listener is set on each bind so the captured position matches the entry now shown
		// in a reused view.
		holder.rl_carimage_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage(660, position);
			}
		});
		return convertView;
	}

	public static final class ViewHolder {
		@InjectView(R.id.rl_carimage_frame)
		RelativeLayout rl_carimage_frame;
		@InjectView(R.id.iv_carimage_thumbnail)
		RoundImageView2 iv_carimage_thumbnail;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Gives the image view a fixed 256 by 164 dip box, converted to pixels for this context,
	 * centre-cropped and centred horizontally. The view's layout params must be RelativeLayout
	 * params or the cast throws.
	 */
	public void setBitmap(ImageView iv, int screen_width) {
		RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 256.0F);
        int photoH = CommonUtils.dip2px(context, 164.0F);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.height = photoH;
		ll.width = photoW;
        ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv.setLayoutParams(ll);
	}

	/**
	 * Applies the same fixed box as the two-argument overload.
	 */
	public void setBitmap(ImageView iv, int screen_Width, Bitmap bitmap) {
		RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 256.0F);
		int photoH = CommonUtils.dip2px(context, 164.0F);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.height = photoH;
		ll.width = photoW;
        ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv.setLayoutParams(ll);
	}

	/**
	 * 消息发送
	 * 
	 * @param resourceId
	 *            请求类型
	 * @param position
	 *            数据所在位置
	 */
	private void sendMessage(int resourceId, int position) {
		// Takes a pooled Message, puts the code in what and the position in arg1, and sends it to
		// the constructor's Handler. For example, tapping the fourth item sends what 660 and arg1
		// 3.
		msg = Message.obtain();
		msg.what = resourceId;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records the URIs already faded in. Entries are never removed, so each distinct URI
		 * animates once for the lifetime of this listener.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			// The cast assumes the load target is an ImageView, which getView always passes.
			ImageView imageView = (ImageView) view;
			setBitmap(imageView,
					CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checked before the URI is added, so the first completion for a URI fades the
				// image in over 500 ms. Later completions, such as after scrolling back, set the
				// bitmap without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView,
						CommonUtils.getScreenSize()[0],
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
}
