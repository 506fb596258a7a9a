/*
 * Plays a video full screen from a URI passed as an extra, falling back to a bundled resource.
 * onCreate sets up the VideoView, its MediaController and the player listeners and starts
 * playback. The position is saved in onPause and restored in onResume. System UI is shown while
 * the controller is attached and hidden when it detaches. The progress overlay is hidden once the
 * player is prepared or fails.
 */
package cn.beldevan.nilai.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.beldevan.nilai.R;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

/**
 * 播放视频
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener {
	private static final String TAG = "VideoActivity";
	private VideoView videoView;
	/**
	 * 保存播放位置
	 */
	private int savedPosition = 0;

	public static final String EXTRA_VIDEO_URI = "mVideoUri";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);

		String uriStr = getIntent().getStringExtra(EXTRA_VIDEO_URI);
		if (TextUtils.isEmpty(uriStr)) {
			// A missing or empty extra falls back to an android.resource URI built from this
			// package's name and a fixed resource id.
			uriStr = "android.resource://" + this.getPackageName() + "/2131230720";
		}

		videoView = (VideoView) ViewFinder.findView(this, R.id.video_view);
		videoView.setSystemUiVisibility(View.VISIBLE);
		// The surface is fixed to the screen size that SystemInfo reports.
		videoView.getHolder().setFixedSize(SystemInfo.screenWidth, SystemInfo.screenHeight);
		videoView.setVideoURI(Uri.parse(uriStr));// 设置视频路径
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);

		// 创建MediaController对象
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		// 为MediaController注册显示/隐藏监听
		mediaController.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				videoView.setSystemUiVisibility(View.VISIBLE);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// When the controller goes away, the status bar is hidden and the navigation bar
				// dimmed; showing it again restores normal visibility.
				videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		});

		// onResume runs right after onCreate, seeking to savedPosition (0 on first launch) and
		// calling start again.
		videoView.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 程序恢复，从上次保存的点开始播放
		videoView.seekTo(savedPosition);
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 程序暂停，保存当前的播放进度
		savedPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	public boolean isFitsSystemWindows() {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.debug(TAG, "onCompletion");
		videoView.setSystemUiVisibility(View.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The loading overlay is removed; returning false lets VideoView show its error dialog
		// and then call onCompletion.
		Logger.debug(TAG, "onError what=" + what + " extra=" + extra);
		findViewById(R.id.rl_progress_bar).setVisibility(View.GONE);
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false marks info events as not handled here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		findViewById(R.id.rl_progress_bar).setVisibility(View.GONE);
		videoView.setSystemUiVisibility(View.VISIBLE);
		Logger.debug(TAG, "onPrepared");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
