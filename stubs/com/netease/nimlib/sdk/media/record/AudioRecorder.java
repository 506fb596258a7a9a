// Stand-in for the NetEase IM (NIM) SDK: records a voice message from the microphone into a file with the
// platform MediaRecorder and reports it through IAudioRecordCallback.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

public class AudioRecorder {
    private static final int DEFAULT_MAX_SECONDS = 120;
    private final Context context;
    private final RecordType recordType;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public AudioRecorder(Context context, RecordType recordType, int maxSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxSeconds = maxSeconds > 0 ? maxSeconds : DEFAULT_MAX_SECONDS;
        this.callback = callback;
    }

    public void startRecord() {
        callback.onRecordReady();
        file = new File(context.getCacheDir(), "audio_" + System.currentTimeMillis() + recordType.getFileSuffix());
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(maxSeconds * 1000);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        callback.onRecordReachedMaxTime(maxSeconds);
                    }
                }
            });
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            callback.onRecordStart(file, recordType);
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            callback.onRecordFail();
        }
    }

    // recorded: keep the recording and report it; false discards it.
    public void completeRecord(boolean recorded) {
        if (recorder == null) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - startTime;
        MediaRecorder stopping = recorder;
        recorder = null;
        try {
            stopping.stop();
        } catch (RuntimeException e) {
            // Stopped right after starting: nothing was recorded.
            stopping.release();
            file.delete();
            callback.onRecordFail();
            return;
        }
        stopping.release();
        if (recorded) {
            callback.onRecordSuccess(file, length, recordType);
        } else {
            file.delete();
            callback.onRecordCancel();
        }
    }
}
