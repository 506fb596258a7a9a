package cn.beldevan.nilai.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Records a voice clip to the path given by setSavePath: a tap starts recording, the next tap (or
 * the 60 second limit) stops it. While recording the listener gets the volume level (0-7) and the
 * seconds so far once a second; at the end it gets the file and its length, a clip shorter than a
 * second counting as cancelled.
 */
public class RecordVolumeButton extends ImageView implements View.OnClickListener {

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String filePath, int audioLength, boolean isCancel);

		void onRecording(int currentVolumeLevel, int timeCount);
	}

	private static final int MAX_SECONDS = 60;
	private static final int LEVELS = 8;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnFinishedRecordListener listener;
	private MediaRecorder recorder;
	private String savePath;
	private int seconds;

	public RecordVolumeButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public RecordVolumeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			startRecord();
		} else {
			stopRecord(false);
		}
	}

	private void startRecord() {
		if (savePath == null) {
			return;
		}
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			release();
			return;
		}
		seconds = 0;
		handler.postDelayed(tick, 1000);
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			seconds++;
			if (listener != null) {
				listener.onRecording(level(), seconds);
			}
			if (seconds >= MAX_SECONDS) {
				stopRecord(false);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private int level() {
		int amplitude = 0;
		try {
			amplitude = recorder.getMaxAmplitude();
		} catch (Exception ignored) {
		}
		return Math.min(LEVELS - 1, amplitude * LEVELS / 32768);
	}

	private void stopRecord(boolean cancel) {
		handler.removeCallbacks(tick);
		try {
			recorder.stop();
		} catch (Exception e) {
			cancel = true;
		}
		release();
		cancel = cancel || seconds < 1;
		if (cancel) {
			deleteRecord();
		}
		if (listener != null) {
			listener.onFinishedRecord(savePath, cancel ? 0 : seconds, cancel);
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** Drops the file of the last take. */
	public void deleteRecord() {
		if (savePath != null) {
			new File(savePath).delete();
		}
	}

	/** Stops a take in progress without keeping it, ready for a new one. */
	public void resetRecord() {
		if (recorder != null) {
			handler.removeCallbacks(tick);
			release();
			deleteRecord();
		}
		seconds = 0;
	}
}
