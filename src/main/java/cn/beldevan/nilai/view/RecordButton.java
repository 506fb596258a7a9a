/*
 * Records audio while the button is held and stops on release. Releasing outside the button, a
 * touch cancel or a recording under one second deletes the file. Otherwise the listener receives
 * the path and the whole seconds recorded. Set the save path before the first touch, or no
 * recording starts.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;

import java.io.File;

/**
 * 按住录音的按钮：按下开始录音到 setSavePath 给出的文件，抬起结束；在按钮外抬起则取消。
 * 不足1秒的录音不发送。录完后以文件路径和秒数回调 RecordEventListener
 */
public class RecordButton extends Button {

	static String TAG = "RecordButton";

	private String savePath;
	private RecordEventListener listener;
	private MediaRecorder recorder;
	/**
	 * The start time comes from elapsedRealtime, which does not jump when the wall clock changes.
	 */
	private long startTime;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setOnFinishedRecordListener(RecordEventListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			setText("松开 结束");
			startRecord();
			return true;
		case MotionEvent.ACTION_UP:
			// The test uses view-local coordinates, so any point outside 0..width by 0..height
			// counts as a cancel.
			boolean inside = event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0
					&& event.getY() <= getHeight();
			finishRecord(!inside);
			setPressed(false);
			setText("按住 说话");
			// performClick keeps click handling and accessibility events working for this
			// touch-driven button.
			performClick();
			return true;
		case MotionEvent.ACTION_CANCEL:
			finishRecord(true);
			setPressed(false);
			setText("按住 说话");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startRecord() {
		// With no path, recorder stays null and the later finishRecord call returns at once.
		if (savePath == null) {
			return;
		}
		new File(savePath).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// The output is AAC audio in an ADTS stream.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.elapsedRealtime();
			if (listener != null) {
				listener.onStartRecord();
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "startRecord|failed|" + e);
			// A failed setup releases the recorder and clears it, so release skips finishRecord
			// and the listener never sees onStartRecord.
			recorder.release();
			recorder = null;
		}
	}

	private void finishRecord(boolean cancel) {
		if (recorder == null) {
			return;
		}
		// The seconds are truncated: 1.9 s gives 1 and 0.8 s gives 0, which counts as too short.
		int secs = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		MediaRecorder stopping = recorder;
		// Clearing the field before stopping means a second finish call for the same gesture
		// returns early.
		recorder = null;
		try {
			stopping.stop();
		} catch (RuntimeException e) {
			// MediaRecorder.stop throws when no valid audio was captured, such as right after
			// start, so the recording is dropped.
			cancel = true;
		}
		stopping.release();
		// The toast appears only for a release that would otherwise have been sent.
		if (!cancel && secs < 1) {
			CommonUtils.showToast(getContext(), "录音时间太短");
			cancel = true;
		}
		if (cancel) {
			// Cancelled and short recordings leave no file at savePath.
			new File(savePath).delete();
		} else if (listener != null) {
			listener.onFinishedRecord(savePath, secs);
		}
	}

	public interface RecordEventListener {
		void onStartRecord();

		void onFinishedRecord(String audioPath, int secs);
	}
}
