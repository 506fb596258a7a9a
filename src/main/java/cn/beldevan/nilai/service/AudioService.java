/*
 * Plays one audio track at a time, either from a complete copy in the user cache or progressively
 * while it downloads. onStart takes the track from the application object, and loadAndplay either
 * posts a play or pause/resume message to servicehandler or starts a DownLoadTask, whose loadAudio
 * streams into downloadingMedia.dat and posts a message after each read. servicehandler copies
 * that partial file into numbered playingMedia files and swaps MediaPlayer instances so playback
 * continues as data arrives. State is shared through static fields and Constants flags, and status
 * updates go to the handler registered with setHandler.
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

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.utils.CacheUtils;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.DownLoadUtil;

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
public class AudioService extends Service {
	private static final String TAGTEMP = "AudioServiceTemp";
	private static final String TAGDATA = "AudioServiceData";
	private static final String TAG = "AudioService";

	/**
	 * Both sendMessage methods use refreshHandler without a null check, so setHandler must run
	 * before the service sends anything.
	 */
	public static Handler refreshHandler;
	public static int refreshmsgId;
	public static String currentAudioId = "";
	public static String realFileAbsolutePath = "";
	/**
	 * Kilobytes that must be downloaded before firstPlay starts; set for each download by
	 * initKBBuffer and compared with totalKbRead, which counts thousands of bytes read so far.
	 */
	public static int INTIAL_KB_BUFFER = 6;
	/**
	 * Suffix for the next playingMedia file; the current player reads the file numbered counter -
	 * 1.
	 */
	public static int counter = 0;
	public static int totalKbRead = 0;

	public String urltoplay;// 歌曲的url
	public Audio audiotoplay;// 要播放的歌曲
	public File cacheDir = null;// 缓存的文件夹
	public File file;// 缓存文件
	public File realFile;// 真实的文件
	private MediaPlayer mMediaPlayer;// 播放器
	private Context context;// 上下文
	private Message msg;
	private DownLoadTask task;
	/**
	 * Set when a player reaches the end of its partial file while the download still runs, so the
	 * next transfer restarts playback although the player was not playing.
	 */
	private boolean waitingForBlock;
	public long audioLength;// 媒体的长度
	public static final long MEDIALENGHT_IN_SECONDS = 216;

	Timer timer;
	TimerTask timerTask;

	public static void setHandler(Handler handler, int msgId) {
		refreshHandler = handler;
		refreshmsgId = msgId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 获取全局变量
		MyApplication myApplication = (MyApplication) getApplication();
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
		// STOP lets the handler stop and release the player; the raised cancel flag makes a
		// running loadAudio abandon its download on its next chunk, and audioId "-1" marks that no
		// track is loaded.
		servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_STOP);
		Constants.isCancelAsyncTask = true;
		Constants.audioId = "-1";
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void loadAndplay() {
		if (audiotoplay != null) {
			urltoplay = audiotoplay.getUrl();
			currentAudioId = audiotoplay.getAudioId();
			Constants.urltoplay = audiotoplay.getUrl();
			// 限制听完整段录音
			if (audiotoplay.getLock() == 0) {// 不需上锁
				if (timerTask != null) {
					timerTask.cancel();// 将原任务从队列中移除
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else {
				if (!Constants.isShared) {// 不是分享出去的，就上锁
					// 开始计时
					if (timer == null) {
						timer = new Timer(true);
						timerTask = new TimerTask() {
							public void run() {
								Message message = new Message();
								message.what = 620;
								// Posting to the handler keeps player access off the timer thread.
								servicehandler.sendMessage(message);
							}
						};
						timer.schedule(timerTask, 1000, 1000);

					}
				} else {
					if (timerTask != null) {
						timerTask.cancel();// 将原任务从队列中移除
						timerTask = null;
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			}

		}

		if (!TextUtils.isEmpty(urltoplay)) {
			// The name keeps its leading slash, e.g. a URL ending in ".../clip.mp3" gives
			// "/clip.mp3"; File(parent, child) still places it inside the cache folder.
			String filename = urltoplay.substring(urltoplay.lastIndexOf("/"));
			realFile = new File(CacheUtils.getUserCache(context), filename);
			if (realFile.exists() && realFile.length() > 0) {
				// Raising the flag stops any download still running; it is lowered again below
				// only when no task exists or the last one has finished.
				Constants.isCancelAsyncTask = true;
				// 本地已存在，直接播放
				realFileAbsolutePath = realFile.getAbsolutePath();
				// Constants.audioId holds the track currently loaded, so a repeat request for it
				// toggles pause and resume instead of restarting.
				if (audiotoplay.getAudioId().equals(Constants.audioId)) {
					servicehandler
							.sendEmptyMessage(Constants.MSG_AUDIO_PAUSE_RESUME);
				} else {
					servicehandler
							.sendEmptyMessage(Constants.MSG_AUDIO_PLAY);
				}
				if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
					Constants.isCancelAsyncTask = false;
				}
			} else {
				// 检查网络
				if (!CommonUtils.hasNetwork(this)) {
					CommonUtils.showToast(context, "获取数据失败，请检查网络");
				} else {
					// While the same track is still downloading, a repeat request only toggles the
					// partial player.
					if (audiotoplay.getAudioId().equals(Constants.audioId)) {
						servicehandler
								.sendEmptyMessage(Constants.MSG_AUDIO_PAUSE_RESUME);
					} else {
						// 下载音频
						if (task != null && !task.isCancelled()) {
							task.cancel(true);
						}
						// A new task is needed for each download because an AsyncTask can execute
						// only once.
						task = new DownLoadTask();
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * 下载音频文件，下载过程中通知播放，下载完成后复制到真实文件位置
	 */
	public static synchronized File loadAudio(String urlpath, File cacheDir,
			File realFile, Handler servicehandler, Message msg) {
		// Synchronized on the class, so two calls never write downloadingMedia.dat at once.
		// Returns the block file after copying it to realFile, or null on cancellation, a non-200
		// status or any exception; the last two also reset audioId and report neither playing nor
		// loading.
		File loadingBlockFile = null;
		HttpURLConnection conn = null;
		FileOutputStream outBlock = null;
		InputStream in = null;
		// Marks this track as loaded and reports loading (arg2 = 1) before the connection opens.
		Constants.audioId = currentAudioId;
		sendMessage(refreshmsgId, false, true, null, msg);
		try {
			loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");
			// A leftover partial file from an earlier download is removed so this one starts
			// empty.
			if (loadingBlockFile.exists() && loadingBlockFile.length() > 0) {
				loadingBlockFile.delete();
				loadingBlockFile = null;
				loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");
			}
			conn = (HttpURLConnection) new URL(urlpath)
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			int code = conn.getResponseCode();
			// getContentLength is -1 when no length is sent; initKBBuffer then sets 0, so playback
			// can start after the first chunk.
			int bytes = conn.getContentLength();
			if (code == 200) {
				initKBBuffer(bytes);
				outBlock = new FileOutputStream(
						loadingBlockFile);
				in = conn.getInputStream();
				byte[] buffer = new byte[1024 * 16];
				int totalBytesRead = 0;
				while (true) {
					int len = in.read(buffer);
					if (len == -1) {
						break;
					} else {
						// The shared flag is checked after each read of up to 16 KB; when raised,
						// the partial file is deleted and nothing is reported.
						if (Constants.isCancelAsyncTask) {
							outBlock.close();
							in.close();
							loadingBlockFile.delete();
							return null;
						}
						outBlock.write(buffer, 0, len);
						totalBytesRead += len;
						// Example: three reads of 16384 bytes give 49152 bytes, so totalKbRead is
						// 49.
						totalKbRead = totalBytesRead / 1000;
					}
					// The URL travels with each message so the handler can ignore chunks from a
					// download whose track is no longer current.
					msg = new Message();
					msg.obj = urlpath;
					msg.what = Constants.MSG_CHECKBLOCK_OR_TRANSFERBLOCK;
					servicehandler.sendMessage(msg);
				}
				outBlock.close();
				in.close();
				// The final message triggers one last transfer of the complete data; the download
				// is then copied to realFile, where loadAndplay finds it next time.
				msg = new Message();
				msg.obj = urlpath;
				msg.what = Constants.MSG_TRANSFERBLOCK_FINAL;
				servicehandler.sendMessage(msg);
				moveFile(loadingBlockFile, realFile);
				return loadingBlockFile;
			} else {
				loadingBlockFile.delete();
				loadingBlockFile = null;
				Constants.audioId = "-1";
				sendMessage(refreshmsgId, false, false, null, msg);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DownLoadUtil.closeQuietly(outBlock);
			DownLoadUtil.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
			loadingBlockFile.delete();
			Constants.audioId = "-1";
			sendMessage(refreshmsgId, false, false, null, msg);
			return null;
		}
	}

	/**
	 * Files over 120 KB use the default threshold of 6; smaller ones wait for half the file, e.g.
	 * 100000 bytes gives 97 / 2 = 48 KB.
	 */
	public static void initKBBuffer(int bytes) {
		if (bytes / 1024 > 120) {
			INTIAL_KB_BUFFER = 6;
		} else {
			INTIAL_KB_BUFFER = bytes / 1024 / 2;
		}
	}

	/**
	 * 首次播放，在下载完一定数量的数据后，就可以启动第一次播放了。
	 */
	public void firstPlay(File cacheDir, Message msg) {
		// Copies the partial download into a fresh playingMedia file and plays it; if copying or
		// preparing fails, the player is released and a not-playing status is sent.
		try {
			waitingForBlock = false;
			// Example: with counter 0 this copies into playingMedia0.dat and leaves counter at 1.
			File bufferedFile = new File(cacheDir, "playingMedia" + (counter++)
					+ ".dat");
			File loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");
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
	 * 
	 * 创建MediaPlayer
	 */
	public void createMediaPlayer(File mediaFile) throws IOException {
		Constants.audioId = currentAudioId;// 在开始创建MediaPlayer时，赋值
		// The player reads a snapshot file, so it stops at the end of the data copied so far even
		// if more has downloaded since.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion while the task still runs means the snapshot ran out, not the track;
				// otherwise the track is over, so status is reported and the shared state reset.
				if (!Constants.isCancelAsyncTask && task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					// More data is still downloading; the next block resumes playback.
					waitingForBlock = true;
					return;
				}
				sendMessage(refreshmsgId, false, false, mMediaPlayer, msg);
				Constants.isCancelAsyncTask = true;
				Constants.audioId = "-1";
			}
		});
		FileInputStream fis = new FileInputStream(mediaFile);
		try {
			// The source is set from the open descriptor, and the stream is closed in finally
			// whether or not setDataSource throws.
			mMediaPlayer.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		mMediaPlayer.prepare();
	}

	/**
	 * 第N次播放，转移已下载的数据后从当前位置接着播放
	 */
	public void transferBlockAndPlay(File cacheDir) {
		// Copies the newer partial download into the next playingMedia file, builds a player on it
		// and seeks to the old position. The old player and its file are released only after the
		// swap; on failure the new player is released and the old one restored and resumed if it
		// was playing.
		MediaPlayer oldPlayer = mMediaPlayer;
		boolean wasPlaying = false;
		try {
			if (mMediaPlayer != null) {
				wasPlaying = mMediaPlayer.isPlaying();
				int curPosition = mMediaPlayer.getCurrentPosition();
				// Example: with counter 1 the old file is playingMedia0.dat, the new one
				// playingMedia1.dat, and counter becomes 2.
				File oldBufferedFile = new File(cacheDir, "playingMedia"
						+ (counter - 1) + ".dat");
				File bufferedFile = new File(cacheDir, "playingMedia"
						+ (counter++) + ".dat");
				bufferedFile.deleteOnExit();
				File loadingBlockFile = new File(cacheDir,
						"downloadingMedia.dat");
				moveFile(loadingBlockFile, bufferedFile);
				mMediaPlayer.pause();
				createMediaPlayer(bufferedFile);
				mMediaPlayer.seekTo(curPosition);
				// Playback restarts if it was playing, if the seek landed within a second of the
				// new end, or if the old player had finished while waiting for data.
				boolean atEndOfFile = mMediaPlayer.getDuration()
						- mMediaPlayer.getCurrentPosition() <= 1000;
				if (wasPlaying || atEndOfFile || waitingForBlock) {
					mMediaPlayer.start();
				}
				waitingForBlock = false;
				oldPlayer.release();
				oldBufferedFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (oldPlayer != null && mMediaPlayer != oldPlayer) {
				mMediaPlayer.release();
				mMediaPlayer = oldPlayer;
				if (wasPlaying) {
					mMediaPlayer.start();
				}
			}
		}
	}

	/**
	 * 播放控制
	 */
	private final Handler servicehandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent each second by the lock timer; playback stops only when the whole-second
			// position equals Constants.limitTime, e.g. 30500 ms counts as second 30.
			case 620:
				// 时间限制到了,停止播放
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()
						&& mMediaPlayer.getCurrentPosition() / 1000 == Constants.limitTime) {
					// 暂停
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					}
					timerTask.cancel();// 将原任务从队列中移除
					timerTask = null;
					timer.cancel();
					timer = null;
					// Seeking back one second moves out of the limit second; refreshHandler then
					// gets MSG_AUDIOLIMIT_SHOW_SHAREDAILOG in place of the usual refresh id.
					if (!Constants.isShared) {
						mMediaPlayer
								.seekTo(mMediaPlayer.getCurrentPosition() - 1000);
						AudioService.sendMessage(Constants.MSG_AUDIOLIMIT_SHOW_SHAREDAILOG,
								mMediaPlayer.isPlaying(), false, mMediaPlayer,
								msg);
					}
				}
				break;
			// Plays the complete cached file at realFileAbsolutePath from the start, replacing any
			// current player.
			case Constants.MSG_AUDIO_PLAY:
				try {
					// 新的播放前，停止之前的任务
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					Constants.audioId = currentAudioId;// 在开始创建MediaPlayer时，赋值
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(realFileAbsolutePath);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					AudioService.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false,
							mMediaPlayer, msg);
					// 添加播放完成监听，在音频播放完毕时执行对应的操作
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							AudioService.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(),
									false, mMediaPlayer, msg);
							mMediaPlayer.release();
							mMediaPlayer = null;
							Constants.isCancelAsyncTask = true;
							Constants.audioId = "-1";// 如果播放完毕，原来的audio需要重新再点击才能生效
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					Constants.audioId = "-1";
					AudioService.sendMessage(refreshmsgId, false, false, null, msg);
				}

				break;
			case Constants.MSG_AUDIO_PAUSE_RESUME:
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					} else {
						mMediaPlayer.start();
					}
					AudioService.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false,
							mMediaPlayer, msg);
				}
				break;
			case Constants.MSG_AUDIO_STOP:
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					AudioService.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false,
							mMediaPlayer, msg);
					mMediaPlayer.release();
					mMediaPlayer = null;
				} else {
					AudioService.sendMessage(refreshmsgId, false, false, null, msg);
				}
				break;
			// Posted once the download ends; ignored if another URL has been requested since.
			case Constants.MSG_TRANSFERBLOCK_FINAL:
				if (((String) msg.obj).equals(Constants.urltoplay)) {
					transferBlockAndPlay(cacheDir);// 下载完成，转移剩余数据接着播放
				}
				break;
			case Constants.MSG_CHECKBLOCK_OR_TRANSFERBLOCK:
				String tempUrl = (String) msg.obj;
				if (TextUtils.isEmpty(tempUrl))
					break;
				if (tempUrl.equals(Constants.urltoplay)) {// 当前需要播放的音频的url和正在下载的audio的url相同
					// 播放数据,接着播放
					if (mMediaPlayer == null) {
						// The first chunk that brings totalKbRead up to INTIAL_KB_BUFFER starts
						// playback.
						if (totalKbRead >= INTIAL_KB_BUFFER) {
							try {
								firstPlay(cacheDir, msg); // 第一次要播
							} catch (Exception e) {
							}
						}
					} else {
						// Later chunks swap in fresh data only once fewer than 2000 ms remain in
						// the current snapshot, limiting how often the player is rebuilt.
						if ((mMediaPlayer.getDuration() - mMediaPlayer
								.getCurrentPosition()) <= 2000) { // 剩余不足2秒
							transferBlockAndPlay(cacheDir); // 第二次及之后要播
						}
					}
				}
			default:
				break;
			}
		}
	};

	/**
	 * Copies oldLocation into newLocation, overwriting it, and leaves oldLocation in place. A
	 * missing source or a failed read or write raises IOException naming both paths; if the output
	 * cannot be opened, the input is closed first.
	 */
	public static void moveFile(File oldLocation, File newLocation)
			throws IOException {
		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = null;
			try {
				writer = new BufferedOutputStream(
						new FileOutputStream(newLocation, false));
			} finally {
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
			} catch (IOException ex) {
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				if (reader != null) {
					try {
						writer.close();
						reader.close();
					} catch (IOException ex) {
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when "
					+ "transferring " + oldLocation.getPath() + " to "
					+ newLocation.getPath());
		}

	}

	/**
	 * Stores its message in the msg field and sets only arg1: 1 when a player exists and isPlaying
	 * is true.
	 */
	public void sendMessage(int what, boolean isPlaying) {
		msg = Message.obtain();
		msg.what = what;
		if (mMediaPlayer != null) {
			if (isPlaying) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
		} else {
			msg.arg1 = 0;
		}
		refreshHandler.sendMessage(msg);
	}

	/**
	 * arg1 is 1 only when a player is passed and isPlaying is true; arg2 is 1 while loading.
	 */
	public static void sendMessage(int what, boolean isPlaying,
			boolean isLoading, MediaPlayer mMediaPlayer, Message msg) {
		Message message = Message.obtain();
		message.what = what;
		if (mMediaPlayer != null) {
			if (isPlaying) {
				message.arg1 = 1;
			} else {
				message.arg1 = 0;
			}
		} else {
			message.arg1 = 0;
		}
		if (isLoading) {
			message.arg2 = 1;
		} else {
			message.arg2 = 0;
		}

		refreshHandler.sendMessage(message);
	}

	/**
	 * 下载音频
	 * 
	 */
	class DownLoadTask extends AsyncTask<Void, Integer, Object> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the download, so the previous track's player is
			// stopped and released there, and the raised flag makes any earlier loadAudio loop
			// quit.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			Constants.isCancelAsyncTask = true;
			super.onPreExecute();
		}

		@Override
		protected File doInBackground(Void... params) {
			// Lowered on the worker thread just before loadAudio, which returns null at any chunk
			// while the flag is up.
			Constants.isCancelAsyncTask = false;
			return loadAudio(urltoplay, cacheDir, realFile,
					servicehandler, msg);
		}

		protected void onPostExecute(File result) {
			super.onPostExecute(result);
		}
	}

}
