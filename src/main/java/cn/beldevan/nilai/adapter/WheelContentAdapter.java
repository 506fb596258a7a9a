/*
 * Binds a list of Content items to a list view, one row per item, showing each item's mText inside
 * a frame layout. getView reuses recycled rows through a ViewHolder that its injector fills. The
 * adapter also builds image options and an image-loading listener. Its two setBitmap overloads
 * give image views a fixed 75 square and fade each URI in on its first successful load.
 * sendMessage posts a code and an index to the Handler given at construction.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Content;
import cn.beldevan.nilai.utils.CommonUtils;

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
 * WheelContent适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public final class WheelContentAdapter extends BaseAdapter {

	static final String TAG = "WheelTextAdapter";
	private LayoutInflater mInflater;
	private ArrayList<Content> contents;
	private ImageLoader loader;
	private Message msg;
	private Handler handler;
	private ImageLoadingListener animateFirstListener;
	private Context context;
	private DisplayImageOptions options;

	public WheelContentAdapter(Context context, Handler handler,
			List<Content> contents, ImageLoader loader) {
		
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// The cast requires an ArrayList, since any other List type throws ClassCastException; the
		// list is held by reference.
		this.contents = (ArrayList<Content>) contents;
		this.context = context;
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Swaps the reference only, with the same ArrayList requirement, so notifyDataSetChanged must
	 * follow.
	 */
	public void setData(List<Content> contents) {
		this.contents = (ArrayList<Content>) contents;
	}

	public int getCount() {
		// A null list gives zero rows, so the list view asks for no rows until data is set.
		return contents == null ? 0 : contents.size();
	}

	public Object getItem(int position) {
		return contents.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Read before the recycle check; position comes from the list view and lies within 0 to
		// getCount() - 1.
		final Content content = contents.get(position);
		ViewHolder vh;

		if (convertView == null) {
			// On first use of a row, inflate it and keep its holder as the tag so that later binds
			// skip the view lookups.
			convertView = mInflater.inflate(
					R.layout.item_wheelcotent_remarkinfo, null);

			vh = new ViewHolder(convertView);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_name_wheelcotent_remarkinfo.setText(content.mText);

		vh.rl_wheelcotent_remarkinfo_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;

	}

	public static final class ViewHolder {

		@InjectView(R.id.tv_name_wheelcotent_remarkinfo)
		TextView tv_name_wheelcotent_remarkinfo;
		@InjectView(R.id.rl_wheelcotent_remarkinfo_frame)
		RelativeLayout rl_wheelcotent_remarkinfo_frame;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Holds one entry for each distinct URI that loaded a non-null bitmap; it is never
		 * cleared, and each contains or add call is atomic.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			final ImageView imageView = (ImageView) view;
			int parentWidth = (CommonUtils.getScreenSize())[0];
			// Sets the placeholder box before the bitmap size is known.
			setBitmap(imageView, parentWidth);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the placeholder box in place.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				int parentWidth = (CommonUtils.getScreenSize())[0];
				setBitmap(imageView, parentWidth, loadedImage);
				if (firstDisplay) {
					// The first load of a URI fades in over 500 ms; later loads set the bitmap
					// with no animation.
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
		// Both sides are dip2px(context, 75f), so the box is square and the same whatever
		// screenWidth is passed.
		int photoW = CommonUtils.dip2px(context, 75f);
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
		// This is the same 75 square as the placeholder, so the view keeps its size when the
		// bitmap arrives, whatever myBitmap's dimensions.
		int photoW = CommonUtils.dip2px(context, 75f);
		int photoH = photoW;

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.height = photoH;
		ll.width = photoW;

		imageView.setLayoutParams(ll);
	}

	private void sendMessage(int msgWhat, int msgArg1) {

		// Takes a pooled message; the field only keeps the last one sent, and the Handler's looper
		// recycles it after dispatch.
		msg = Message.obtain();
		msg.what = msgWhat;
		msg.arg1 = msgArg1;

		handler.sendMessage(msg);
	}

}
