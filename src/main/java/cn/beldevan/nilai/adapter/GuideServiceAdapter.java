/*
 * Feeds a list view with guide service rows, each showing a thumbnail loaded through the shared
 * ImageLoader, an optional type badge, a title, an area and a price. Rows are recycled through
 * ViewHolder tags. A tap on a row's frame posts a message with the row position to the handler
 * given at construction, so the screen that owns the handler decides what follows. As each
 * thumbnail starts and finishes loading, AnimateFirstDisplayListener resizes its view through the
 * setBitmap overloads, and it fades an image in only the first time its URI is shown.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.GuideService;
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
public final class GuideServiceAdapter extends BaseAdapter {


	static final String TAG = "GuideServiceAdapter";
	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private ArrayList<GuideService> guideServices;
	private Handler handler;
	/**
	 * Each sendMessage overload overwrites this with a freshly obtained Message before handing it
	 * to the handler.
	 */
	private Message msg;
	private Context context;


	/**
	 * list must be null or an ArrayList, because it is cast to ArrayList and any other List type
	 * throws ClassCastException here. The handler must be non-null before any row is tapped, since
	 * sendMessage calls it directly.
	 */
	public GuideServiceAdapter(Context c, Handler h, List<GuideService> list,
			ImageLoader imageLoaders) {
		mInflater = LayoutInflater.from(c);
		handler = h;
		guideServices = (ArrayList<GuideService>) list;
		context = c;
		loader = imageLoaders;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Applies to every thumbnail. It shows a loading circle stub while fetching and caches in
		// memory and on disc. It clears the view before each load so a recycled row never flashes
		// the previous image. It uses integer downsampling and RGB_565, which takes two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Uses the same ArrayList cast as the constructor. It does not notify observers, so the caller
	 * must call notifyDataSetChanged for the list view to redraw.
	 */
	public void setData(List<GuideService> guideServices) {
		this.guideServices = (ArrayList<GuideService>) guideServices;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before data arrives.
		return (guideServices == null ? 0 : guideServices.size());
	}

	@Override
	public Object getItem(int position) {
		return guideServices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// position is always below getCount, so the list is non-null whenever this runs.
		final GuideService guideService = guideServices.get(position);
		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_guideservice_guidedetail, null);
			
			holder.rl_guidedetail_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_guidedetail_frame);
			
			holder.iv_guidedetail_thumbnail = (ImageView) convertView

			.findViewById(R.id.iv_guidedetail_thumbnail);

			holder.rl_guidedetail_typename = (RelativeLayout) convertView
					.findViewById(R.id.rl_guidedetail_typename);
			holder.iv_guidedetail_attri = (ImageView) convertView
					.findViewById(R.id.iv_guidedetail_attri);
			holder.tv_guidedetail_attri = (TextView) convertView
					.findViewById(R.id.tv_guidedetail_attri);
			holder.tv_guidedetail_title = (TextView) convertView
					.findViewById(R.id.tv_guidedetail_title);
			holder.tv_guidedetail_area = (TextView) convertView
					.findViewById(R.id.tv_guidedetail_area);
			holder.tv_guidedetail_price = (TextView) convertView
					.findViewById(R.id.tv_guidedetail_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind, so a recycled row reports its current position
		// rather than the one it was built for.
		holder.rl_guidedetail_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_GUIDESERVICE_SHOWDETAIL, position);
			}
		});

		loader.displayImage(guideService.getThumbnail(), holder.iv_guidedetail_thumbnail, options,
				animateFirstListener);

		holder.tv_guidedetail_attri.setText(guideService.getTypeName());
		holder.rl_guidedetail_typename.setBackgroundResource(R.drawable.i_guideservice_guidedetail_attri0);
		
		// Both branches are needed because a recycled row keeps the previous item's visibility.
		// TextUtils.isEmpty treats null and "" alike, so a service without a type name hides the
		// badge.
		if (TextUtils.isEmpty(guideService.getTypeName())) {
			holder.rl_guidedetail_typename.setVisibility(View.GONE);
		} else {
			holder.rl_guidedetail_typename.setVisibility(View.VISIBLE);
		}
		
		holder.tv_guidedetail_title.setText(guideService.getTitle());
		holder.tv_guidedetail_area.setText(guideService.getArea());
		holder.tv_guidedetail_price.setText(guideService.getPrice());
		
		return convertView;
	}

	/**
	 * Sizes the thumbnail before its bitmap arrives: the width comes from
	 * CommonUtils.getScreenSize, not from the screenWidth argument, and the height is dip2px(240).
	 * The view is centred horizontally and cropped to fill. The cast requires the view's parent to
	 * be a RelativeLayout.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();


		int screenW = CommonUtils.getScreenSize()[0];
		int photoW = screenW - CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.dip2px(context, 240);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		layoutParams.height = photoH;
		layoutParams.width = photoW;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Runs on completion with the same sizing, except that the width is reduced by dip2px(24). A
	 * thumbnail therefore narrows slightly once its image has loaded.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();


		int screenW = CommonUtils.getScreenSize()[0];
		int photoW = screenW - CommonUtils.dip2px(context, 24);
		int photoH = CommonUtils.dip2px(context, 240);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		layoutParams.height = photoH;
		layoutParams.width = photoW;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * One instance serves every row, so displayedImages remembers each URI shown by this adapter.
	 * The synchronized wrapper guards its add and contains calls.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			GuideServiceAdapter.this.setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// This is checked before the URI is added, so each URI fades in once. For example,
				// a row that scrolls back into view with the same image takes the else branch and
				// gets its bitmap without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);

				GuideServiceAdapter.this.setBitmap(imageView, CommonUtils.getScreenSize()[0],loadedImage);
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
	 * Message.obtain takes a pooled message: what identifies the action and arg1 carries the row
	 * position.
	 */
	private void sendMessage(int what, int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		this.handler.sendMessage(msg);
	}

	@SuppressWarnings("unused")
	private void sendMessage(int what, GuideService productIndex, int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = productIndex;
		this.handler.sendMessage(msg);
	}

	/**
	 * Attaches the service itself as obj instead of a position.
	 */
	private void sendMessage(int what, GuideService productIndex) {
		msg = Message.obtain();
		msg.what = what;
		msg.obj = productIndex;
		this.handler.sendMessage(msg);
	}

	/**
	 * Holds the row's child views in the view's tag, so rebinding a recycled row skips
	 * findViewById.
	 */
	public static final class ViewHolder {

		public ImageView iv_guidedetail_thumbnail;
		public RelativeLayout rl_guidedetail_typename;
		public TextView tv_guidedetail_attri;
		public ImageView iv_guidedetail_attri;
		public TextView tv_guidedetail_title;
		public TextView tv_guidedetail_area;
		public TextView tv_guidedetail_price;
		public RelativeLayout rl_guidedetail_frame;

	}

}
