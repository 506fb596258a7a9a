package cn.beldevan.nilai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.beldevan.nilai.media.AudioPlayer2;

/**
 * Plays a voice clip through the AudioPlayer2 it is given: playAudio keeps the clip (a local path
 * or, without one, a url) and plays it; a tap pauses it while it plays, otherwise plays it again.
 */
public class PlayVolumeButton extends ImageView implements View.OnClickListener {

	private AudioPlayer2 audioHelper;
	private String path;
	private String url;

	public PlayVolumeButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public PlayVolumeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setAudioHelper(AudioPlayer2 helper) {
		this.audioHelper = helper;
	}

	public AudioPlayer2 getAudioHelper() {
		return audioHelper;
	}

	public void playAudio(String path, String url) {
		this.path = path;
		this.url = url;
		play();
	}

	private void play() {
		if (audioHelper != null && (path != null || url != null)) {
			audioHelper.playAudio(path, url, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (audioHelper != null && audioHelper.isPlaying()) {
			audioHelper.pause();
		} else {
			play();
		}
	}
}
