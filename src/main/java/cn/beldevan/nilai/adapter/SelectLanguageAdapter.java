/*
 * Backs a grid of selectable languages that reuses the label grid's item layout. getView binds
 * each QueryLanguage's name and selected look into a recycled item view and sends every click or
 * long press to the Handler as a message holding only the item's position. The adapter applies no
 * selection limit and changes no selection state itself; new data arrives through setData. Helpers
 * also size image views to a fixed 75 dp square.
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
import cn.beldevan.nilai.model.QueryLanguage;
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
public final class SelectLanguageAdapter extends BaseAdapter {
	private ArrayList<QueryLanguage> queryLanguages;
	private LayoutInflater mInflater;
	private Context context;
	private Handler handler;
	/**
	 * Holds the last message sent; each send obtains a fresh one from the pool and hands it to the
	 * handler.
	 */
	private Message msg;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	static final String TAG = "SelectLanguageAdapter";

	public SelectLanguageAdapter(Context context, Handler handler ,
			List<QueryLanguage> queryLanguages ,
			ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler ;
		// The list must be an ArrayList or this cast throws ClassCastException; the caller's list
		// itself is kept, not a copy.
		this.queryLanguages = (ArrayList<QueryLanguage>) queryLanguages;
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
	 * Swaps in the new list only; it does not notify observers, so the grid redraws only when the
	 * caller triggers it.
	 */
	public void setData(List<QueryLanguage> queryLanguages){
		this.queryLanguages = (ArrayList<QueryLanguage>) queryLanguages;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid never reaches getItem or getView for it.
		return queryLanguages == null ? 0 : queryLanguages.size();
	}

	@Override
	public Object getItem(int position) {
		return queryLanguages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		QueryLanguage queryLanguage = queryLanguages.get(position);
		ViewHolder holder;
		// Without a recycled row, inflate the shared item layout and keep its holder in the tag; a
		// reused row has every value rebound because it last showed another language.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_selectlabelgrid, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_selectlabelgrid_name.setText(queryLanguage.getName());
		

		// Selected languages get the pressed frame with the selected-colour text; others get the
		// normal frame and grey text.
		if (queryLanguage.isSelected() == true) {
			holder.rl_selectlabelgrid_frame
			.setBackgroundResource(
					R.drawable.bg_selectlanguage_press);
			holder.tv_selectlabelgrid_name
					.setTextColor(context
							.getResources().getColor(
									R.color.bg_selectmulti_normal));
		} else {
			holder.rl_selectlabelgrid_frame
			.setBackgroundResource(
					R.drawable.bg_selectlanguage_normal);
			holder.tv_selectlabelgrid_name
					.setTextColor(context
							.getResources().getColor(
									R.color.txt_sortguide_grey));
		}
		// Listeners are replaced on each bind so the captured position matches the language the
		// row now shows.
		holder.rl_selectlabelgrid_frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Click and long press send the same message, so the handler cannot tell
						// them apart.
						sendMessage(Constants.MSG_SELECTLANGUAGE_ITEM_CLICK,position);
					}
				});
		// Returning true consumes the long press, so no normal click follows it.
		holder.rl_selectlabelgrid_frame.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_SELECTLANGUAGE_ITEM_CLICK,position);
				return true;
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
			// The view must be an ImageView; it is sized to the fixed square before the image
			// arrives.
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
	
	/**
	 * Puts the position in arg1; arg2 is not set.
	 */
	private void sendMessage(int what, int position) {
		msg = Message.obtain();
		msg.what = what ;
		msg.arg1 = position ;
		handler.sendMessage(msg);
	}

}
