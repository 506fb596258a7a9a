/*
 * Feeds a list of Guide rows, each showing a circular logo inside a clickable frame. getView loads
 * each logo through the shared ImageLoader with its options and AnimateFirstDisplayListener, which
 * sizes the image to a 40dp vertically centred square and fades in each new URI once. A tap on the
 * row frame sends MSG_RECOMMENDGUIDELIST_ITEM_CLICK to the Handler with the Guide, the adapter's
 * pos and the row position. setData replaces the list, pos and card together.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Card;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.CircleImageView;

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
public final class RecommendGuideListAdapter extends BaseAdapter {

	static final String TAG = "RecommendGuideListAdapter";

	/**
	 * Must be an ArrayList, because the constructor and setData cast the given List to ArrayList.
	 */
	private ArrayList<Guide> guides;
	private Handler handler;
	private Context context;
	private Message msg;
	private Card card;
	/**
	 * Read at click time, not at bind time, so a setData after rows are drawn changes the value
	 * that existing row listeners send.
	 */
	public int pos;

	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private LayoutInflater mInflater;

	public RecommendGuideListAdapter(Context context, Handler handler,
			int pos, Card card, List<Guide> origin, final ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.guides = (ArrayList<Guide>) origin;
		this.card = card;
		this.context = context;
		this.loader = loader;
		this.pos = pos;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Images use the bicon loading stub, memory and disc caching, view reset before loading,
		// whole-power down-sampling and RGB_565 decoding.
		options = new DisplayImageOptions.Builder().showStubImage(
				R.drawable.bg_bicon_loading_circle).cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Replaces list, pos and card at once; the caller must call notifyDataSetChanged for the list
	 * to redraw.
	 */
	public void setData(List<Guide> guides, int pos, Card card) {
		this.guides = (ArrayList<Guide>) guides;
		this.pos = pos;
		this.card = card;
	}

	@Override
	public int getCount() {
		return guides == null ? 0 : guides.size();
	}

	@Override
	public Object getItem(int position) {
		return guides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fields are filled by findViewById when a row is first inflated, then reused through the
	 * row's tag.
	 */
	public static final class ViewHolder {

		public CircleImageView iv_recommendguidelist_logo;

		public RelativeLayout rl_recommendguidelist_frame;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Guide guide = guides.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_recommendguidelist,
					null);
			holder.rl_recommendguidelist_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_recommendguidelist_frame);
			holder.iv_recommendguidelist_logo = (CircleImageView) convertView
					.findViewById(R.id.iv_recommendguidelist_logo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Because the options reset the view before loading, a recycled row does not keep showing
		// the previous guide's logo while the new one loads.
		String img_url = guide.getLogo();
		loader.displayImage(img_url, holder.iv_recommendguidelist_logo,
				options, animateFirstListener);

		holder.rl_recommendguidelist_frame
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// For example, with pos 2 and the sixth row tapped, the message carries
						// arg1 = 2, arg2 = 5 and obj = that row's Guide.
						sendMessage(Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK,
								guide, RecommendGuideListAdapter.this.pos,
								position);
					}
				});

		return convertView;
	}

	/**
	 * The view becomes a 40dp CENTER_CROP square centred vertically in its RelativeLayout parent,
	 * whatever the screen width argument. Its params must be RelativeLayout.LayoutParams.
	 */
	public void setBitmap(ImageView iv, int screen_width) {
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photo_width = CommonUtils.dip2px(this.context, 40);
		int photo_height = photo_width;

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mParams.height = photo_width;
		mParams.width = photo_height;
		mParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(mParams);
	}

	public void setBitmap(ImageView iv, int screen_width, Bitmap bitmap) {
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photo_width = CommonUtils.dip2px(this.context, 40);
		int photo_height = photo_width;

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mParams.height = photo_width;
		mParams.width = photo_height;
		mParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(mParams);
	}

	/**
	 * The sendMessage overloads differ only in which of arg1, arg2 and obj they fill; fields they
	 * skip keep the empty values of a freshly obtained Message.
	 */
	private void sendMessage(int what, int position) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	private void sendMessage(int what, Guide guide, int pos) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = pos;
		msg.obj = guide;
		handler.sendMessage(msg);
	}

	private void sendMessage(int what, Guide guide, int pos, int pos2) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = pos;
		msg.arg2 = pos2;
		msg.obj = guide;
		handler.sendMessage(msg);
	}

	private void sendMessage(int what, Guide guide) {
		msg = Message.obtain();
		msg.what = what;
		msg.obj = guide;
		handler.sendMessage(msg);
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Holds each URI already shown, so a logo fades in only the first time its URI loads.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView iv = (ImageView) view;
			int width = CommonUtils.getScreenSize()[0];
			// Sizing the view when loading starts makes the stub appear at the final 40dp size.
			setBitmap(iv, width);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				int width = CommonUtils.getScreenSize()[0];
				setBitmap(imageView, width, loadedImage);
				if (firstDisplay) {
					// A new URI fades in over 500 ms and is recorded; a repeat URI gets its bitmap
					// set directly, without the fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

}
