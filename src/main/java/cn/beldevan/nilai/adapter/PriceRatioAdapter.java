/*
 * Adapts a list of QuickAttri entries to a list view with one row per entry. Each row shows a
 * radio button labelled with the entry's name and checked from isCheck, plus a content panel that
 * is visible only for checked entries. Rows are recycled through a ViewHolder whose views are
 * bound by ButterKnife and stored as the row's tag. A click or a long click on the radio button
 * posts the row position to the caller's Handler.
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
import cn.beldevan.nilai.utils.LogUtil;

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
public final class PriceRatioAdapter extends BaseAdapter {
	static final String TAG = "PriceRatioAdapter";
	private LayoutInflater mInflater;
	private Handler handler;
	private Message msg;
	/**
	 * Cast from the given List, so callers must pass an ArrayList or null.
	 */
	private ArrayList<QuickAttri> quickAttris;
	private Context context;
	private ImageLoader loader;

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public PriceRatioAdapter(Context context, Handler handler,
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
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for rows to
	 * refresh.
	 */
	public void setData(List<QuickAttri> quickAttris) {
		this.quickAttris = (ArrayList<QuickAttri>) quickAttris;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows, so the adapter can be created before data arrives.
		if (quickAttris == null) {
			return 0;
		}
		return quickAttris.size();
	}

	@Override
	public Object getItem(int position) {
		return quickAttris.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setData.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final QuickAttri quickAttri = quickAttris.get(position);
		LogUtil.i(TAG, "quickAttri|quickAttri|" + quickAttri);
		final ViewHolder holder;
		if (view == null) {
			// Inflating with a null parent ignores the root's layout_ attributes from the XML.
			view = mInflater.inflate(R.layout.item_priceratio, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else {
			// A recycled row reuses the holder stored in its tag and skips the view lookups.
			holder = (ViewHolder) view.getTag();
		}

		holder.rb_priceratio.setText(quickAttri.getName());
		// The checked state is set from the model on every bind, because a recycled row still
		// carries the previous entry's state.
		holder.rb_priceratio.setChecked(quickAttri.isCheck());
		if (quickAttri.isCheck()) {
			holder.rl_priceratio_content.setVisibility(View.VISIBLE);
		}
		else {
			// GONE also removes the panel's space, so unchecked rows collapse to the button.
			holder.rl_priceratio_content.setVisibility(View.GONE);
		}
		holder.tv_priceratio_content.setText(quickAttri.getContent());
		// Each bind replaces the previous listener, so a recycled row reports its current
		// position, not the one it was first built for.
		holder.rb_priceratio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_PRICERATIO_ITEM_CLICK, position);
			}
		});
		holder.rb_priceratio
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so the click listener does not
						// also fire and 757 is sent once per press.
						sendMessage(Constants.MSG_PRICERATIO_ITEM_CLICK, position);

						return true;
					}
				});
		return view;
	}

	/**
	 * The fields are package-private so the injector in the same package can assign them.
	 */
	public static final class ViewHolder {
		@InjectView(R.id.rl_priceratio_content)
		RelativeLayout rl_priceratio_content;
		@InjectView(R.id.tv_priceratio_content)
		TextView tv_priceratio_content;
		@InjectView(R.id.rb_priceratio)
		RadioButton rb_priceratio;
		@InjectView(R.id.ll_priceratio_frame)
		LinearLayout ll_priceratio_frame;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * ///////////////////bitmap setting
	 * /////////////////////////////////////////////////
	 */
	public void setBitmap(ImageView v, int bitmapWidth) {
		// Sets the view to a square with both sides from dip2px of 75, center-cropped; the parent
		// must be a RelativeLayout or the cast throws.
		RelativeLayout.LayoutParams photo_para = (android.widget.RelativeLayout.LayoutParams) v
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 75.0F);
		int photoH = photoW;
		v.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置显示的类型为按比例放大居中显示
		photo_para.height = photoH;
		photo_para.width = photoW;
		v.setLayoutParams(photo_para);
	}

	/**
	 * Applies the same 75 dp square sizing, for use once loading completes.
	 */
	public void setBitmap(ImageView v, int bitmapWidth, Bitmap loadedImage) {
		RelativeLayout.LayoutParams photo_para = (android.widget.RelativeLayout.LayoutParams) v
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 75.0F);
		int photoH = photoW;
		v.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置显示的类型为按比例放大居中显示
		photo_para.height = photoH;
		photo_para.width = photoW;
		v.setLayoutParams(photo_para);
	}

	/**
	 * Message.obtain takes a message from the pool; arg1 carries the row position, and handler
	 * must be non-null.
	 */
	private void sendMessage(int what, int position) {
		// 携带一个数据
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * //////////////////imageloader setting
	 * //////////////////////////////////
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in, held in a synchronized wrapper; nothing in this class
		 * removes entries.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView v = (ImageView) view;
			setBitmap(v, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check runs before the add, so only a URI's first completion fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);
				if (firstDisplay) {
					// The first completion fades in over 500 ms; any later completion of the same
					// URI sets the bitmap directly.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

}
