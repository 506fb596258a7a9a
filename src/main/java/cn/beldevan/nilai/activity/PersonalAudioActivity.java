/*
 * Records, plays back and uploads a short voice clip. onCreate reads an existing clip and its
 * length from the extra_audio extras: with none it shows the record control, otherwise it plays
 * the clip and offers reset. RecordVolumeButton drives the flow through its listener. onRecording
 * updates the level icon, progress ring and seconds, and onFinishedRecord stores the finished file
 * in the static recordedFile and recordedSecond, plays it and picks a fresh random name for the
 * next take. Upload hands the stored file to AudioUploadPresenter, and finishWithResult returns a
 * path and length under the same extra keys. Files live under nilai/files/ on external storage.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.media.AudioPlayer2;
import cn.beldevan.nilai.presenter.AudioUploadPresenter;
import cn.beldevan.nilai.views.PlayVolumeButton;
import cn.beldevan.nilai.views.RecordVolumeButton;
import cn.beldevan.nilai.views.RoundProgressBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PersonalAudioActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "PersonalAudioActivity";

    LinearLayout rootLayout;
    RelativeLayout recordLayout;
    RecordVolumeButton recordButton;
    ImageView recordAnim;
    TextView controlText;
    RelativeLayout playLayout;
    PlayVolumeButton playButton;
    ImageView playAnim;
    RoundProgressBar progressBar;
    LinearLayout contentLayout;
    TextView timeText;
    LinearLayout setLayout;
    ImageView deleteButton;
    ImageView uploadButton;
    ImageView resetButton;
    TextView emptyText;
    ArrayList<Object> pendingItems;
    private AnimationDrawable playDrawable;
    /**
     * Level icons for stages 0 to 7. showRecordingState indexes them directly, so levels must stay
     * in that range, while the play-animation helpers wrap the stage with modulo.
     */
    private static int[] volumeIcons = {
            R.drawable.audio_1,
            R.drawable.audio_2,
            R.drawable.audio_3,
            R.drawable.audio_4,
            R.drawable.audio_5,
            R.drawable.audio_6,
            R.drawable.audio_7,
            R.drawable.audio_8
    };

    private AudioUploadPresenter uploader;
    private String audioPath;
    private int audioSecond;

    /**
     * Seconds shown for the current take, last set by the recording callbacks.
     */
    int recordSecond = 0;
    /**
     * Random file name, not a full path, that the record button writes next; statics are shared by
     * every instance of this activity.
     */
    public static String recordPath = "";

    /**
     * File path and length of the last finished, non-cancelled take; these are what upload sends.
     */
    public static String recordedFile = "";
    public static int recordedSecond = 0;
    /**
     * Cleared when an upload starts so repeated taps send one request; finishWithResult and
     * showUploadError set it back.
     */
    boolean canUpload = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_audio);

        uploader = new AudioUploadPresenter(this);

        Intent intent = getIntent();
        audioPath = intent.getStringExtra("extra_audio");
        // Length of an existing clip in seconds, 0 when absent; the time label shows it as, for
        // example, 12".
        audioSecond = intent.getIntExtra("extra_audio_second", 0);

        // bindViews must come first: initPlayAnimation reads playAnim's background and initState
        // drives all the views.
        bindViews();
        initPlayAnimation();
        initState();
    }

    private void bindViews() {
        rootLayout = (LinearLayout) ViewFinder.find(this, R.id.ll_personalaudio);
        recordLayout = (RelativeLayout) ViewFinder.find(this, R.id.rl_personalaudio_record);
        recordButton = (RecordVolumeButton) ViewFinder.find(this, R.id.recordbtn_personalaudio);
        recordAnim = (ImageView) ViewFinder.find(this, R.id.iv_personalaudio_recordanim);
        controlText = (TextView) ViewFinder.find(this, R.id.tv_personalaudio_control);
        playLayout = (RelativeLayout) ViewFinder.find(this, R.id.rl_personalaudio_play);
        playButton = (PlayVolumeButton) ViewFinder.find(this, R.id.playbtn_personalaudio);
        playAnim = (ImageView) ViewFinder.find(this, R.id.iv_personalaudio_playanim);
        progressBar = (RoundProgressBar) ViewFinder.find(this, R.id.roundpb_personalaudio);
        contentLayout = (LinearLayout) ViewFinder.find(this, R.id.ll_personalaudio_content);
        timeText = (TextView) ViewFinder.find(this, R.id.tv_personalaudio_time);
        setLayout = (LinearLayout) ViewFinder.find(this, R.id.ll_personalaudio_set);
        deleteButton = (ImageView) ViewFinder.find(this, R.id.iv_personalaudio_delete);
        deleteButton.setOnClickListener(this);
        uploadButton = (ImageView) ViewFinder.find(this, R.id.iv_personalaudio_upload);
        uploadButton.setOnClickListener(this);
        resetButton = (ImageView) ViewFinder.find(this, R.id.iv_personalaudio_reset);
        resetButton.setOnClickListener(this);
        emptyText = (TextView) ViewFinder.find(this, R.id.tv_personalaudio_nocontent);
    }

    private void initPlayAnimation() {
        // The layout must give playAnim an AnimationDrawable background, or this cast fails.
        playDrawable = (AnimationDrawable) playAnim.getBackground();
        playDrawable.setOneShot(false); // 一直播放
    }

    private void showPlayAnim(int volumeStage) {
        // Modulo keeps any non-negative stage in range: stage 10 picks index 2, audio_3.
        playAnim.setBackgroundResource(volumeIcons[volumeStage % volumeIcons.length]);
        playAnim.setVisibility(View.VISIBLE);
    }

    private void hidePlayAnim() {
        playAnim.setVisibility(View.GONE);
    }

    private void togglePlayAnim(int volumeStage) {
        // When the animation is stopped it starts and shows the view; when it is running it stops
        // and hides it.
        if (!playDrawable.isRunning()) {
            playAnim.setBackgroundResource(volumeIcons[volumeStage % volumeIcons.length]);
            playDrawable.start();
            playAnim.setVisibility(View.VISIBLE);
        } else {
            playDrawable.stop();
            playAnim.setVisibility(View.GONE);
        }
    }

    private void initState() {
        // The recorder is prepared in both branches so a new take can always replace an existing
        // clip.
        initRecorder();
        if (TextUtils.isEmpty(audioPath)) {
            playLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            controlText.setText("点击\n录音");

            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            // An existing clip goes in as the second, outUrl argument, with no local file name.
            playAudio(null, audioPath);
            recordLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
            controlText.setText("播放");

            contentLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            timeText.setText(audioSecond + "\"");
            setLayout.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void initRecorder() {
        refreshRecordPath();
        recordButton.setOnFinishedRecordListener(new RecordVolumeButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String filePath, int audioLength, boolean isCancel) {
                // A cancelled take keeps the previous file and name, yet the state view still
                // updates with the returned length.
                if (!isCancel) {
                    recordedFile = filePath;
                    recordedSecond = audioLength;

                    // Plays the just-finished file by its name before refreshRecordPath replaces
                    // recordPath; swapping the two calls would play a name not yet recorded.
                    playAudio(recordPath, null);
                    refreshRecordPath();
                }
                showRecordedState(audioLength);
            }

            @Override
            public void onRecording(int currentVolumeLevel, int timeCount) {
                showRecordingState(currentVolumeLevel, timeCount);
            }
        });
    }

    /**
     * 显示录音中的状态
     *
     * @param currentVolumeLevel 当前音量级别
     * @param timeCount          录音时长
     */
    private void showRecordingState(int currentVolumeLevel, int timeCount) {
        recordSecond = timeCount;

        playLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
        controlText.setText("点击\n结束");

        recordAnim.setVisibility(View.VISIBLE);
        recordAnim.setImageResource(volumeIcons[currentVolumeLevel]);
        progressBar.setVisibility(View.VISIBLE);
        // The ring fills over 61 seconds: 30 s gives round(3000/61) = 49 and 61 s gives 100. From
        // 62 s the value (102) is skipped, so the ring stays at 100.
        int progress = Math.round((recordSecond * 100f / 61f));
        if (progress <= 100) {
            progressBar.setProgress(progress);
        }

        contentLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        timeText.setText(recordSecond + "\"");
        setLayout.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
    }

    /**
     * 显示录音完毕的状态
     *
     * @param timeCount 录音时长
     */
    private void showRecordedState(int timeCount) {
        recordSecond = timeCount;

        playLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);

        recordAnim.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // A zero-length take counts as no recording and returns to the empty prompt.
        if (recordSecond == 0) {
            controlText.setText("点击\n录音");

            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            controlText.setText("播放");
            contentLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            timeText.setText(recordSecond + "\"");
            setLayout.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
        }
    }

    private void refreshRecordPath() {
        // Each take gets a new 24-character random name in the audio directory, so earlier files
        // are not overwritten.
        recordPath = generateRandomName();
        String fullPath = getFullPath(recordPath);
        recordButton.setSavePath(fullPath);
    }

    private void playAudio(String fileName, String outUrl) {
        AudioPlayer2 audioPlayer2 = AudioPlayer2.getInstance();
        playButton.setAudioHelper(audioPlayer2);
        // A non-empty name becomes a local path under the audio directory; otherwise only outUrl
        // reaches the play button.
        String audioPath = TextUtils.isEmpty(fileName) ? null : getAudioDir() + fileName;
        playButton.playAudio(audioPath, outUrl);
    }

    /**
     * Returns the last path segment without its extension: "a/b/clip.amr" gives "clip". A non-null
     * url needs a dot after its last slash, and null gives an empty string.
     */
    public String getFileName(String url) {
        String str = "";
        if (url != null) {
            url = url.substring(url.lastIndexOf("/") + 1);
            str = url.substring(0, url.lastIndexOf("."));
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PersonalAudioActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        int i = v.getId();
        if (i == R.id.iv_personalaudio_delete) {
            Logger.info(TAG, "iv_personalaudio_delete||");
            playLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            controlText.setText("点击\n录音");

            recordAnim.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);

            // The record button discards its take, then any playback is paused.
            recordButton.deleteRecord();
            if (playButton.getAudioHelper() != null) {
                Logger.info(TAG, "iv_personalaudio_reset|" + "!= null|");
                playButton.getAudioHelper().pause();
            }
        } else if (i == R.id.iv_personalaudio_upload) {
            if (canUpload) {
                canUpload = false;
                uploader.uploadAudio(recordedFile, recordedSecond);
            }
        } else if (i == R.id.iv_personalaudio_reset) {
            Logger.info(TAG, "iv_personalaudio_reset||");
            if (playButton.getAudioHelper() != null) {
                Logger.info(TAG, "iv_personalaudio_reset|" + "!= null|");
                playButton.getAudioHelper().pause();
            }

            // initRecorder picks a new file name and reinstalls the listener before resetRecord is
            // called on the button.
            initRecorder();

            recordButton.resetRecord();

            resetButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The player set on playButton in playAudio is released before the activity goes away.
        if (playButton.getAudioHelper() != null) {
            Logger.info(TAG, "onDestroy|" + "!= null|");
            playButton.getAudioHelper().release();
        }
        super.onDestroy();
    }

    public void finishWithResult(String audioUid, String audioPath, int audioLength) {
        canUpload = true;
        // The path and length go under the same keys onCreate reads, so reopening with this result
        // shows the returned clip.
        Intent intent = new Intent();
        intent.putExtra("extra_audio", audioPath);
        intent.putExtra("extra_audio_second", audioLength);

        showPlayedState();

        setResult(RESULT_OK, intent);
        finish();
    }

    private void showPlayedState() {
        recordLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);
        controlText.setText("播放");

        recordAnim.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // Shows recordSecond, the length of the last take.
        timeText.setText(recordSecond + "\"");
        setLayout.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
    }

    public void showUploadError() {
        canUpload = true;
        ToastUtils.showShort("上传语音失败！");
    }

    private String getAudioDir() {
        // Both directory helpers create the directory when missing and return the path string
        // unchanged.
        return ensureDir(getRootDir() + "files/");
    }

    private String getRootDir() {
        return ensureDir(Environment.getExternalStorageDirectory().getPath() + "/nilai/");
    }

    private String ensureDir(String file) {
        File f = new File(file);
        if (!f.exists()) {
            f.mkdirs();
        }
        return file;
    }

    private String getFullPath(String path) {
        return getAudioDir() + path;
    }

    private String generateRandomName() {
        StringBuilder sb = new StringBuilder();
        // Builds the pool from three ASCII ranges: 48 to 57 (10 chars), 65 to 89 (25) and 97 to
        // 122 (26), 61 characters in all.
        for (int i = 48; i < 58; i++) {
            sb.append((char) i);
        }
        for (int i = 65; i < 90; i++) {
            sb.append((char) i);
        }
        for (int i = 97; i < 123; i++) {
            sb.append((char) i);
        }

        // 在符号中随机取点
        String randomDomain = sb.toString();
        sb = new StringBuilder();

        // 取24位长的字符串
        for (int i = 0; i < 24; i++) {
            int len = randomDomain.length();
            sb.append(randomDomain.charAt(new Random().nextInt(len)));
        }
        return sb.toString();
    }
}
