/*
 * Backs a grid of selectable labels where the user may pick up to a set number. getView binds each
 * QueryLabel's name and selected look into a recycled item view and attaches a click listener. A
 * click that is allowed goes to the Handler as a message carrying the position and the current
 * count; a click on an unselected label once the limit is reached shows the next hint from a
 * two-message stack instead. Selection flags and counts are only read here and change when the
 * owner calls setData. Helpers also size image views to a fixed 75 dp square.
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
import cn.beldevan.nilai.model.QueryLabel;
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
import java.util.Stack;

@SuppressLint("ResourceAsColor")
public final class SelectLabelAdapter extends BaseAdapter {
	private int multiSelection; 	// 最多可选数量
	/**
	 * Both counts are read when the click happens, not when the row is bound, so a setData call
	 * made in between is honoured.
	 */
	private int curSelection; 	// 已经选择数量
	private ArrayList<QueryLabel> queryLabels;
	private LayoutInflater mInflater;
	private Context context;
	private Handler handler;
	/**
	 * Holds the last message sent; each send obtains a fresh one from the pool and hands it to the
	 * handler.
	 */
	private Message msg;
	/**
	 * Hints for a refused click, one popped per refusal: the message pushed last shows first, then
	 * the other, and once empty the stack is refilled, so the two alternate.
	 */
	Stack<String> notes;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	static final String TAG = "SelectLabelAdapter";

	public SelectLabelAdapter(Context context, Handler handler ,
			List<QueryLabel> queryLabels ,int multiSelection ,int curSelection ,
			ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler ;
		// The list must be an ArrayList or this cast throws ClassCastException; the caller's list
		// itself is kept, not a copy.
		this.queryLabels = (ArrayList<QueryLabel>) queryLabels;
		this.multiSelection = multiSelection;
		this.curSelection = curSelection;
		notes = new Stack<String>() ;
		notes.push(
				"\u8bf7\u53d6\u6d88\u4e00\u4e2a\u5df2\u9009\uff01") ;
		notes.push(
				"\u6700\u591a\u9009\u62e95\u4e2a\u7279\u8272\u6807\u7b7e") ;
		this.context = context ;
		this.loader = loader ;
		animateFirstListener = new AnimateFirstDisplayListener();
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
	 * Replaces the labels and both counts and rebuilds the hint stack, so hints restart from the
	 * last-pushed one; it does not notify observers, so the grid redraws only when the caller
	 * triggers it.
	 */
	public void setData(List<QueryLabel> queryLabels ,int multiSelection, int curSelection){
		this.queryLabels = (ArrayList<QueryLabel>) queryLabels;
		this.multiSelection = multiSelection;
		this.curSelection = curSelection ;
		notes = new Stack<String>() ;
		notes.push(
				"\u8bf7\u53d6\u6d88\u4e00\u4e2a\u5df2\u9009\uff01") ;
		notes.push(
				"\u6700\u591a\u9009\u62e95\u4e2a\u7279\u8272\u6807\u7b7e") ;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid never reaches getItem or getView for it.
		return queryLabels == null ? 0 : queryLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return queryLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QueryLabel queryLabel = queryLabels.get(position);
		ViewHolder holder;
		LogUtil.i(TAG, "getView|queryLabel|" + queryLabel);
		// A null convertView means no recycled row: inflate one and keep its holder in the tag; a
		// reused row has every value rebound because it last showed another label.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_selectlabelgrid, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_selectlabelgrid_name.setText(queryLabel.getName());
		

		// A selected label's getColor value is used as a drawable resource id for the frame, with
		// white text.
		if (queryLabel.isSelected() == true) {
			holder.rl_selectlabelgrid_frame 
					.setBackgroundDrawable(context
							.getResources().getDrawable(
									queryLabel.getColor()));
			holder.tv_selectlabelgrid_name
					.setTextColor(context
							.getResources().getColor(
									R.color.white));
		} else {
			holder.rl_selectlabelgrid_frame
					.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.bg_selectlabelgrid_frame_normal));
			holder.tv_selectlabelgrid_name
					.setTextColor(context
							.getResources().getColor(
									R.color.txt_sortguide_grey));
		}
		// A new listener replaces the one left from the row's previous position, so position and
		// queryLabel match what the row now shows.
		holder.rl_selectlabelgrid_frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Below the limit every click is sent whatever the label's state; e.g.
						// limit 5 and count 3 sends arg1 = position, arg2 = 3.
						if (curSelection < multiSelection) {
							// 直接放
							sendMessage(Constants.MSG_SELECTLABELGRID_ITEM_CLICK,position ,curSelection);
						} else {
							LogUtil.i(TAG, "getView|isSelected|"+queryLabel.isSelected());
							// At the limit only a selected label's click is sent, so chosen labels
							// can still be changed; unselected ones are refused with a hint.
							if (queryLabel.isSelected() == true) {
								// 先删除
								sendMessage(Constants.MSG_SELECTLABELGRID_ITEM_CLICK, position,curSelection);
							} else {
								// The stack is empty after two refusals; refilling here keeps pop
								// from throwing EmptyStackException.
								if(notes.size() == 0 ){
									notes.push(
											"\u8bf7\u53d6\u6d88\u4e00\u4e2a\u5df2\u9009\uff01") ;
									notes.push(
											"\u6700\u591a\u9009\u62e95\u4e2a\u7279\u8272\u6807\u7b7e") ;
								}
								// 提示
								CommonUtils
										.showToast(
												context,
												notes.pop());
							}
						}
					}
				});
		return convertView;
	}
	
	/**
	 * Caches one item's name text and frame layout so recycled rows skip view lookups;
	 * ButterKnife.inject fills both fields.
	 */
	public static final class ViewHolder {
		@InjectView(R.id.tv_selectlabelgrid_name)
		TextView tv_selectlabelgrid_name;
		@InjectView(R.id.rl_selectlabelgrid_frame)
		RelativeLayout rl_selectlabelgrid_frame;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Remembers each image URI already shown: the first successful load of a URI fades in over 500
	 * ms and is recorded, later loads are set directly.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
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
			boolean firstDisplay;
			ImageView imageView;
			// A null bitmap leaves the view untouched.
			if (loadedImage != null) {
				imageView = (ImageView) view;
				firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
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
	 * Forces the image view to a 75 dp square with centre crop; its layout params must be
	 * RelativeLayout.LayoutParams or the cast throws.
	 */
	public void setBitmap(ImageView imageView , int screenWidth) {
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) imageView.getLayoutParams(); //取控件当前的布局参数
		
		int photoW = 0 ,photoH = 0 ;
		CommonUtils.getScreenSize();
		photoW = photoH = CommonUtils.dip2px(context, 75);
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		linearParams.height = photoH;// 控件的高固定为75dp
		linearParams.width = photoW;// 控件的宽固定为75dp
		
		imageView.setLayoutParams(linearParams);
	}

	public void setBitmap(ImageView imageView , int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) imageView.getLayoutParams(); //取控件当前的布局参数
		
		int photoW = 0 ,photoH = 0 ;
		CommonUtils.getScreenSize();
		photoW = photoH = CommonUtils.dip2px(context, 75);
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		linearParams.height = photoH;// 控件的高固定为75dp
		linearParams.width = photoW;// 控件的宽固定为75dp
		
		imageView.setLayoutParams(linearParams);
	}
	
	private void sendMessage(int what, int position) {
		msg = Message.obtain();
		msg.what = what ;
		msg.arg1 = position ;
		handler.sendMessage(msg);
	}
	
	/**
	 * Puts the position in arg1 and the count seen at click time in arg2.
	 */
	private void sendMessage(int what,int position ,int messageInfo){
		msg = Message.obtain();
		msg.what = what ;
		msg.arg1 = position ;
		msg.arg2 = messageInfo ;
		handler.sendMessage(msg);
	}

}
