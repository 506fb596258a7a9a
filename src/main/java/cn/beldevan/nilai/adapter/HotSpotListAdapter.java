/*
 * Feeds a list view with one row per Spot showing the spot name, recycling rows through ViewHolder
 * tags. A tap or a long press on a row's frame posts MSG_HOTSPOTLIST_2_SPOTMAJOR with the row
 * position to the handler given at construction, leaving the next step to that handler's owner.
 * AnimateFirstDisplayListener and the setBitmap overloads size image views to a fixed square and
 * fade each image URI in on first display, whenever the ImageLoader is given that listener.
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
import cn.beldevan.nilai.model.Spot;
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
public final class HotSpotListAdapter extends BaseAdapter {


	static final String TAG = "HotSpotListAdapter";
	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private ArrayList<Spot> spots;
	private Handler handler;
	private Message msg;
	private Context context;


	/**
	 * list must be null or an ArrayList, or the cast throws ClassCastException. The handler must
	 * be non-null before any row is tapped.
	 */
	public HotSpotListAdapter(Context c, Handler h, List<Spot> list, ImageLoader imageLoaders) {
		mInflater = LayoutInflater.from(c);
		handler = h;
		spots = (ArrayList<Spot>) list;
		context = c;
		loader = imageLoaders;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows a stub while loading, caches in memory and on disc, clears recycled views before
		// each load, downsamples by an integer factor and uses two-byte RGB_565 pixels.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Does not notify observers; the caller must call notifyDataSetChanged for the change to show.
	 */
	public void setData(List<Spot> spots) {
		this.spots = (ArrayList<Spot>) spots;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before data is set.
		return (spots == null ? 0 : spots.size());
	}

	@Override
	public Object getItem(int position) {
		return spots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Spot spot = spots.get(position);
		ViewHolder holder;
		// Only a fresh row inflates and looks up views; a recycled row takes its holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_hotspotlist, null);
			holder.rl_hotspotlist_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_hotspotlist_frame);
			holder.tv_hotspotlist_spotname = (TextView) convertView

			.findViewById(R.id.tv_hotspotlist_spotname);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		holder.tv_hotspotlist_spotname.setText(spot.getName());
		
		// Rebound on every getView, so a recycled row sends its current position.
		holder.rl_hotspotlist_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_HOTSPOTLIST_2_SPOTMAJOR, position);
			}
		});
		
		// Returning true consumes the long press, so no normal click follows to send 666 a second
		// time.
		holder.rl_hotspotlist_frame.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				sendMessage(Constants.MSG_HOTSPOTLIST_2_SPOTMAJOR, position);
				
				return true;
			}
		});
		
		return convertView;
	}

	/**
	 * Makes the view a dip2px(75) square and crops the image to fill it, whatever the image's
	 * aspect ratio. The screenWidth argument does not change the result. The cast requires a
	 * RelativeLayout parent.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		layoutParams.height = photoH;
		layoutParams.width = photoW;

		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Applies the same square after loading, so the view's size does not change between start and
	 * completion.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		layoutParams.height = photoH;
		layoutParams.width = photoW;

		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * A single instance is shared by all rows, so displayedImages covers every URI shown through
	 * it, and the synchronized wrapper guards concurrent access.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			HotSpotListAdapter.this.setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checked before the add, so a URI fades in only on its first successful load;
				// later loads set the bitmap directly.
				boolean firstDisplay = !displayedImages.contains(imageUri);

				HotSpotListAdapter.this.setBitmap(imageView, CommonUtils.getScreenSize()[0],loadedImage);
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
	 * Sends the action code in what and the row position in arg1, using a pooled Message.
	 */
	private void sendMessage(int what, int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		this.handler.sendMessage(msg);
	}
	
	/**
	 * Caches the row's views in its tag so rebinding skips findViewById.
	 */
	public static final class ViewHolder {


		
		
		
		public TextView tv_hotspotlist_spotname;
		public RelativeLayout rl_hotspotlist_frame;

	}

}
