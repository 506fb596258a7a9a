/*
 * Binds a list of Favorite records to list rows and turns row taps into Handler messages. getView
 * inflates or reuses a row through ViewHolder, fills three text fields, and asks the shared
 * ImageLoader to load the logo with one options set and one listener instance. That listener sizes
 * the logo view to a fixed square when loading starts and again when it ends, fading an image in
 * only the first time its URI is shown. A click posts one message and a long press another, each
 * carrying the row position in arg1 to the Handler given at construction.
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
import cn.beldevan.nilai.model.Favorite;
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
public final class FavoriteListAdapter extends BaseAdapter {
	static final String TAG = "FavoriteListAdapter";
	private Handler handler;
	/**
	 * Holds the last message built by sendMessage; each send replaces it with a fresh
	 * Message.obtain() result.
	 */
	private Message msg;
	private LayoutInflater mInflater;
	private ArrayList<Favorite> favorites;
	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public FavoriteListAdapter(Context context, Handler handler,
			List<Favorite> favorite, ImageLoader loader) {
		super();
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// The cast requires the caller's list to be an ArrayList, or it throws ClassCastException;
		// the list is kept by reference.
		this.favorites = (ArrayList<Favorite>) favorite;
		this.context = context;
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		// The stub circle shows while loading, and resetViewBeforeLoading clears a recycled row's
		// previous logo before the new one loads.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(List<Favorite> favorite) {
		this.favorites = (ArrayList<Favorite>) favorite;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return favorites == null ? 0 : favorites.size();
	}

	public Object getItem(int position) {
		return favorites.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Favorite favorite = favorites.get(position);

		ViewHolder holder = null;
		// Only a new row is inflated and searched for children; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_favoritelist, null);
			holder.rl_favoritelist_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_favoritelist_frame);
			holder.iv_favoritelist_logo = (BlurCircleImageView) convertView
					.findViewById(R.id.iv_favoritelist_logo);

			holder.tv_favoritelist_guidename = (TextView) convertView
					.findViewById(R.id.tv_favoritelist_guidename);
			holder.tv_favoritelist_audiocount = (TextView) convertView
					.findViewById(R.id.tv_favoritelist_audiocount);
			holder.tv_favoritelist_spotname = (TextView) convertView
					.findViewById(R.id.tv_favoritelist_spotname);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		loader.displayImage(favorite.getLogo(), holder.iv_favoritelist_logo,
				options, animateFirstListener);
		holder.tv_favoritelist_guidename.setText(favorite.getGuideName());
		holder.tv_favoritelist_audiocount.setText(favorite.getAudioCount()
				+ "条语音解说");
		holder.tv_favoritelist_spotname.setText(favorite.getSpotName());
		// Listeners are set on every bind, not just on inflate, so a recycled row posts its
		// current position rather than the one it was built for.
		holder.rl_favoritelist_frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage(Constants.MSG_FAVORITELIST_2_AUDIOLIST, position);
			}
		});
		holder.rl_favoritelist_frame
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						sendMessage(Constants.MSG_FAVORITELIST_SHOW_FAVDIALOG, position);
						// Returning true consumes the long press, so the click listener
						// does not also fire and post 625 after 637.
						return true;
					}
				});

		return convertView;
	}

	public void setBitmap(ImageView iv, int screenWidth) {
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		CommonUtils.getScreenSize();
		// Both overloads force the view to a square of 75 dip converted to pixels, center-cropped
		// to fill it.
		int w = CommonUtils.dip2px(context, 75);
		int h = w;
		// 设置图片尺寸
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		llp.height = h;
		llp.width = w;
		iv.setLayoutParams(llp);

	}

	public void setBitmap(ImageView iv, int screenWidth, Bitmap bm) {
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		CommonUtils.getScreenSize();
		int w = CommonUtils.dip2px(context, 75);
		int h = w;
		// 设置图片尺寸
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		llp.height = h;
		llp.width = w;
		iv.setLayoutParams(llp);

	}

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * One listener serves every row, so this list remembers each URI faded in so far across
		 * the whole list; the synchronized wrapper serializes contains and add.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView iv = (ImageView) view;

			// Sizing the view before the image arrives gives the stub image the final square size.
			setBitmap(iv, CommonUtils.getScreenSize()[0]);

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips resizing and leaves the URI unrecorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Read before the add below, so the first completion for a URI fades in over 500
				// ms and later ones, such as a row scrolling back, just set the bitmap.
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

	/**
	 * what selects the action and arg1 carries the row position for the handler to act on.
	 */
	private void sendMessage(int what, int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/**
	 * Utility class for ListView which holds data for each item.
	 */
	public static final class ViewHolder {
		public RelativeLayout rl_favoritelist_frame;
		public BlurCircleImageView iv_favoritelist_logo;
		public TextView tv_favoritelist_guidename;
		public TextView tv_favoritelist_audiocount;
		public TextView tv_favoritelist_spotname;
	}

}
