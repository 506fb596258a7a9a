/*
 * Fills rows with QueryCondition entries, each row showing an optional icon, a name and a tick
 * when the entry is selected, and reports taps to a Handler instead of changing the selection
 * itself. Each tap compares the curSelection and multiSelection fields. Below the limit it sends
 * msgwhat with the position and the count. At the limit it sends 706 for a selected entry, and for
 * any other entry it shows a toast popped from the notes stack. The caller updates those counts
 * through setData. Icons load through the shared ImageLoader, using options and a fade-in listener
 * built once in the constructor.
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
import cn.beldevan.nilai.model.QueryCondition;
import cn.beldevan.nilai.utils.CommonUtils;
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

/**
 * 多选适配器
 * 
 *
 */
@SuppressLint("ResourceAsColor")
public final class SelectMultiAdapter extends BaseAdapter {
	static final String TAG = "SelectMultiAdapter";
	
	private LayoutInflater mInflater;
	private Message msg;
	private Handler handler;
	private ArrayList<QueryCondition> queryConditions;
	private int multiSelection;
	private int curSelection;
	private boolean icon;
	private int msgwhat;
	
	private Context context;
	/**
	 * Toast texts used in turn once the limit is reached. A Stack pops the last push first, so the
	 * first over-limit tap shows the five-tag limit and the second asks the user to cancel one.
	 */
	Stack<String> notes;

	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	
	public SelectMultiAdapter(Context context, Handler handler, List<QueryCondition> queryConditions, int multiSelection, int curSelection, boolean icon, int msgwhat, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// The cast requires callers to pass an ArrayList; any other List implementation makes it
		// throw ClassCastException.
		this.queryConditions = (ArrayList<QueryCondition>) queryConditions;
		this.multiSelection = multiSelection;
		this.curSelection = curSelection;
		this.icon = icon;
		this.msgwhat = msgwhat;
		this.context = context;
		
		notes = new Stack<String>();
		notes.push("请取消一个已选！");
		notes.push("最多选择5个特色标签");
		
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows a stub image while loading, caches in memory and on disk, and decodes with RGB_565
		// at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_loading)
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	
	/**
	 * 重新设置数据
	 * @param queryConditions
	 * @param multiSelection
	 * @param curSelection
	 */
	public void setData(List<QueryCondition> queryConditions, int multiSelection, int curSelection) {
		this.queryConditions = (ArrayList<QueryCondition>) queryConditions;
		this.multiSelection = multiSelection;
		this.curSelection = curSelection;
		// Rebuilding the stack restarts the toast cycle, so the next over-limit tap again shows
		// the limit text first.
		notes = new Stack<String>();
		notes.push("请取消一个已选！");
		notes.push("最多选择5个特色标签");
	}
	public void setData(List<QueryCondition> queryConditions) {
		this.queryConditions = (ArrayList<QueryCondition>) queryConditions;
	}

	@Override
	public int getCount() {
		return queryConditions == null ? 0 : queryConditions.size();
	}

	@Override
	public Object getItem(int position) {
		return queryConditions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QueryCondition queryCondition = queryConditions.get(position);
		ViewHolder holder;
		// Rows are recycled: a new row is inflated and its holder stored as the tag only once, and
		// a reused row gets its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_selectmulti, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (icon) {
			// The 不限 entry keeps its icon space with INVISIBLE so its name stays in line with the
			// other rows, while GONE in the else branch removes the icon column entirely when
			// icons are off.
			if (queryCondition.getName().equals("不限")) {
				holder.iv_selectmulti_icon.setVisibility(View.INVISIBLE);
			} else {
				holder.iv_selectmulti_icon.setVisibility(View.VISIBLE);
				loader.displayImage(queryCondition.getIcon(), holder.iv_selectmulti_icon, options, animateFirstListener);
			}
		} else {
			holder.iv_selectmulti_icon.setVisibility(View.GONE);
		}
		holder.tv_selectmulti_name.setText(queryCondition.getName());
		if (queryCondition.isSelected()) {
			holder.iv_selectmulti_select.setVisibility(View.VISIBLE);
		} else {
			holder.iv_selectmulti_select.setVisibility(View.GONE);
		}
		
		// A new listener is attached on every bind, so a recycled row reports its current
		// position. The limit fields are read at tap time, so a later setData changes how an
		// existing row reacts.
		holder.rl_selectmulti_frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (curSelection < multiSelection) {
					//没有超过设置的最大选择数
					sendMessage(msgwhat, position, curSelection);
				} else {
					//已超过设置的最大选择数
					LogUtil.i(TAG, "getView|isSelected|" + queryCondition.isSelected());
					if (queryCondition.isSelected()) {
						sendMessage(706, position, curSelection);
					} else {
						// Refills once both texts have been popped. Example: three taps on
						// unselected entries at the limit show the limit text, then the cancel
						// text, then the limit text again after the refill.
						if (notes.size() == 0) {
							notes.push("请取消一个已选！");
							notes.push("最多选择5个特色标签");
						}
						CommonUtils.showToast(context, notes.pop());
					}
				}
			}
			
		});

		return convertView;
	}
	
	/**
	 * Sets the icon to wrap its content and crop to fill. The listener calls one overload before
	 * loading and the other after loading. Either way the view must carry RelativeLayout params,
	 * or the cast throws.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		CommonUtils.getScreenSize();
		
		int photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		params.height = photoH;
		params.width = photoW;
		
		imageView.setLayoutParams(params);
	}
	
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		CommonUtils.getScreenSize();
		
		int photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		params.height = photoH;
		params.width = photoW;
		
		imageView.setLayoutParams(params);
	}
	
	/********************************* 封装的自定义ImageLoadingListener加载图片专用(动画效果) *************************************/
	/**
	 * 图片加载第一次显示监听器<br/>
	 * 说明: 作用-第一次显示时图片执行渐显的动画
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in once. The shown code only adds to this list, and it is
		 * shared by every row of this adapter.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
				// The first completion for a URI fades in over 500 ms and records the URI; later
				// completions, such as a row scrolled back into view, set the bitmap directly.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}
	
	public static final class ViewHolder {
		@InjectView(R.id.iv_selectmulti_icon) ImageView iv_selectmulti_icon;
		@InjectView(R.id.tv_selectmulti_name) TextView tv_selectmulti_name;
		@InjectView(R.id.rl_selectmulti_frame) RelativeLayout rl_selectmulti_frame;
		@InjectView(R.id.iv_selectmulti_select) ImageView iv_selectmulti_select;
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * 发送消息
	 * @param what
	 * what-message标识
	 * @param position
	 * position-需要传递的参数
	 */
	private void sendMessage(int what, int position) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	/**
	 * 发送消息
	 * @param what
	 * what-message标识
	 * @param position
	 * position-需要传递的参数
	 * @param curSelection
	 * curSelection-需要传递的参数
	 */
	private void sendMessage(int what, int position, int curSelection) {
		// Message.obtain takes a message from the shared pool. arg1 carries the row position and
		// arg2 the selection count at the moment of the tap.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		msg.arg2 = curSelection;
		handler.sendMessage(msg);
	}
	
}
