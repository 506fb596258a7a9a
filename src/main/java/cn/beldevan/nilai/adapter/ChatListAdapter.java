/*
 * Feeds a ListView with chat bubbles: each ChatMessage is drawn as incoming (getType -1) or
 * outgoing (getType 1) and as text, image, audio or quick-order content, which gives eight row
 * view types. getView reuses a row or builds one with createViewByType, then fills time, avatar,
 * content and send or unread status. Taps and long presses are not handled here; they are posted
 * to the given Handler as Messages with the row position in arg1. Image loading goes through
 * ImageLoader with two listener classes that size the target view before and after the bitmap
 * arrives. The message list is the only data state; setData swaps it and the caller must refresh
 * the list.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.service.AudioHelper;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PathUtils;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.CircleImageView;
import cn.beldevan.nilai.view.PlayButton;
import cn.beldevan.nilai.view.SelectableRoundedImageView;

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
public final class ChatListAdapter extends BaseAdapter {

	static final String TAG = "ChatListAdapter";

	private LayoutInflater mInflater;

	/**
	 * Held as an ArrayList because the constructor and setData cast the given List, so callers
	 * must pass an ArrayList or the cast throws.
	 */
	private ArrayList<ChatMessage> chatMessages;
	private Context context;
	AudioHelper audioHelper;

	/**
	 * Must equal the number of distinct values getItemViewType can return (0 to 7), or the
	 * ListView would hand back rows of the wrong layout.
	 */
	int msgViewTypes = 8;

	private ImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	private ImageLoadingListener animateFirstListener2;
	/**
	 * Used for message pictures together with animateFirstListener; options2 below is used for
	 * avatars together with animateFirstListener2.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;

	private Handler handler;

	/**
	 * Overwritten on every sendMessage call; it only holds the most recently posted Message.
	 */
	private Message msg;

	/**
	 * The handler receives every click action this adapter produces, so it must be non-null before
	 * any row is tapped.
	 */
	public ChatListAdapter(Context context, Handler handler,
			List<ChatMessage> chatMessages, AudioHelper audioHelper,
			ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.chatMessages = (ArrayList<ChatMessage>) chatMessages;
		this.context = context;

		this.audioHelper = audioHelper;
		this.loader = loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		animateFirstListener2 = new AnimateFirstDisplayListener2();
		// Both option sets show a loading stub, cache in memory and on disk, clear the view before
		// loading, subsample large images and decode as RGB_565 to halve pixel memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the reference; it does not call notifyDataSetChanged, so the list redraws only
	 * when the caller asks it to.
	 */
	public void setData(List<ChatMessage> chatMessages) {
		this.chatMessages = (ArrayList<ChatMessage>) chatMessages;
		LogUtil.i(TAG, "setData|chatMessages|" + chatMessages);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows before data arrives.
		return chatMessages == null ? 0 : chatMessages.size();
	}

	@Override
	public Object getItem(int position) {
		// No null or range check here; the ListView only calls it for positions below getCount.
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across inserts or removals.
		return position;
	}

	/**
	 * Builds a fresh row in two layers: an outer left or right bubble chosen by direction, then an
	 * inner content layout chosen by chat type and inserted into ll_content_chatlist.
	 */
	public View createViewByType(ChatMessage messageItem) {
		View baseView = null;
		// type -1: incoming message, type 1: outgoing message
		if (messageItem.getType() == -1) {
			baseView = mInflater.inflate(R.layout.item_chatlist_left, null);
		}
		if (messageItem.getType() == 1) {
			baseView = mInflater.inflate(R.layout.item_chatlist_right, null);
		}
		// The outer layout must contain ll_content_chatlist as a LinearLayout; the bubble
		// background is set on it.
		LinearLayout contentView = (LinearLayout) baseView
				.findViewById(R.id.ll_content_chatlist);
		// Quick-order messages (chat type 4) get a separate bubble background on each side.
		if (messageItem.getType() == -1) {
			if (messageItem.getChatType() == 4)
				contentView
						.setBackgroundResource(R.drawable.bg_left2_chatlist_message);
			else
				contentView
						.setBackgroundResource(R.drawable.bg_left_chatlist_message);
		}
		if (messageItem.getType() == 1) {
			if (messageItem.getChatType() == 4)
				contentView
						.setBackgroundResource(R.drawable.bg_right2_chatlist_message);
			else
				contentView
						.setBackgroundResource(R.drawable.bg_right_chatlist_message);
		}

		int contentViewId = 0;
		int type = messageItem.getChatType();
		// chat types: 0/1 text, 2 image, 3 audio, 4 quick order
		switch (type) {
		case 2:
			contentViewId = R.layout.item_chatlist_image;
			break;
		case 0:
		case 1:
			contentViewId = R.layout.item_chatlist_text;
			break;
		case 3:
			contentViewId = R.layout.item_chatlist_audio;
			break;
		case 4:
			contentViewId = R.layout.item_chatlist_quick;
			break;
		// Unknown chat types fail fast here, matching getItemViewType, which throws for the same
		// values.
		default:
			throw new IllegalStateException();
		}
		contentView.removeAllViews();
		// Inflated with no parent, so layout parameters come from the LinearLayout it is added to
		// below.
		View content = mInflater.inflate(contentViewId, null, false);
		boolean isComeMsg = true;
		switch (messageItem.getType()) {
		case -1:
			isComeMsg = true;
			break;
		case 1:
			isComeMsg = false;
			break;
		}
		// Only the content-specific part that depends on direction is set here; everything that
		// varies per message is filled in getView.
		if (type == 3) {

			PlayButton btn = (PlayButton) content
					.findViewById(R.id.playbtn_audio_chatlist);
			btn.setLeftSide(isComeMsg);
		} else if (type == 0 || type == 1) {
			TextView textView = (TextView) content
					.findViewById(R.id.tv_content_text_chatlist);
			// Text is black on incoming bubbles and white on outgoing ones; because recycled rows
			// keep the same view type, this color never has to be reset in getView.
			if (isComeMsg)
				textView.setTextColor(Color.BLACK);
			else
				textView.setTextColor(Color.WHITE);
		}
		contentView.addView(content);
		return baseView;
	}

	@Override
	public int getViewTypeCount() {
		return msgViewTypes;
	}

	/**
	 * Maps (direction, chat type) to a slot: text gives 0 or 1, image 2 or 3, audio 4 or 5, quick
	 * order 6 or 7, with the even value for incoming. Example: an outgoing audio message (type 1,
	 * chat type 3) returns 5.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMessage messageItem = chatMessages.get(position);
		// Any type other than 1 is treated as incoming here.
		boolean isComeMsg = true;
		switch (messageItem.getType()) {
		case -1:
			isComeMsg = true;
			break;
		case 1:
			isComeMsg = false;
			break;
		}
		switch (messageItem.getChatType()) {
		case 0:
		case 1:
			return isComeMsg ? 0 : 1;
		case 2:
			return isComeMsg ? 2 : 3;
		case 3:
			return isComeMsg ? 4 : 5;
		case 4:
			return isComeMsg ? 6 : 7;
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Fills a row for one message; listeners are set again on every call because a recycled row
	 * still holds the previous message's listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChatMessage chatMessage = chatMessages.get(position);
		LogUtil.i(TAG, "getView|chatMessage|" + chatMessage);
		// A recycled row always has the layout for the same view type, so a new one is built only
		// when none is offered.
		if (convertView == null) {
			convertView = createViewByType(chatMessage);
		}

		// All possible child views are looked up for every row; only those belonging to the
		// current chat type are used below.
		TextView tv_time_chatlist = ViewHolder.findViewById(convertView,
				R.id.tv_time_chatlist);
		View ll_content_chatlist = ViewHolder.findViewById(convertView,
				R.id.ll_content_chatlist);
		TextView tv_name_chatlist = ViewHolder.findViewById(convertView,
				R.id.tv_name_chatlist);
		CircleImageView iv_avatar_chatlist = ViewHolder.findViewById(
				convertView, R.id.iv_avatar_chatlist);
		RelativeLayout rl_content_image_chatlist = ViewHolder.findViewById(
				convertView, R.id.rl_content_image_chatlist);
		SelectableRoundedImageView iv_content_image_chatlist = ViewHolder
				.findViewById(convertView, R.id.iv_content_image_chatlist);
		TextView tv_content_text_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_content_text_chatlist);
		ImageView iv_unread_audio_chatlist = ViewHolder.findViewById(
				convertView, R.id.iv_unread_audio_chatlist);
		PlayButton playbtn_audio_chatlist = ViewHolder.findViewById(
				convertView, R.id.playbtn_audio_chatlist);
		RelativeLayout rl_content_audio_chatlist = ViewHolder.findViewById(
				convertView, R.id.rl_content_audio_chatlist);
		TextView tv_duration_audioleft_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_duration_audioleft_chatlist);
		TextView tv_duration_audiorgiht_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_duration_audiorgiht_chatlist);
		LinearLayout ll_content_quick_chatlist = ViewHolder.findViewById(
				convertView, R.id.ll_content_quick_chatlist);
		TextView tv_ordertitle_quick_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_ordertitle_quick_chatlist);
		TextView tv_orderprice_quick_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_orderprice_quick_chatlist);
		TextView tv_orderpricetype_quick_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_orderpricetype_quick_chatlist);
		TextView tv_orderfirstprice_quick_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_orderfirstprice_quick_chatlist);
		TextView tv_orderstatus_quick_chatlist = ViewHolder.findViewById(
				convertView, R.id.tv_orderstatus_quick_chatlist);
		View iv_status_failed_chatlist = ViewHolder.findViewById(convertView,
				R.id.iv_status_failed_chatlist);
		View tv_status_succeed_chatlist = ViewHolder.findViewById(convertView,
				R.id.tv_status_succeed_chatlist);
		View pb_status_send_chatlist = ViewHolder.findViewById(convertView,
				R.id.pb_status_send_chatlist);

		int messageType = 0;

		// getDate must hold a decimal number of milliseconds; Long.parseLong throws otherwise.
		String date = PreferencesUtil.getStandardDateDayHour(Long
				.parseLong(chatMessage.getDate()));
		tv_time_chatlist.setVisibility(View.VISIBLE);
		tv_time_chatlist.setText(date);

		// Same direction rule as getItemViewType: only type 1 counts as outgoing.
		boolean isGemsg = true;
		switch (chatMessage.getType()) {
		case -1:
			isGemsg = true;
			break;
		case 1:
			isGemsg = false;
			break;
		}

		switch (messageType) {
		case -1:
			tv_name_chatlist.setVisibility(View.VISIBLE);
			tv_name_chatlist.setText(chatMessage.getChatName());
			break;
		case 1:
			tv_name_chatlist.setVisibility(View.VISIBLE);
			tv_name_chatlist.setText(chatMessage.getChatName());
			break;
		default:
			break;
		}

		// An empty or null avatar URL loads a bundled drawable through the loader instead, so the
		// avatar view still goes through the same listener sizing.
		if (TextUtils.isEmpty(chatMessage.getAvatarURL())) {
			// default avatar drawable
			loader.displayImage("drawable://2130837829",
					iv_avatar_chatlist, options2, animateFirstListener2);

		} else {
			loader.displayImage(chatMessage.getAvatarURL(), iv_avatar_chatlist,
					options2, animateFirstListener2);

		}
		LogUtil.i(TAG, "|chatMessage.getAvatarURL()|"
				+ chatMessage.getAvatarURL() + "|chatMessage.getType()|"
				+ chatMessage.getType());
		// Final copy of the position for use inside the anonymous listeners.
		final int position1 = position;
		switch (chatMessage.getChatType()) {
		case 0:
		case 1:
			int srcPaddingBottom = tv_content_text_chatlist.getPaddingBottom();
			int srcPaddingTop = tv_content_text_chatlist.getPaddingTop();
			int paddingLeft, paddingRight;
			if (isGemsg) {
				paddingLeft = CommonUtils.dip2px(context, 18);
				paddingRight = CommonUtils.dip2px(context, 14);
			} else {
				paddingLeft = CommonUtils.dip2px(context, 14);
				paddingRight = CommonUtils.dip2px(context, 18);
			}
			tv_content_text_chatlist.setText(chatMessage.getContent());
			// Asks the bubble to re-measure, since new text can change its size in a recycled row.
			ll_content_chatlist.requestLayout();
			break;
		case 2:
			// The image frame gets 4dp padding, widened to 10dp on the side facing the avatar:
			// left for incoming, right for outgoing.
			int paddingImageBottom = CommonUtils.dip2px(context, 4);
			int paddingImageTop = CommonUtils.dip2px(context, 4);
			int paddingImageRight = CommonUtils.dip2px(context, 4);
			int paddingImageLeft = CommonUtils.dip2px(context, 4);
			int paddingImageRight2, paddingImageLeft2;
			if (isGemsg) {
				paddingImageRight2 = CommonUtils.dip2px(context, 4);
				paddingImageLeft2 = CommonUtils.dip2px(context, 10);
			} else {
				paddingImageRight2 = CommonUtils.dip2px(context, 10);
				paddingImageLeft2 = CommonUtils.dip2px(context, 4);
			}
			rl_content_image_chatlist.setPadding(paddingImageLeft2,
					paddingImageTop, paddingImageRight2, paddingImageBottom);

			// A null or empty image URL shows a bundled placeholder drawable; the empty check
			// comes first because "".equals(null) is false.
			if ("".equals(chatMessage.getImageURL())
					|| chatMessage.getImageURL() == null) {

				// placeholder picture drawable
				loader.displayImage("drawable://2130837958",
						iv_content_image_chatlist, options, animateFirstListener);
			} else {
				loader.displayImage(chatMessage.getImageURL(),
						iv_content_image_chatlist, options, animateFirstListener);

			}
			// Tapping the picture posts MSG_CHATLIST_SHOW_PICTURE with the row position.
			iv_content_image_chatlist.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.i(TAG, "iv_content_image_chatlist|onClick"
							+ "|position|" + position);
					// open the image viewer
					sendMessage(Constants.MSG_CHATLIST_SHOW_PICTURE, position1);
				}
			});
			break;
		case 3:
			playbtn_audio_chatlist.setLeftSide(isGemsg);
			playbtn_audio_chatlist.setAudioHelper(audioHelper);
			String path;
			// With no audio id there is no local file path, so the button gets null and only the
			// remote audio URL.
			if (TextUtils.isEmpty(chatMessage.getAudioId()))
				path = null;
			else
				path = PathUtils.getChatFileDir() + chatMessage.getAudioId();
			playbtn_audio_chatlist.setPath(path, chatMessage.getAudioURL(),
					handler, position, chatMessage, iv_unread_audio_chatlist);
			int paddingAudioBottom = rl_content_audio_chatlist
					.getPaddingBottom();
			int paddingAudioTop = rl_content_audio_chatlist.getPaddingTop();
			int paddingAudioRight = rl_content_audio_chatlist.getPaddingRight();
			int paddingAudioLeft = rl_content_audio_chatlist.getPaddingLeft();
			int paddingAudioRight2, paddingAudioLeft2;
			// The bubble grows with length by padding the side away from the avatar by 10 + 2 ×
			// seconds dp. Example: a 5 s incoming clip gets 20dp of right padding; outgoing clips
			// pad the left instead.
			if (isGemsg) {
				paddingAudioRight2 = CommonUtils.dip2px(context, 10 + 2
						* chatMessage.getAudioSecond());
				paddingAudioLeft2 = rl_content_audio_chatlist.getPaddingLeft();
			} else {
				paddingAudioRight2 = rl_content_audio_chatlist
						.getPaddingRight();
				paddingAudioLeft2 = CommonUtils.dip2px(context, 10 + 2
						* chatMessage.getAudioSecond());
			}
			// Caps the padding at 248dp, which 10 + 2 × seconds reaches at 119 seconds, so longer
			// clips stop widening the bubble.
			if (paddingAudioLeft2 >= CommonUtils.dip2px(context, 248))
				paddingAudioLeft2 = CommonUtils.dip2px(context, 248);
			if (paddingAudioRight2 >= CommonUtils.dip2px(context, 248))
				paddingAudioRight2 = CommonUtils.dip2px(context, 248);
			rl_content_audio_chatlist.setPadding(paddingAudioLeft2,
					paddingAudioTop, paddingAudioRight2, paddingAudioBottom);
			// The duration label sits on the side away from the avatar: the left label for
			// outgoing messages, the right one for incoming. The other label is hidden, so
			// recycled rows do not show both.
			if (!isGemsg) {
				tv_duration_audioleft_chatlist
						.setText(chatMessage.getAudioSecond() + "\"");
				tv_duration_audioleft_chatlist.setVisibility(View.VISIBLE);
				tv_duration_audiorgiht_chatlist.setVisibility(View.GONE);
			} else {
				tv_duration_audiorgiht_chatlist
						.setText(chatMessage.getAudioSecond() + "\"");
				tv_duration_audioleft_chatlist.setVisibility(View.GONE);
				tv_duration_audiorgiht_chatlist.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			tv_ordertitle_quick_chatlist.setText(chatMessage.getOrderTitle());
			// Price type 1 shows only the order price; type 2 shows getOrderFirstPrice as the main
			// price and the full price on the secondary line; any other value clears the type
			// label and hides the secondary line.
			if (chatMessage.getOrderPriceType() == 1) {
				tv_orderfirstprice_quick_chatlist.setVisibility(View.GONE);
				tv_orderpricetype_quick_chatlist.setText("全款");
				tv_orderprice_quick_chatlist.setText(chatMessage.getOrderPrice());
			} else if (chatMessage.getOrderPriceType() == 2) {
				tv_orderfirstprice_quick_chatlist.setVisibility(View.VISIBLE);
				tv_orderpricetype_quick_chatlist.setText("订金");
				tv_orderprice_quick_chatlist.setText(chatMessage.getOrderFirstPrice());
				tv_orderfirstprice_quick_chatlist
						.setText("全款 ￥" + chatMessage.getOrderPrice());
			} else {
				tv_orderfirstprice_quick_chatlist.setVisibility(View.GONE);
				tv_orderpricetype_quick_chatlist.setText("");
				tv_orderprice_quick_chatlist.setText(chatMessage.getOrderPrice());
			}

			
			tv_orderstatus_quick_chatlist.setText(chatMessage.getOrderStatus());

			// Tapping the quick-order card posts MSG_CHATLIST_2_QUICKDETAIL with the row position.
			ll_content_quick_chatlist.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.i(TAG, "MSG_CHATLIST_2_QUICKDETAIL|position|"
							+ position);
					// open the quick order detail
					sendMessage(Constants.MSG_CHATLIST_2_QUICKDETAIL, position);
				}
			});
			break;
		}

		// For outgoing rows every status view is hidden first, so a recycled row never keeps an
		// earlier message's indicator; the switch below then shows at most one.
		if (!isGemsg) {
			pb_status_send_chatlist.setVisibility(View.GONE);
			iv_status_failed_chatlist.setVisibility(View.GONE);
			tv_status_succeed_chatlist.setVisibility(View.GONE);
			// The failed icon is only visible for send status 3; tapping it posts
			// MSG_CHATLIST_MESSAGE_RESEND with the position.
			iv_status_failed_chatlist.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// resend the failed message
					sendMessage(Constants.MSG_CHATLIST_MESSAGE_RESEND, position1);
				}
			});
			// send status: 0 sending, 3 failed, 1 sent
			switch (chatMessage.getSendStatus()) {
			// Status values other than 0 and 3 leave every indicator hidden.
			case 0:
				pb_status_send_chatlist.setVisibility(View.VISIBLE);
				break;
			case 3:
				pb_status_send_chatlist.setVisibility(View.GONE);
				iv_status_failed_chatlist.setVisibility(View.VISIBLE);
				break;
			case 1:
				pb_status_send_chatlist.setVisibility(View.GONE);
				break;
			}
		} else {

			// Incoming audio shows the unread marker only when getAudioUnRead is 1.
			if (chatMessage.getChatType() == 3) {
				if (chatMessage.getAudioUnRead() == 1)
					iv_unread_audio_chatlist.setVisibility(View.VISIBLE);
				else
					iv_unread_audio_chatlist.setVisibility(View.GONE);
			}
		}

		// Tapping the avatar posts MSG_CHATLIST_2_PERSONAL with the position, for either
		// direction.
		iv_avatar_chatlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show the sender's info
				sendMessage(Constants.MSG_CHATLIST_2_PERSONAL, position);
			}
		});

		// Long-press is set on the whole bubble, but copying happens only for chat type 1; type 0
		// text and all other types do nothing.
		ll_content_chatlist.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (chatMessage.getChatType() == 1) {

					// Uses the older android.text.ClipboardManager, whose setText puts plain text
					// on the clipboard.
					ClipboardManager cmd = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmd.setText(chatMessage.getContent());

					CommonUtils.showToast(context, "复制成功！");
				}
				// Returning false leaves the long press unconsumed, so other handling of it can
				// still run.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Listener for message pictures: it gives the view a square placeholder size when loading
	 * starts and reshapes it to the bitmap's proportions when loading ends.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already shown by this listener instance; they are kept for its whole life, so only
		 * the first display of each URI fades in.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * Assumes the target view is a SelectableRoundedImageView, which holds for the picture
		 * view this listener is passed with.
		 */
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			SelectableRoundedImageView iv = (SelectableRoundedImageView) view;
			setBitmap(iv, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the placeholder size from onLoadingStarted in place.
			if (loadedImage != null) {
				SelectableRoundedImageView imageView = (SelectableRoundedImageView) view;
				// Checked before the bitmap is sized and shown, so the first load of a URI fades
				// in and later loads, for example after scrolling back, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);

				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}else
					imageView.setImageBitmap(loadedImage);
			}
		}
	}

	/**
	 * Avatar counterpart of the picture listener; it keeps the view at a fixed 40dp square both
	 * before and after loading, and fades in only the first display of each URI.
	 */
	public class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView iv = (ImageView) view;
			setBitmap2(iv, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap2(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);

				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else
					imageView.setImageBitmap(loadedImage);
			}
		}
	}

	/**
	 * Square placeholder size while a picture loads. Width is half of the first value from
	 * CommonUtils.getScreenSize() minus 50dp: if that value is 1080 and 50dp is 150px, the side is
	 * 390px.
	 */
	public void setBitmap(SelectableRoundedImageView iv, int screenWidth) {
		// The picture view's parent must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams pam = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();

		int dis = CommonUtils.dip2px(context, 50);
		int photoW = CommonUtils.getScreenSize()[0] / 2 - dis;
		int photoH = photoW;

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pam.height = photoH;
		pam.width = photoW;
		iv.setLayoutParams(pam);
		iv.setCornerRadiusesDP(16, 16, 16, 16);
	}

	/**
	 * Keeps the loading width but takes the height from CommonUtils.getViewHeight using the
	 * bitmap's own width and height, so the final bubble follows the picture's proportions.
	 */
	public void setBitmap(SelectableRoundedImageView iv, int screenWidth,
			Bitmap loadedImage) {
		RelativeLayout.LayoutParams pam = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();

		int dis = CommonUtils.dip2px(context, 50);
		int photoW = CommonUtils.getScreenSize()[0] / 2 - dis;
		// loadedImage must be non-null; the listener checks this before calling.
		int photoH = CommonUtils.getViewHeight(photoW, loadedImage.getWidth(),
				loadedImage.getHeight());

		LogUtil.i(TAG, "setBitmap|photoW|" + photoW + "|photoH|" + photoH);

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pam.height = photoH;

		pam.width = photoW;
		iv.setLayoutParams(pam);
		iv.setCornerRadiusesDP(16, 16, 16, 16);
	}

	/**
	 * Avatar size is a fixed 40dp square whatever the screen width, applied again after loading in
	 * the overload below.
	 */
	public void setBitmap2(ImageView iv, int screenWidth) {
		RelativeLayout.LayoutParams pam = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();

		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 40);
		int photoH = photoW;

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pam.height = photoH;
		pam.width = photoW;
		iv.setLayoutParams(pam);
	}

	public void setBitmap2(ImageView iv, int screenWidth, Bitmap loadedImage) {
		RelativeLayout.LayoutParams pam = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();

		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 40);
		int photoH = photoW;

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pam.height = photoH;

		pam.width = photoW;
		iv.setLayoutParams(pam);
	}

	/**
	 * Posts one action to the handler, with what set to the action code and arg1 set to the row
	 * position.
	 */
	private void sendMessage(int action, int arg1) {
		// Message.obtain takes a Message from the shared pool instead of allocating a new one each
		// time.
		msg = Message.obtain();
		msg.what = action;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

}
