/*
 * Android service that plays an audio clip taken from the application object, either from a cached
 * file or while that file is still downloading. If the clip's id matches Constants.audioId, the
 * request only toggles pause and resume. A cached file that is not empty is played whole.
 * Otherwise DownLoadTask runs loadAudio on a worker thread, which writes chunks to
 * downloadingMedia.dat and posts to servicehandler after each one. The handler starts playback
 * once enough bytes arrive, and near the end of what the player holds it copies the growing file
 * into a new playingMedia<n>.dat and reopens at the same position. State is shared through static
 * fields and Constants: audioId marks the selected clip ("-1" for none), isCancelAsyncTask ends
 * the download loop, and each report to refreshHandler carries arg1 for playing and arg2 for
 * loading.
 */
package cn.beldevan.nilai.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.utils.CacheUtils;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class AudioService0619 extends Service {
	private static final String TAG = "AudioService";
	private static final String TAGB = "AudioServiceB";
	private static final String TAGDATA = "AudioServiceData";
	private Context context;

	public File realFile;
	public File file;

	public String urltoplay;// 播放的url
	public static String currentAudioId = "";// 播放的音频的ID
	public static String realFileAbsolutePath = "";// 播放的文件的绝对路径
	public long audioLength;
	public File cacheDir = null;

	public static Handler refreshHandler;// 成功播放、关闭音乐时 发送handler刷新UI
	public static int refreshmsgId;// 成功播放、关闭音乐时 发送的handlerId

	private MediaPlayer mMediaPlayer;
	/**
	 * Last Message built by the two-argument sendMessage; inside handleMessage the handler's own
	 * msg parameter shadows it.
	 */
	private Message msg;

	private DownLoadTask task;
	/**
	 * Set when a snapshot player reaches its end while the download task is still running, so the
	 * next transferBlockAndPlay starts playback even though the player was not playing.
	 */
	private boolean waitingForBlock;

	/**
	 * Must be called before any playback or download, since every state report goes through
	 * refreshHandler.
	 */
	public static void setHandler(Handler handler, int id) {
		AudioService0619.refreshHandler = handler;
		AudioService0619.refreshmsgId = id;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		Log.i(TAG, "onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The clip is read again on every start, so each start request makes a fresh play, toggle
		// or download decision.
		MyApplication myApplication = ((MyApplication) getApplication());
		audiotoplay = myApplication.audiotoplay;
		cacheDir = CacheUtils.getUserCache(context);
		loadAndplay();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The stop request is queued on servicehandler, so the player is stopped and released
		// after onDestroy returns; the flag set next ends a running download at its next chunk.
		servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_STOP);
		Constants.isCancelAsyncTask = true;
		Constants.audioId = "-1";
	}

	/**
	 * 下载并播放音频
	 */
	private void loadAndplay() {
		Log.i(TAG, "loadAndplay");
		if (audiotoplay != null) {
			urltoplay = audiotoplay.getUrl();
			currentAudioId = audiotoplay.getAudioId();
		}
		if (TextUtils.isEmpty(urltoplay)) {
			return;
		} else {
			String filename = urltoplay.substring(urltoplay.lastIndexOf("/"));
			realFile = new File(CacheUtils.getUserCache(context), filename);// 这是存储路径在本地的file
			if (realFile.exists() && realFile.length() > 0) {// 文件存在不是空文件，默认想播就可以播放
				Constants.isCancelAsyncTask = true;// a download still running stops at its next chunk
				realFileAbsolutePath = realFile.getAbsolutePath();
				// A matching id means this clip is already selected, so the request toggles the
				// existing player instead of restarting it.
				if (audiotoplay.getAudioId().equals(Constants.audioId)) {// 已选模式
					servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_PAUSE_RESUME);// 已选状态下，直接显示已经在播放状态或者已经停止状态
				} else {
					servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_PLAY);
				}

			} else {
				if (!CommonUtils.hasNetwork(this)) {
					CommonUtils.showToast(context, "获取数据失败，请检查网络");
				} else {
					// 开始下载存到本地一个路径mMediaPlayer开始播放
					if (audiotoplay.getAudioId().equals(Constants.audioId)) {
						servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_PAUSE_RESUME);
					} else {
						// A new task is made for each request; its onPreExecute stops the current
						// player before the download begins.
						task = new DownLoadTask();
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * 下载文件（在子线程中调用）
	 * 
	 * @param urlpath
	 *            下载路径
	 */
	public static void loadAudio(String urlpath, final File cacheDir,
			Handler serviceHandler, Message msg) {
		FileOutputStream outBlock = null;
		InputStream in = null;// 输入读取流
		File realFile = null;
		File loadingBlockFile = null;
		HttpURLConnection conn = null;

		// 显示正等待播放状态
		Constants.audioId = currentAudioId;
		// Reports a loading state (arg1 0, arg2 1) before the connection opens, using the id set
		// by loadAndplay.
		sendMessage(refreshmsgId, false, true, null, msg);
		try {
			URL url = new URL(urlpath);
			realFile = new File(cacheDir, urlpath.substring(urlpath.lastIndexOf("/")));// 这是存储路径在本地的file
			loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			// Only status 200 counts as success; any other status, redirects included, takes the
			// failure branch.
			if (code == 200) {
				// 成功
				outBlock = new FileOutputStream(loadingBlockFile);
				in = conn.getInputStream();
				byte[] buffer = new byte[16384];
				int len = 0;
				int totalBytesRead = 0;
				while ((len = in.read(buffer)) != -1) {
					// The flag is checked once per chunk, so a cancel takes effect only after the
					// next read returns.
					if (Constants.isCancelAsyncTask == true) {
						outBlock.close();
						in.close();
						realFile.delete();
						return;
					} else {
						outBlock.write(buffer, 0, len);
						totalBytesRead += len;
						// Kilobytes here are thousands of bytes, e.g. 8 full 16384-byte reads give
						// 131072 / 1000 = 131.
						totalKbRead = totalBytesRead / 1000;
						// 每块播放
						serviceHandler.sendEmptyMessage(Constants.MSG_CHECKBLOCK_OR_TRANSFERBLOCK);
					}
				}
				outBlock.close();
				in.close();
				// The finished download is kept under the cache name; case 644 copies it into a
				// fresh playing file.
				moveFile(loadingBlockFile, realFile);
				// Posted after the copy so the handler's last swap sees the complete data.
				serviceHandler.sendEmptyMessage(Constants.MSG_TRANSFERBLOCK_FINAL);
			} else {
				// 失败
				realFile.delete();
				realFile = null;
				loadingBlockFile.delete();
				loadingBlockFile = null;
				// Clears the selected id and reports neither playing nor loading.
				Constants.audioId = "-1";
				sendMessage(refreshmsgId, false, false, null, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (outBlock != null) {
					outBlock.close();
				}
			} catch (IOException ioe) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Either file may still be null if the exception came before it was created.
			if (realFile != null) {
				realFile.delete();
			}
			if (loadingBlockFile != null) {
				loadingBlockFile.delete();
			}
			Constants.audioId = "-1";
			sendMessage(refreshmsgId, false, false, null, msg);
		}
	}

	/**
	 * 第一次开始播放
	 */
	public void firstPlay(File cacheDir, Message msg) {
		File bufferedFile;
		File loadingBlockFile;
		try {
			// A first player starts from a fresh snapshot, so any earlier wait for a block is
			// dropped.
			waitingForBlock = false;
			// The counter is advanced here so transferBlockAndPlay later finds this file as
			// counter - 1.
			bufferedFile = new File(cacheDir, "playingMedia" + (counter++)
					+ ".dat");
			loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");
			moveFile(loadingBlockFile, bufferedFile);
			createMediaPlayer(bufferedFile);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.start();
			sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false,
					mMediaPlayer, msg);
		} catch (IOException e) {
			e.printStackTrace();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			sendMessage(refreshmsgId, false, false, null, msg);
		}
	}

	/**
	 * Static index naming the playingMedia<n>.dat snapshots; firstPlay and transferBlockAndPlay
	 * advance it.
	 */
	public static int counter = 0;
	/**
	 * Written on the download thread and read by servicehandler to decide when the first snapshot
	 * is played.
	 */
	public static int totalKbRead = 0;

	private final Handler servicehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Plays a complete cached file: any existing player is stopped and released first, and
			// prepare() runs synchronously on the handler's thread.
			case Constants.MSG_AUDIO_PLAY:
				try {
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					Constants.audioId = currentAudioId;
					// 开始播放
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(realFileAbsolutePath);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false,
							mMediaPlayer, msg);
					// The listener is attached after start; on completion it reports the final
					// state, releases the player, raises the cancel flag and clears the selected
					// id.
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									sendMessage(refreshmsgId,
											mMediaPlayer.isPlaying(), false,
											mMediaPlayer, msg);
									mMediaPlayer.release();
									mMediaPlayer = null;
									Constants.isCancelAsyncTask = true;
									Constants.audioId = "-1";
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					Constants.audioId = "-1";
					AudioService0619.sendMessage(refreshmsgId, false, false, null, msg);
				}
				break;
			// With no player there is nothing to toggle and no report is sent.
			case Constants.MSG_AUDIO_PAUSE_RESUME:
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					} else {
						mMediaPlayer.start();
					}
					sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false,
							mMediaPlayer, msg);
				}
				break;
			// isPlaying is read after stop(), so the report carries arg1 = 0.
			case Constants.MSG_AUDIO_STOP:
				// 用于服务在结束前调用，
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false,
							mMediaPlayer, msg);
					mMediaPlayer.release();
					mMediaPlayer = null;
				} else {
					sendMessage(refreshmsgId, false, false, mMediaPlayer, msg);
				}
				break;
			case Constants.MSG_CHECKBLOCK_OR_TRANSFERBLOCK:
				// 第二次之前不发送
				if (mMediaPlayer == null) {
					// The threshold is 120, so with full 16384-byte reads the 7th chunk (114) is
					// too few and the 8th (131) starts the first snapshot.
					if (totalKbRead >= INTIAL_KB_BUFFER) {
						try {
							firstPlay(cacheDir, msg);
						} catch (Exception e) {
						}
					}
				} else {
					// Later chunks trigger a new snapshot only when at most 1000 ms of the current
					// one remain; otherwise they just accumulate in the download file.
					if (mMediaPlayer.getDuration()
							- mMediaPlayer.getCurrentPosition() <= 1000) {// 播最后一块
						transferBlockAndPlay(cacheDir);
					}
				}
				break;
			case Constants.MSG_TRANSFERBLOCK_FINAL:
				// Swap made after the download completes, taking the whole file whatever the play
				// position.
				transferBlockAndPlay(cacheDir);
				break;
			// Playback limit: when the position in whole seconds equals Constants.limitTime, the
			// player is paused and the timers are cancelled.
			case 620:
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					int postion = mMediaPlayer.getCurrentPosition() / 1000;
					if (postion == Constants.limitTime) {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
						}
						timerTask.cancel();
						timerTask = null;
						timer.cancel();
						timer = null;
						// Unless Constants.isShared is set, playback moves back one second and the
						// share-dialog message is sent; otherwise it stays paused at the limit.
						if (!Constants.isShared) {
							mMediaPlayer.seekTo(mMediaPlayer
									.getCurrentPosition() - 1000);
							sendMessage(Constants.MSG_AUDIOLIMIT_SHOW_SHAREDAILOG,
									mMediaPlayer.isPlaying(), false,
									mMediaPlayer, msg);
							return;
						}
					}
				}
			default:
				break;
			}
		}
	};

	/**
	 * 创建MediaPlayer
	 * 
	 * @throws IOException
	 */
	public void createMediaPlayer(File mediaFile) throws IOException {
		// Marks this clip as selected each time a player is built, for both the first play and
		// block swaps.
		Constants.audioId = currentAudioId;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false leaves the error unhandled, so MediaPlayer goes on to
						// call the completion listener.
						return false;
					}
				});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// A partial snapshot can end while the download still runs; the download is left
				// going and the next block resumes playback.
				if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
					waitingForBlock = true;
					return;
				}
				// Reached once the task has finished: reports the end, raises the cancel flag and
				// clears the selected id.
				sendMessage(refreshmsgId, false, false, mMediaPlayer, msg);
				Constants.isCancelAsyncTask = true;
				Constants.audioId = "-1";
			}
		});
		FileInputStream fis = new FileInputStream(mediaFile);
		// The stream is closed after prepare whether or not setDataSource or prepare succeeded.
		try {
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
		} finally {
			fis.close();
		}
	}

	/**
	 * 播放下一个文件
	 */
	public void transferBlockAndPlay(File cacheDir) {
		File bufferedFile;
		File oldBufferedFile;
		File loadingBlockFile;
		boolean isPlaying = false;
		try {
			// Does nothing when no player exists yet.
			if (mMediaPlayer != null) {
				isPlaying = mMediaPlayer.isPlaying();// 得到此时是不是播放状态
				// 封装数据
				int curPosition = mMediaPlayer.getCurrentPosition();
				// With counter at 3, the old file is playingMedia2.dat, the new one
				// playingMedia3.dat, and counter becomes 4.
				oldBufferedFile = new File(cacheDir, "playingMedia"
						+ (counter - 1) + ".dat");
				bufferedFile = new File(cacheDir, "playingMedia"
						+ (counter++) + ".dat");
				bufferedFile.deleteOnExit();
				loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");
				// Copies the bytes downloaded so far; the download file stays in place and keeps
				// growing.
				moveFile(loadingBlockFile, bufferedFile);
				// The old player is released before a new one is built on the larger snapshot and
				// moved to the saved position.
				mMediaPlayer.pause();
				mMediaPlayer.release();

				// 恢复到封装前状态
				createMediaPlayer(bufferedFile);
				mMediaPlayer.seekTo(curPosition);

				// 默认是切完就播
				boolean end = false;
				if ((mMediaPlayer.getDuration()
						- mMediaPlayer.getCurrentPosition() <= 1000)) {
					end = true;
				} else {
					end = false;
				}
				// Playback resumes if it was playing, if the new snapshot still leaves at most
				// 1000 ms, or if the previous snapshot had already ended while waiting.
				if (isPlaying || end || waitingForBlock) {
					mMediaPlayer.start();
				}
				waitingForBlock = false;
				// 删除旧文件
				oldBufferedFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			sendMessage(refreshmsgId, false, false, null, msg);
			Constants.isCancelAsyncTask = true;
			Constants.audioId = "-1";
		}
	}

	/**
	 * 移动文件
	 * 
	 * @param oldLocation
	 * @param newLocation
	 * @throws IOException
	 */
	public static void moveFile(File oldLocation, File newLocation)
			throws IOException {
		// Copies rather than moves: the source is left in place and the target is overwritten.
		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = null;
			try {
				writer = new BufferedOutputStream(
						new FileOutputStream(newLocation, false));
			} finally {
				// If the output cannot be opened, the input is closed before the exception
				// propagates.
				if (writer == null) {
					reader.close();
				}
			}
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException e) {
				// A copy failure is rethrown with both paths but without the original cause.
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				// Close failures are only logged, so the caller still treats the copy as done.
				if (reader != null) {
					try {
						writer.close();
						reader.close();
					} catch (IOException e) {
						Log.i(TAG, "Error closing files when transferring "
								+ oldLocation.getPath() + " to "
								+ newLocation.getPath());
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring "
					+ oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}

	/**
	 * 通知Service
	 */
	public void sendMessage(int messageIndx, boolean playing) {
		// arg1 is 1 only when a player exists and playing is true.
		msg = Message.obtain();
		msg.what = messageIndx;
		if (mMediaPlayer != null) {
			if (playing == true) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
		} else {
			msg.arg1 = 0;
		}
		// refreshHandler must have been set through setHandler; if it is null this call throws
		// NullPointerException.
		refreshHandler.sendMessage(msg);
	}

	/**
	 * 静态 通知Service
	 */
	public static void sendMessage(int messageIndx, boolean playing,
			boolean isloading, MediaPlayer mMediaPlayer, Message msg) {
		// The msg argument is replaced by a fresh Message, so the one passed in is never sent.
		msg = Message.obtain();
		msg.what = messageIndx;
		if (mMediaPlayer != null) {
			if (playing == true) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
		} else {
			msg.arg1 = 0;
		}
		// arg2 is 1 only for the loading report sent when a download begins.
		if (isloading) {
			msg.arg2 = 1;
		} else {
			msg.arg2 = 0;
		}
		refreshHandler.sendMessage(msg);
	}

	/**
	 * Set from the application object in onStart; loadAndplay reads its URL and id.
	 */
	public Audio audiotoplay;// 待播放的音频

	class DownLoadTask extends AsyncTask<Void, Integer, Object> {
		@Override
		protected void onPreExecute() {
			// 停止已播放的动作则为停止状态
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			Constants.isCancelAsyncTask = true;
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			// The flag is lowered again only when this task's background work begins; the whole
			// download then runs on this worker thread.
			Constants.isCancelAsyncTask = false;
			loadAudio(urltoplay, cacheDir, servicehandler, msg);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	public static final long MEDIALENGHT_IN_SECONDS = 216;
	/**
	 * Evaluates to 960 / 8 = 120 thousand bytes, compared with totalKbRead before the first
	 * playback.
	 */
	public static final int INTIAL_KB_BUFFER = 96 * 10 / 8;
	Timer timer;
	TimerTask timerTask;
}
