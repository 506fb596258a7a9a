/*
 * Shows chat messages as rows with a formatted time and one of two bubbles: type 1 uses the right
 * bubble and type -1 the left, each with a round avatar loaded through Universal Image Loader.
 * Each side has its own loading listener. At load start and again at completion, the listener
 * forces the avatar view to a 50dp square. It also keeps a list of URIs already shown, so a
 * fade-in plays only the first time a given URI finishes loading. Callers replace the data through
 * setData, and the new rows appear when the list is bound again.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.PreferencesUtil;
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
public final class ChatListAdapter3 extends BaseAdapter {
	static final String TAG = "ChatListAdapter";
	private Context context;
	private Message msg;
	private Handler handler;
	/**
	 * The casts in the constructor and in setData require an ArrayList. Null is allowed and gives
	 * zero rows.
	 */
	private ArrayList<ChatMessage> chatMessages;
	private LayoutInflater mInflater;
	private ImageLoader loader;
	/**
	 * Left and right avatars use separate listener instances, so each keeps its own set of shown
	 * URIs. A URI that has already faded in on the left still fades the first time it appears on
	 * the right.
	 */
	private ImageLoadingListener animateFirstListener;
	private ImageLoadingListener animateFirstListener2;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;

	public ChatListAdapter3(Context context, Handler handler,
			List<ChatMessage> chatMessages, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.chatMessages = (ArrayList<ChatMessage>) chatMessages;
		this.context = context;
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		animateFirstListener2 = new AnimateFirstDisplayListener2();
		// The stub image shows during loading, and results are cached in memory and on disk.
		// resetViewBeforeLoading clears a recycled view so it does not briefly show another row's
		// avatar. IN_SAMPLE_INT downsamples by whole powers, and RGB_565 uses two bytes per pixel
		// instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only the reference is replaced, so later changes to the caller's list show through.
	 */
	public void setData(List<ChatMessage> listData) {
		this.chatMessages = (ArrayList<ChatMessage>) listData;
	}

	@Override
	public int getCount() {
		return chatMessages == null ? 0 : chatMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when messages are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage chatMessage = this.chatMessages.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_chatlist, null);
			holder.rl_chatlist_frame = (RelativeLayout) convertView
					.findViewById(R.id.rl_chatlist_frame);
			holder.rl_chatlist_note = (RelativeLayout) convertView.findViewById(R.id.rl_chatlist_note);
			holder.tv_chatlist_date = (TextView) convertView.findViewById(R.id.tv_chatlist_date);
			holder.rl_chatlist_contentleft = (RelativeLayout) convertView
					.findViewById(R.id.rl_chatlist_contentleft);
			holder.iv_chatlist_logoleft = (BlurCircleImageView) convertView
					.findViewById(R.id.iv_chatlist_logoleft);
			holder.tv_chatlist_messageleft = (TextView) convertView
					.findViewById(R.id.tv_chatlist_messageleft);
			holder.rl_chatlist_contentright = (RelativeLayout) convertView
					.findViewById(R.id.rl_chatlist_contentright);
			holder.iv_chatlist_logoright = (BlurCircleImageView) convertView
					.findViewById(R.id.iv_chatlist_logoright);
			holder.tv_chatlist_messageright = (TextView) convertView
					.findViewById(R.id.tv_chatlist_messageright);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getDate must hold a decimal long. A null or non-numeric value makes Long.parseLong throw
		// NumberFormatException, which fails the whole bind.
		String date = PreferencesUtil.getStandardDateDayHour(Long.parseLong(chatMessage.getDate())); 
		
		holder.tv_chatlist_date.setText(date);
		// Each branch sets the visibility of both containers, because a recycled row may have
		// shown the other side before.
		if (chatMessage.getType() == 1) {
			holder.rl_chatlist_contentright.setVisibility(View.VISIBLE);
			holder.rl_chatlist_contentleft.setVisibility(View.GONE);
			loader.displayImage(chatMessage.getAvatarURL(), holder.iv_chatlist_logoright,
					options2, animateFirstListener2);
			holder.tv_chatlist_messageright.setText(chatMessage.getContent());
		}
		if (chatMessage.getType() == -1) {
			holder.rl_chatlist_contentright.setVisibility(View.GONE);
			holder.rl_chatlist_contentleft.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(chatMessage.getAvatarURL())) {
				loader.displayImage("drawable://2130837690",
						holder.iv_chatlist_logoleft, options,
						animateFirstListener);
			} else {
				loader.displayImage(chatMessage.getAvatarURL(), holder.iv_chatlist_logoleft,
						options, animateFirstListener);
			}
			holder.tv_chatlist_messageleft.setText(chatMessage.getContent());
		}
		
		holder.rl_chatlist_frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// Returning false leaves the long click unconsumed, so the event goes on to default
		// handling.
		holder.rl_chatlist_frame.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return false;
			}
		});
		return convertView;
	}

	public static final class ViewHolder {
		public RelativeLayout rl_chatlist_frame;
		public RelativeLayout rl_chatlist_note;
		public TextView tv_chatlist_date;
		public RelativeLayout rl_chatlist_contentleft;
		public BlurCircleImageView iv_chatlist_logoleft;
		public TextView tv_chatlist_messageleft;
		public RelativeLayout rl_chatlist_contentright;
		public BlurCircleImageView iv_chatlist_logoright;
		public TextView tv_chatlist_messageright;
	}

	private void sendMessage(int what, int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/**
	 * The list of shown URIs gains one entry per distinct URI and never shrinks, and contains()
	 * scans it linearly. The synchronized wrapper serializes access from any thread the loader
	 * calls back on.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// Sizing the view when loading starts keeps the stub image at the same 50dp square
			// that the final avatar will use.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// This is checked before the add below. For example, the first completion of URI A
				// fades in over 500 ms and records A. When the row is bound again, A is found and
				// the bitmap is set directly, with no animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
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
	 * Same behaviour as AnimateFirstDisplayListener, but for right-side avatars, and it calls
	 * setBitmap2.
	 */
	public class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap2(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap2(imageView, CommonUtils.getScreenSize()[0], loadedImage);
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
	 * Forces the view to a square whose side is 50dp converted by CommonUtils.dip2px, cropped to
	 * fill the view. The screenWidth argument does not affect the result. The layout params must
	 * be RelativeLayout.LayoutParams, otherwise the cast throws ClassCastException.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context,  50.0f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgParams.height = photoH;
		imgParams.width = photoW;
		imageView.setLayoutParams(imgParams);
	}

	/**
	 * Gives the same fixed 50dp square as the two-argument form, and neither loadedImage nor
	 * screenWidth changes the size.
	 */
	public void setBitmap(ImageView imageView, int screenWidth,
			Bitmap loadedImage) {
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context,  50.0f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgParams.height = photoH;
		imgParams.width = photoW;
		imageView.setLayoutParams(imgParams);
	}
	/**
	 * Sizing used by the right-side listener. It gives the same 50dp square and cropping as
	 * setBitmap.
	 */
	public void setBitmap2(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context,  50.0f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgParams.height = photoH;
		imgParams.width = photoW;
		imageView.setLayoutParams(imgParams);
	}
	
	/**
	 * The completion-time counterpart for right avatars, with the same result whatever bitmap is
	 * passed.
	 */
	public void setBitmap2(ImageView imageView, int screenWidth,
			Bitmap loadedImage) {
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context,  50.0f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgParams.height = photoH;
		imgParams.width = photoW;
		imageView.setLayoutParams(imgParams);
	}
}
