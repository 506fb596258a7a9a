/*
 * An image view that, when tapped, asks the audio player set through setAudioHelper to play the
 * clip given by setPath.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.beldevan.nilai.media.AudioPlayer2;
import cn.beldevan.nilai.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PlayVolumeButton extends ImageView implements View.OnClickListener {

	Timer timer;
	TimerTask task;
	int duration = 0;
	AudioPlayer2 audioHelper;

	public void setAudioHelper(AudioPlayer2 helper) {
		this.audioHelper = helper;
	}

	public AudioPlayer2 getAudioHelper() {
		return audioHelper;
	}

	String path;
	String url;

	/**
	 * Call this before any tap, because onClick passes this path and url to the player; the
	 * handler is kept for sendMessage.
	 */
	public void setPath(String path, String url, Handler mainHandler) {
		this.path = path;
		this.url = url;
		this.mainHandler = mainHandler;
	}

	static String TAG = "PlayVolumeButton";
	static String TAGTIME = "RecordVolumeButtonTime";
	Context ctx;

	public PlayVolumeButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		this.setOnClickListener(this);
	}

	private Message msg;
	private Handler mainHandler;

	/**
	 * Wraps the id and duration in a Message taken from Android's pool and posts it to the handler
	 * given to setPath, so setPath must run first.
	 */
	private void sendMessage(int msgID, int duration) {
		msg = Message.obtain();
		msg.what = msgID;
		msg.arg1 = duration;
		mainHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(TAG, "onClick|");
		// A tap before setAudioHelper stops here with a NullPointerException instead of playing.
		if (audioHelper == null)
			throw new NullPointerException();
		// The runnable passed here only writes a log line.
		audioHelper.playAudio(path, this.url, new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "onClick|finishAudio");
			}
		});
	}
}
