/*
 * Binds an array of strings to a list, one row per string, each row showing its text inside a
 * clickable frame. getView reuses recycled rows through a ViewHolder that its injector fills. Both
 * a tap and a long press on a row send the Handler a message with code 666 and the row position.
 * An inner image-loading listener and two setBitmap overloads give image views a fixed square box
 * and fade each URI in on its first successful load.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.view.CustomAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 认证列表适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public final class VerifyListAdapter extends CustomAdapter {

	static final String TAG = "VerifyListAdapter";
	private LayoutInflater mInflater;
	/**
	 * May be null; getCount then reports zero rows.
	 */
	private String[] verifys;
	private ImageLoader loader;
	private Message msg;
	private Handler handler;
	private ImageLoadingListener animateFirstListener;
	private Context context;
	/**
	 * Shows the loading drawable until the image arrives, caches in memory and on disc, clears the
	 * view before loading, and decodes as RGB_565 with integer subsampling.
	 */
	private DisplayImageOptions options;

	public VerifyListAdapter(Context context, Handler handler,
			String[] verifys, ImageLoader loader) {

		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.verifys = verifys;
		this.context = context;
		this.loader = loader;
		this.animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Replaces the array reference only, so notifyDataSetChanged must follow for the list to
	 * redraw.
	 */
	public void setData(String[] verifys) {
		this.verifys = verifys;
	}

	public int getCount() {
		return verifys == null ? 0 : verifys.length;
	}

	public Object getItem(int position) {
		// Valid only for 0 <= position < getCount(); a null array or a larger index throws.
		return verifys[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		if (convertView == null) {
			// Inflated without a parent the first time a row is needed. The holder is stored as
			// the tag so that later binds of this recycled row skip the view lookups.
			convertView = mInflater.inflate(R.layout.item_personalverify, null);

			vh = new ViewHolder(convertView);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_personalverify.setText(verifys[position]);

		// The listener is reattached on every bind so that a recycled row reports its current
		// position, not the one it was first built for.
		vh.rl_personalverify_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, tapping the fourth row sends what = 666 and arg1 = 3.
				sendMessage(666, position);
			}
		});

		vh.rl_personalverify_frame.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				sendMessage(666, position);
				// Returning true consumes the long press, so the normal click does not also
				// fire and send 666 a second time.
				return true;
			}
		});

		return convertView;

	}

	public static final class ViewHolder {

		@InjectView(R.id.tv_personalverify)
		TextView tv_personalverify;
		@InjectView(R.id.rl_personalverify_frame)
		RelativeLayout rl_personalverify_frame;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Holds one entry for each distinct URI that loaded a non-null bitmap; the list only
		 * grows, and each contains or add call is atomic.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			final ImageView imageView = (ImageView) view;
			int parentWidth = (CommonUtils.getScreenSize())[0];
			setBitmap(imageView, parentWidth);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				int parentWidth = (CommonUtils.getScreenSize())[0];
				setBitmap(imageView, parentWidth, loadedImage);
				if (firstDisplay) {
					// The first load of a URI fades in over 500 ms; repeat loads set the bitmap
					// directly.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}

	}

	public void setBitmap(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams ll = (android.widget.RelativeLayout.LayoutParams) imageView
				.getLayoutParams();

		CommonUtils.getScreenSize();
		// Width and height are both dip2px(context, 75), so every placeholder gets the same square
		// box whatever screenWidth is.
		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.height = photoH;
		ll.width = photoW;

		imageView.setLayoutParams(ll);
	}

	public void setBitmap(ImageView imageView, int screenWidth, Bitmap myBitmap) {
		RelativeLayout.LayoutParams ll = (android.widget.RelativeLayout.LayoutParams) imageView
				.getLayoutParams();

		CommonUtils.getScreenSize();
		// This is the same fixed 75 square as the placeholder, so the box keeps its size when the
		// bitmap arrives, whatever the bitmap's dimensions.
		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.height = photoH;
		ll.width = photoW;

		imageView.setLayoutParams(ll);
	}

	private void sendMessage(int msgWhat, int msgArg1) {

		// Each call takes a fresh pooled message; the field just keeps the last one sent.
		msg = Message.obtain();
		msg.what = msgWhat;
		msg.arg1 = msgArg1;

		handler.sendMessage(msg);
	}

}
