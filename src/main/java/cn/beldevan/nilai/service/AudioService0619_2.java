/*
 * Plays one audio item taken from the application object. If a nonempty cached file exists for its
 * URL, that file plays directly. Otherwise a background task downloads over HTTP into a shared
 * "downloadingMedia.dat" file and posts a message per chunk to servicehandler. Once enough data
 * has arrived, a snapshot is copied to a numbered "playingMedia" file and played, and later
 * snapshots replace it near each block's end, resuming at the same position. State is shared
 * through static fields here and in Constants, and every status update is posted to the handler
 * registered with setHandler.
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
public class AudioService0619_2 extends Service {
	private static final String TAGDATA = "AudioServiceData";
	private static final String TAGB = "AudioServiceB";
	private static final String TAG = "AudioService";

	/**
	 * 待播放的音频
	 */
	public Audio audiotoplay;

	/**
	 * 需要播放的url
	 */
	public String urltoplay;

	/**
	 * 定时任务控制
	 */
	Timer timer;
	/**
	 * Created together with timer only for locked audio that is not shared; the task posts what
	 * 620 every second, and both are cancelled and set to null together.
	 */
	TimerTask timerTask;

	/**
	 * 设置长度
	 */
	public long audioLength;
	public static final long MEDIALENGHT_IN_SECONDS = 216;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 异步任务，用于异步加载
	 */
	private DownLoadTask task;
	/**
	 * Set when a block's player completes while the download is still running, so the next
	 * transferBlockAndPlay starts playback even though the old player was not playing.
	 */
	private boolean waitingForBlock;

	/**
	 * 当前播放的音频ID
	 */
	public static String currentAudioId = "";

	/**
	 * 异步线程发送的信息
	 */
	private Message msg;

	/**
	 * mediaplayer，用于播放音乐
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * 音频文件，缓存和真文件
	 */
	public File cacheDir = null;
	/**
	 * Cache directory plus the URL's last path segment; loadAndplay tests it to choose between
	 * cached playback and download.
	 */
	public File realFile;
	public File file;

	/**
	 * 用于刷新的handler
	 */
	public static Handler refreshHandler;
	/**
	 * The what value of every status message posted to refreshHandler, except the share-dialog
	 * notice sent by the 620 case.
	 */
	public static int refreshmsgId;

	/**
	 * 已缓存的完整文件的绝对路径
	 */
	public static String realFileAbsolutePath = "";

	/**
	 * 当前记录的数目
	 */
	public static int counter = 0;
	/**
	 * Bytes downloaded so far divided by 1000, rewritten after each chunk on the download thread
	 * and read on the handler thread to decide when first play may start.
	 */
	public static int totalKbRead = 0;
	/**
	 * First play waits until totalKbRead reaches 120, that is at least 120,000 downloaded bytes.
	 */
	public static final int INTIAL_KB_BUFFER = 120 * 1;

	/**
	 * 设置handler
	 */
	public static void setHandler(Handler handler, int msgId) {
		// Must run before the service reports anything, since both sendMessage methods post
		// straight to refreshHandler.
		AudioService0619_2.refreshHandler = handler;
		AudioService0619_2.refreshmsgId = msgId;
	}

	/**
	 * service事件处理函数
	 */
	private final Handler servicehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Playback, download progress and the trial timer all arrive here, so every
			// MediaPlayer change happens on this handler's thread.
			switch (msg.what) {
			case Constants.MSG_AUDIO_PLAY:
				try{
					// Any previous player is released first so only one player exists; prepare is
					// synchronous, so start follows immediately.
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					
					Constants.audioId = currentAudioId;
					
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(realFileAbsolutePath);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					AudioService0619_2.sendMessage(refreshmsgId,mMediaPlayer.isPlaying(),false,mMediaPlayer,msg);
					// On natural completion the player is released, the download flag is set, and
					// audioId is reset so a later request for the same item plays from the start
					// rather than toggling.
					mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							AudioService0619_2.sendMessage(refreshmsgId,mMediaPlayer.isPlaying(),false,mMediaPlayer,msg);
							mMediaPlayer.release();
							mMediaPlayer = null;
							Constants.isCancelAsyncTask = true;
							Constants.audioId = "-1";
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case Constants.MSG_AUDIO_PAUSE_RESUME:
				// Toggles the current player and reports the new state; with no player this does
				// nothing.
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					} else {
						mMediaPlayer.start();
					}
					AudioService0619_2.sendMessage(refreshmsgId,mMediaPlayer.isPlaying(),false,mMediaPlayer,msg);
				}
				break;
			case Constants.MSG_AUDIO_STOP:
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					AudioService0619_2.sendMessage(refreshmsgId,mMediaPlayer.isPlaying(),false,mMediaPlayer,msg);
					mMediaPlayer.release();
					mMediaPlayer = null;
				} else{
					// With no player this reports loading; sendMessage still sets arg1 to 0
					// because the player is null, giving arg1 0 and arg2 1.
					AudioService0619_2.sendMessage(refreshmsgId,true,true,mMediaPlayer,msg);
				}
				break;
			case Constants.MSG_TRANSFERBLOCK_FINAL:
				// A finished download of another URL is ignored, as its blocks are.
				if (((String) msg.obj).equals(Constants.urltoplay)) {
					transferBlockAndPlay(cacheDir);
				}
				break;
			case Constants.MSG_CHECKBLOCK_OR_TRANSFERBLOCK:
				// Posted once for every chunk the download reads.
				String tempUrl = (String) msg.obj;
				if (!TextUtils.isEmpty(tempUrl)) { // 确保是播放同一个音频
					if (tempUrl.equals(Constants.urltoplay)) {
						if (mMediaPlayer == null) {
							// playing has not started. Start it once we got at least INTIAL_KB_BUFFER
							if (totalKbRead >= INTIAL_KB_BUFFER) {
								try {
									firstPlay(cacheDir,msg);
								} catch (Exception e) {}
							}
						} else {
							// already started. Near the end of the current block, transfer the file to a new MediaPlayer
							int diff = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
							// Within one second of the block's end; for duration 30000 and
							// position 29200, diff is 800, so the grown download is swapped in.
							if (diff <= 1000) {
								transferBlockAndPlay(cacheDir);
							}
						}
					}
				}
				break;
			case 620:
				// 试听时间到达限制时暂停播放
				if(mMediaPlayer != null){
					// Integer division compares whole seconds; position 30400 gives 30, which
					// matches a limitTime of 30.
					if(mMediaPlayer.isPlaying() && mMediaPlayer.getCurrentPosition()/1000 == Constants.limitTime){
						if(mMediaPlayer.isPlaying()){
							mMediaPlayer.pause();
						}
						timerTask.cancel();
						timerTask = null;
						timer.cancel();
						timer = null;
						if(!Constants.isShared){
							// Moves back one second, so 30400 becomes 29400, below the limit
							// second.
							mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition()-1000);
							AudioService0619_2.sendMessage(Constants.MSG_AUDIOLIMIT_SHOW_SHAREDAILOG, mMediaPlayer.isPlaying(),false,mMediaPlayer,msg);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Needed by CacheUtils and toasts, which take a Context.
		context = this;
		Log.i(TAG, "onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Each start command rereads the item from the application object, so starting the service
		// again is how a new item is requested.
		MyApplication myApplication = (MyApplication) this.getApplication();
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
		// Stop is posted rather than run here, so the player is released when the handler
		// processes it.
		servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_STOP);
		Constants.isCancelAsyncTask = true;
		Constants.audioId = "-1";
	}

	/**
	 * 加载并播放
	 */
	private void loadAndplay() {
		Log.i(TAG, "loadAndplay");
		// Without an item nothing changes and no download starts.
		if (audiotoplay != null) {
			urltoplay = audiotoplay.getUrl();
			currentAudioId = audiotoplay.getAudioId();
			Constants.urltoplay = audiotoplay.getUrl();
		} else {
			return;
		}
		// Unlocked items and shared users get no trial timer; locked items for users who have not
		// shared get one, created only if none exists.
		if(audiotoplay.getLock() == 0){
			if(timerTask != null){
				timerTask.cancel();
				timerTask = null;
			}
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}else{
			if(!Constants.isShared){
				if(timer == null){
					timer = new Timer(true);
					timerTask = new TimerTask() {

						@Override
						public void run() {
							Message message = new Message();
							message.what = 620;
							servicehandler.sendMessage(message);
						}
					};
					// Daemon timer, first run after 1000 ms, then every 1000 ms.
					timer.schedule(timerTask, 1000, 1000);
				}
			}else{
				if(timerTask != null){
					timerTask.cancel();
					timerTask = null;
				}
				if(timer != null){
					timer.cancel();
					timer = null;
				}
			}
		}

		if (!TextUtils.isEmpty(urltoplay)) {
			String filename = urltoplay.substring(urltoplay.lastIndexOf("/"));
			realFile = new File(CacheUtils.getUserCache(context), filename);

			if (realFile.exists() && realFile.length() > 0) {
				// Setting the flag stops any download in progress before the cached file plays; it
				// is cleared again only when no download task is running.
				Constants.isCancelAsyncTask = true;
				realFileAbsolutePath = realFile.getAbsolutePath();
				// The same id as the one marked playing toggles pause; any other id plays from the
				// start.
				if(audiotoplay.getAudioId().equals(Constants.audioId)){
					servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_PAUSE_RESUME);
				}else{
					servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_PLAY);
				}
				if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
					Constants.isCancelAsyncTask = false;
				}
			} else {
				if(!CommonUtils.hasNetwork(AudioService0619_2.this)){
					CommonUtils.showToast(context, "获取数据失败，请检查网络");
				}else{
					// A repeat request for the item already downloading toggles pause instead of
					// starting a second download.
					if(audiotoplay.getAudioId().equals(Constants.audioId)){
						servicehandler.sendEmptyMessage(Constants.MSG_AUDIO_PAUSE_RESUME);
					}else{
						task = new DownLoadTask();
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * 异步任务下载文件
	 *
	 */
	class DownLoadTask extends AsyncTask<Void, Integer, Object> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the download; setting the flag makes any earlier
			// loadAudio loop stop at its next chunk.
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
			// Cleared on the worker thread so this download's own loop keeps running.
			Constants.isCancelAsyncTask = false;
			loadAudio(urltoplay, cacheDir, realFile, servicehandler, msg);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 下载音频文件
	 * @param urlpath 音频在线的URL路径
	 * @param cacheDir 缓存目录
	 * @param realFile 真实的文件（完全下载后的）
	 * @param servicehandler 处理子线程发送回来的信息
	 * @param msg 刷新时附带的信息
	 */
	public static void loadAudio(String urlpath, File cacheDir, File realFile,
			Handler servicehandler,Message msg) {
		// Marks the item as current before any data arrives, so a repeat start command toggles
		// rather than restarts.
		Constants.audioId = currentAudioId;
		
		// Reports loading with arg1 0 while the connection opens.
		sendMessage(refreshmsgId,false,true,null,msg);
		
		File realTempFile = null;
		File downloadingMediaFile = null;
		try {
			URL url = new URL(urlpath);
			realTempFile = new File(cacheDir, urlpath.substring(urlpath.lastIndexOf("/")));

			realFile = realTempFile;

			// One fixed name for every download; firstPlay and transferBlockAndPlay copy snapshots
			// of it while it grows.
			downloadingMediaFile = new File(cacheDir, "downloadingMedia" + ".dat");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			// A connect or read stall longer than 5 seconds throws into the catch below.
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			// Only status 200 counts as success; any other code deletes the files and reports
			// neither playing nor loading.
			if (code == 200) {
				int totalBytesRead = 0;
				FileOutputStream outBlock = new FileOutputStream(
						downloadingMediaFile);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[16384];
				int len;

				while ((len = in.read(buffer)) != -1) {
					// Checked after each read, so at most one extra chunk arrives after
					// cancellation; a cancelled download deletes the final file and sends no final
					// message.
					if (Constants.isCancelAsyncTask) {
						if (outBlock != null) {
							outBlock.close();
						}
						if (in != null) {
							in.close();
						}
						realTempFile.delete();
						return;
					}
					outBlock.write(buffer, 0, len);
					totalBytesRead += len;
					// If reads total 122,880 bytes, this becomes 122, at or above the 120 needed
					// for first play.
					totalKbRead = totalBytesRead / 1000;

					msg = new Message();
					msg.obj = urlpath;
					msg.what = Constants.MSG_CHECKBLOCK_OR_TRANSFERBLOCK;
					servicehandler.sendMessage(msg);
				}
				outBlock.close();
				in.close();

				// move downloadingMedia to the final file
				servicehandler.sendMessage(servicehandler.obtainMessage(Constants.MSG_TRANSFERBLOCK_FINAL, urlpath));
				moveFile(downloadingMediaFile, realTempFile);
			} else {
				realTempFile.delete();
				realTempFile = null;
				downloadingMediaFile.delete();
				downloadingMediaFile = null;
				Constants.audioId = "-1";
				sendMessage(refreshmsgId,false,false,null,msg);
				return;
			}
		} catch (Exception e) {
			// continue playing if possiple otherwise noop
			// we download the file again next time
			e.printStackTrace();
			// Partial files are removed, no item is marked current, and not playing is reported.
			realFile.delete();
			downloadingMediaFile.delete();
			Constants.audioId = "-1";
			sendMessage(refreshmsgId,false,false,null,msg);
			return;
		}
	}

	/**
	 * 第一次播放，将刚刚记录的INTIAL_KB_BUFFER*1000B文件拷贝到新的文件并且播放
	 * @param cacheDir
	 * @param msg
	 */
	public void firstPlay(File cacheDir, Message msg) {
		try {
			waitingForBlock = false;
			// Post-increment: with counter 0 this writes "playingMedia0.dat" and leaves counter at
			// 1.
			File bufferedFile = new File(cacheDir, "playingMedia" + (counter++)
					+ ".dat");
			File downloadingMediaFile = new File(cacheDir,
					"downloadingMedia" + ".dat");
			// A copy, not a move, so the download keeps appending to the original file.
			moveFile(downloadingMediaFile, bufferedFile);

			createMediaPlayer(bufferedFile);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.start();
			
			sendMessage(refreshmsgId,mMediaPlayer.isPlaying(),false,mMediaPlayer,msg);
		} catch (IOException e) {

		}
	}

	/**
	 * 创建MediaPlayer
	 * @param mediaFile 文件缓存
	 * @throws IOException
	 */
	public void createMediaPlayer(File mediaFile) throws IOException {
		Constants.audioId = currentAudioId;
		
		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false makes MediaPlayer call the completion listener after an error.
				return false;
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (!Constants.isCancelAsyncTask && task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					// More data is still downloading; the next block resumes playback.
					waitingForBlock = true;
					return;
				}
				// Reached only when no download is still running; reports playback ended.
				sendMessage(refreshmsgId,false,false,mMediaPlayer,msg);
				Constants.isCancelAsyncTask = true;
				Constants.audioId = "-1";
			}
		});

		FileInputStream fis = new FileInputStream(mediaFile);
		mMediaPlayer.setDataSource(fis.getFD());
		// Synchronous prepare; the caller starts or seeks once this returns.
		mMediaPlayer.prepare();
	}

	/**
	 * 将已下载的部分拷贝到新文件，并从当前位置接着播放
	 * @param cacheDir 本次文件缓存目录
	 */
	public void transferBlockAndPlay(File cacheDir) {
		// Kept so the old player can be released only after the new one has taken over.
		MediaPlayer oldPlayer = mMediaPlayer;
		try {
			if (mMediaPlayer != null) {
				boolean wasPlaying = mMediaPlayer.isPlaying();
				int curPosition = mMediaPlayer.getCurrentPosition();

				// counter - 1 names the block the current player is reading.
				File oldBufferedFile = new File(cacheDir, "playingMedia"
						+ (counter - 1) + ".dat");
				// Post-increment names the new block after the old one; for counter 3 the old block
				// is "playingMedia2.dat", the new one "playingMedia3.dat", and counter becomes 4.
				File bufferedFile = new File(cacheDir, "playingMedia"
						+ (counter++) + ".dat");
				bufferedFile.deleteOnExit();
				File downloadingMediaFile = new File(cacheDir,
						"downloadingMedia" + ".dat");
				moveFile(downloadingMediaFile, bufferedFile);

				// The old player is paused before the new one is prepared, to avoid overlapping
				// sound.
				mMediaPlayer.pause();
				createMediaPlayer(bufferedFile);
				// Resumes the new, longer block at the same position as the old one.
				mMediaPlayer.seekTo(curPosition);

				int diff = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
				boolean atEndOfFile = diff <= 1000;
				// Resumes if the old player was playing or ran out waiting for this block, or if
				// the new block is also within 1000 ms of its end.
				if (wasPlaying || atEndOfFile || waitingForBlock) {
					mMediaPlayer.start();
				}
				waitingForBlock = false;
				// Releasing and deleting the old block last means a failure earlier leaves the old
				// player and its file in place.
				oldPlayer.release();
				oldBufferedFile.delete();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 通知刷新播放状态
	 * @param what
	 * @param isPlaying
	 * @param isLoading 
	 * @param mMediaPlayer
	 * @param msg
	 */
	public static void sendMessage(int what,boolean isPlaying,boolean isLoading, MediaPlayer mMediaPlayer,Message msg){
		Message message = Message.obtain();
		message.what = what;
		// arg1 is 1 only for a non-null player that is playing; (id, true, true, null) gives arg1
		// 0 and arg2 1.
		if (mMediaPlayer != null) {
			if (isPlaying) {
				message.arg1 = 1;
			} else {
				message.arg1 = 0;
			}
		} else {
			message.arg1 = 0;
		}
		if(isLoading){
			message.arg2 = 1;
		}else{
			message.arg2 = 0;
		}
		refreshHandler.sendMessage(message);
	}

	/**
	 * 通知刷新播放状态
	 * @param what
	 * @param isPlaying
	 */
	public void sendMessage(int what,boolean isPlaying) {
		// Stores the message in the msg field; unlike the static form it leaves arg2 at 0.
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
	 * 拷贝文件
	 * @param oldLocation 源文件
	 * @param newLocation 新文件目录
	 * @throws IOException
	 */
	public static void moveFile(File oldLocation, File newLocation)
			throws IOException {
		// Copies rather than moves; the source stays, and the target is overwritten, not appended.
		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer = new BufferedOutputStream(
					new FileOutputStream(newLocation, false));
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException ex) {
				// The new exception carries both paths but not the original cause.
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				if (reader != null) {
					try {
						// Closing the writer first flushes its buffer into the target file.
						writer.close();
						reader.close();
					} catch (IOException ex) {
						Log.i(TAG, "Error closing files when transferring "
								+ oldLocation.getPath() + " to "
								+ newLocation.getPath());
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring "
					+ oldLocation.getPath() + " to "
					+ newLocation.getPath());
		}
	}
}
