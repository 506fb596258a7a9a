/*
 * Feeds a ListView with Plan rows that show a date, either a remark or an add-remark prompt, and a
 * has-car radio button, and forwards taps to a Handler as Messages. getView inflates
 * item_quicklist only when no recycled row is offered, binds it through the ViewHolder's
 * ButterKnife injection and fills it from the plan list given to the constructor or setData. Taps
 * on either remark view send MSG_QUICKLIST_ADDREMARK_CLICK, and taps on the radio button send
 * MSG_QUICKLIST_HASCAR_CLICK, each with the row position in arg1. AnimateFirstDisplayListener
 * sizes an ImageView to a 75dp square and fades in each image URI the first time it appears.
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
import android.view.View.OnClickListener;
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
import cn.beldevan.nilai.model.Plan;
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
public final class QuickListAdapter extends BaseAdapter {

	static final String TAG = "QuickListAdapter";

	/**
	 * Held as an ArrayList, so the constructor and setData need an ArrayList and fail the cast on
	 * any other List type.
	 */
	private ArrayList<Plan> plans;
	private Handler handler;
	private Context context;
	/**
	 * Reused by every sendMessage call; each call replaces it with a fresh pooled Message.
	 */
	private Message msg;

	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private LayoutInflater mInflater;

	public QuickListAdapter(Context context, Handler handler,
			List<Plan> origin, final ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.plans = (ArrayList<Plan>) origin;
		this.context = context;
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Images show the loading stub until done, are cached in memory and on disc, clear the
		// view before loading, are down-sampled by whole powers and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(
				R.drawable.bg_loading_circle).cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the list reference, so the caller must call notifyDataSetChanged for the ListView
	 * to redraw.
	 */
	public void setData(List<Plan> plans) {
		this.plans = (ArrayList<Plan>) plans;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView never calls getItem or getView on it.
		return plans == null ? 0 : plans.size();
	}

	@Override
	public Object getItem(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay with a Plan after setData changes the list.
		return position;
	}

	/**
	 * Fields are filled by the generated injector when the constructor runs, once per inflated
	 * row.
	 */
	public static final class ViewHolder {
		@InjectView(R.id.tv_quicklist_remark)
		TextView tv_quicklist_remark;

		@InjectView(R.id.rl_quicklist_remark)
		RelativeLayout rl_quicklist_remark;

		@InjectView(R.id.rb_quicklist_hascar)
		RadioButton rb_quicklist_hascar;

		@InjectView(R.id.tv_quicklist_addremark)
		TextView tv_quicklist_addremark;

		@InjectView(R.id.ll_quicklist_frame)
		LinearLayout ll_quicklist_frame;

		@InjectView(R.id.tv_quicklist_reachdate)
		TextView tv_quicklist_reachdate;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Plan plan = plans.get(position);
		// A recycled row already carries its holder in the tag, so only new rows are inflated and
		// injected.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_quicklist, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_quicklist_reachdate.setText(plan.getDate());
		
		// A null or empty remark shows the add prompt and hides the remark block. Both
		// visibilities are set every time because a recycled row may still hold the previous
		// plan's state.
		if(TextUtils.isEmpty(plan.getRemark())){
			holder.tv_quicklist_addremark.setVisibility(View.VISIBLE);
			holder.rl_quicklist_remark.setVisibility(View.GONE);
		}else{
			holder.tv_quicklist_addremark.setVisibility(View.GONE);
			holder.rl_quicklist_remark.setVisibility(View.VISIBLE);
		}

		holder.tv_quicklist_remark.setText(plan.getRemark());

		// Only the exact string "1" checks the button and uses black text; any other value
		// unchecks it and uses grey.
		if (plan.getHasCar().equals("1")) {
			holder.rb_quicklist_hascar.setChecked(true);
			holder.rb_quicklist_hascar.setTextColor(context.getResources()
					.getColor(R.color.black));
		} else {
			holder.rb_quicklist_hascar.setChecked(false);
			holder.rb_quicklist_hascar.setTextColor(context.getResources()
					.getColor(R.color.txt_quicklist_grey));
		}

		// Listeners are set again on each bind so that a recycled row reports its current position
		// and not the one it was first built for.
		holder.rl_quicklist_remark.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				LogUtil.i(TAG, "tv_quicklist_addremark|position|"+position);
				sendMessage(Constants.MSG_QUICKLIST_ADDREMARK_CLICK, position);
			}
			
		});
		
		holder.tv_quicklist_addremark.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				LogUtil.i(TAG, "tv_quicklist_addremark|position|"+position);
				sendMessage(Constants.MSG_QUICKLIST_ADDREMARK_CLICK, position);
			}
			
		});
		
		// The click only notifies the handler; the checked state shown comes from plan.getHasCar()
		// at the next getView.
		holder.rb_quicklist_hascar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendMessage(Constants.MSG_QUICKLIST_HASCAR_CLICK, position);
			}
			
		});

		return convertView;
	}

	/**
	 * The screen width argument does not affect the result: the view always becomes a 75dp square
	 * with CENTER_CROP. Its layout params must be RelativeLayout.LayoutParams, or the cast fails.
	 */
	public void setBitmap(ImageView iv, int screen_width) {
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photo_width = CommonUtils.dip2px(this.context, 75);
		int photo_height = photo_width;
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mParams.height = photo_width;
		mParams.width = photo_height;
		iv.setLayoutParams(mParams);
	}

	/**
	 * Applies the same 75dp square sizing as the two-argument version; the listener sets the
	 * bitmap separately.
	 */
	public void setBitmap(ImageView iv, int screen_width, Bitmap bitmap) {
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photo_width = CommonUtils.dip2px(this.context, 75);
		int photo_height = photo_width;
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mParams.height = photo_width;
		mParams.width = photo_height;
		iv.setLayoutParams(mParams);
	}

	/**
	 * what carries the event type and arg1 the row position; the handler receives the Message on
	 * its own thread's queue.
	 */
	private void sendMessage(int what, int pos) {
		LogUtil.i(TAG,"sendMessage|position|"+pos);
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = pos;
		handler.sendMessage(msg);
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Records every URI that has already been shown once, so each URI fades in only the first
		 * time.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView iv = (ImageView) view;
			int width = CommonUtils.getScreenSize()[0];
			// Resizes the view before loading so the stub image already occupies the final 75dp
			// square.
			setBitmap(iv, width);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed or empty load (null bitmap) leaves the view untouched.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				int width = CommonUtils.getScreenSize()[0];
				setBitmap(imageView, width, loadedImage);
				if (firstDisplay) {
					// A URI's first display fades the view in over 500 ms and records the URI;
					// later displays set the bitmap directly with no animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

}
