/*
 * Set audioHelper and the data from setPath before the first click. A click marks an unread voice
 * as read, chooses between a local file and a URL, and starts the voice animation. It then hands
 * playback to AudioHelper, which calls back at the end to restore the static icon.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.service.AudioHelper;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import java.io.File;

/**
 * 聊天语音的播放按钮：点击播放本地文件(已下载时)或在线地址，播放时显示动画；
 * 未听过的语音点击后隐藏未读标记，并通知页面(690)保存已读状态
 */
public class PlayButton extends ImageView implements View.OnClickListener {

	/**
	 * Tag used for this view's debug log lines.
	 */
	static String TAG = "PlayButton";

	AudioHelper audioHelper;
	boolean leftSide = true;
	/**
	 * path is the downloaded local file and url the online source; only one of them is passed to
	 * AudioHelper.
	 */
	String path;
	String url;
	Handler mainHandler;
	/**
	 * position is sent as arg1 so the handler can find the message in its list.
	 */
	int position;
	ChatMessage chatMessage;
	View unreadView;

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.i_voice_left3);
		setOnClickListener(this);
	}

	public void setLeftSide(boolean leftSide) {
		this.leftSide = leftSide;
		setImageResource(leftSide ? R.drawable.i_voice_left3 : R.drawable.i_voice_right3);
	}

	public void setAudioHelper(AudioHelper audioHelper) {
		this.audioHelper = audioHelper;
	}

	public void setPath(String path, String url, Handler mainHandler, int position, ChatMessage chatMessage,
			View unreadView) {
		this.path = path;
		this.url = url;
		this.mainHandler = mainHandler;
		this.position = position;
		this.chatMessage = chatMessage;
		this.unreadView = unreadView;
		if (unreadView != null) {
			// The unread mark shows only when getAudioUnRead() is 1; a null chatMessage hides it.
			unreadView.setVisibility(chatMessage != null && chatMessage.getAudioUnRead() == 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(TAG, "onClick|path|" + path + "|url|" + url);
		// Without a helper the click does nothing, not even the animation.
		if (audioHelper == null) {
			return;
		}
		if (chatMessage != null && chatMessage.getAudioUnRead() == 1) {
			if (unreadView != null) {
				unreadView.setVisibility(View.GONE);
			}
			// chatMessage itself is not changed here, so later clicks send the message again until
			// the handler's owner updates getAudioUnRead().
			if (mainHandler != null) {
				Message msg = Message.obtain();
				msg.what = Constants.MSG_CHATLIST_UPDATE_UNREAD;
				msg.arg1 = position;
				mainHandler.sendMessage(msg);
			}
		}
		// 本地文件存在时播放本地文件，否则播放在线地址
		String localPath = !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
		// The cast on the next line relies on both animation resources being AnimationDrawable.
		setImageResource(leftSide ? R.drawable.anim_chat_voice_left : R.drawable.anim_chat_voice_right);
		((AnimationDrawable) getDrawable()).start();
		// A null localPath means AudioHelper should play from url.
		audioHelper.playAudio(localPath, url, new Runnable() {
			@Override
			public void run() {
				// post() runs the reset on the view's UI thread, whichever thread the completion
				// callback arrives on. setLeftSide replaces the animation with the static icon.
				post(new Runnable() {
					@Override
					public void run() {
						setLeftSide(leftSide);
					}
				});
			}
		});
	}
}
