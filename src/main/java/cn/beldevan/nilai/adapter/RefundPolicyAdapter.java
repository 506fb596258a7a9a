/*
 * Feeds a list view with one row per QuickAttri, showing each one as a radio button carrying its
 * name and check flag plus a text with its content, and reports presses to the Handler passed in.
 * Rows are recycled through a ViewHolder whose fields ButterKnife fills from the inflated layout.
 * Taps and long presses both post the same message with the row position. The checked state on
 * screen is re-read from the QuickAttri on every bind. The image-loading listener and setBitmap
 * size an ImageView to a fixed square.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.QuickAttri;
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
public final class RefundPolicyAdapter extends BaseAdapter {
	
	static final String TAG = "RefundPolicyAdapter";
	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	/**
	 * Must be an ArrayList or null, because any other List type fails the cast. Null makes
	 * getCount return 0.
	 */
	private ArrayList<QuickAttri> quickAttris;
	private LayoutInflater mInflater;
	private Handler handler;
	private Context context;
	private Message msg;

	public RefundPolicyAdapter(Context context, Handler handler,
			List<QuickAttri> quickAttris, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.quickAttris = (ArrayList<QuickAttri>) quickAttris;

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
	 * Replaces the rows without notifying the list, so the caller must call notifyDataSetChanged()
	 * to redraw.
	 */
	public void setData(List<QuickAttri> quickAttris) {
		this.quickAttris = (ArrayList<QuickAttri>) quickAttris;
	}

	public int getCount() {
		return quickAttris == null ? 0 : quickAttris.size();
	}

	public Object getItem(int position) {
		return quickAttris.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final QuickAttri quickAttri = quickAttris.get(position);
		ViewHolder holder;
		// Inflated once per row. The ViewHolder constructor injects the three views, and the tag
		// carries the holder to later binds.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_refundpolicy, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.rb_refundpolicy.setText(quickAttri.getName());
		// The adapter never writes isCheck. A tapped radio button looks checked only until the
		// next bind resets it from the model, so whoever handles the message must update the
		// QuickAttri flags and refresh the list for a selection to stay.
		holder.rb_refundpolicy.setChecked(quickAttri.isCheck());
		holder.tv_refundpolicy.setText(quickAttri.getContent());

		// 758: a refund policy option was selected
		holder.rb_refundpolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// arg1 carries the row position, and obj stays empty.
				sendMessage(Constants.MSG_REFUNDPOLICY_ITEM_CLICK, position);
			}
		});
		// Returning true consumes the long press, so no normal click follows and sends 758 again.
		holder.rb_refundpolicy.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_REFUNDPOLICY_ITEM_CLICK, position);
				return true;
			}
		});

		return convertView;
	}

	/**
	 * The fields are package-private so the injector class in this package can assign them.
	 */
	public static final class ViewHolder {
		@InjectView(R.id.tv_refundpolicy)
		TextView tv_refundpolicy;
		@InjectView(R.id.ll_refundpolicy_frame)
		LinearLayout ll_refundpolicy_frame;
		@InjectView(R.id.rb_refundpolicy)
		RadioButton rb_refundpolicy;
		

		/**
		 * Fills the three fields from the row's views, and fails if the layout lacks any of their
		 * ids.
		 */
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Makes the view a square whose width and height are both CommonUtils.dip2px(context, 75),
	 * with centre-crop scaling. The view's params must be RelativeLayout.LayoutParams, or the cast
	 * throws.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		int photoW, photoH;
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		CommonUtils.getScreenSize();
		photoW = CommonUtils.dip2px(context, 75.0F);
		photoH = photoW;

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		linearParams.height = photoH;
		linearParams.width = photoW;
		imageView.setLayoutParams(linearParams);

	}

	/**
	 * Applies the same square layout as the two-argument overload. The bitmap itself is shown by
	 * the listener's onLoadingComplete.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		int photoW, photoH;
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		CommonUtils.getScreenSize();
		photoW = CommonUtils.dip2px(context, 75.0F);
		photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		linearParams.height = photoH;
		linearParams.width = photoW;
		imageView.setLayoutParams(linearParams);

	}

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records URIs already faded in. The list gains one entry per distinct URI, and each call
		 * on it is atomic.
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
			// A failed load with a null bitmap leaves the placeholder and the square layout from
			// load start in place.
			if (loadedImage != null) {

				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);

				// Only the first completion for a URI gets the 500 ms fade. A repeat completion
				// sets the bitmap directly.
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
	 * Posts a pooled Message with the key in what and the position in arg1. The handler processes
	 * it later on its own thread.
	 */
	private void sendMessage(int key, int arg1) {
		msg = Message.obtain();
		msg.what = key;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

}
