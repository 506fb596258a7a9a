/*
 * Plays one audio item from a started service, streaming it while it downloads. Each start reads
 * the chosen Audio from the application. It then arms or cancels a one-second timer that pauses
 * locked items at Constants.limitTime, and either plays the cached file or starts a DownLoadTask.
 * The task runs loadAudio on a background thread, which writes the stream to downloadingMedia.dat
 * and posts MSG_BLOCK per chunk and MSG_START_PLAY_FILE at the end to servicehandler. There,
 * firstPlay copies the partial file into a numbered playingMedia file and starts a player, and
 * transferBlockAndPlay swaps in a longer copy near the end, resuming at the same position. State
 * is shared through static fields and Constants, and changes are reported to the handler given to
 * setHandler.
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
import cn.beldevan.nilai.utils.LogUtil;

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

/**
 * <p/>
 * 使用AudioService,通过线程的方式，实现边下边播
 */
@SuppressLint("NewApi")
public class AudioService2 extends Service {

    private static final String TAG = "AudioService";
    private static final String TAGDATA = "AudioServiceData";

    /**
     * The player in use; null when nothing is loaded. transferBlockAndPlay replaces it with a new
     * instance built on a longer copy of the download, so listeners must read the field rather
     * than keep a reference.
     */
    private MediaPlayer mMediaPlayer;

    private Context context;
    /**
     * Read again from the application on every start, so each startService call acts on whatever
     * item the application currently holds.
     */
    public Audio audiotoplay;

    //定时器 音频评测有时间限制 当用户是普通用户的时候 这些属性应该有
    Timer timer;
    /**
     * timer and timerTask are created together and cancelled together; both are non-null only
     * while a locked, unshared item is being timed.
     */
    TimerTask timerTask;

    /**
     * Receives every state update: what is refreshmsgId (or MSG_TIMER_COUNT), arg1 is 1 when
     * playing and arg2 is 1 while loading. It must be set through setHandler before the service
     * sends anything, since the send methods call it without a null check.
     */
    public static Handler refreshHandler;
    public static int refreshmsgId;
    /**
     * Id of the item being loaded; copied into Constants.audioId when a player is created or a
     * download starts.
     */
    public static String currentAudioId = "";

    public String urltoplay;
    /**
     * Set by loadAndplay when the cached file exists, and read by MEDIA_INIT_SOURCE on the main
     * thread.
     */
    public static String realFileAbsolutePath = "";


    private DownLoadTask task;
    /**
     * Set when a partial player finishes while the download is still running, so the next
     * transferBlockAndPlay starts the new player even though the old one was no longer playing.
     */
    private boolean waitingForBlock;

    public File cacheDir = null;
    public File realFile;
    public File file;
    public long audioLength;

    /**
     * Static, so the handler outlives any one service instance and must be set before the service
     * is started.
     */
    public static void setHandler(Handler refreshHandler, int refreshmsgId) {
        AudioService2.refreshHandler = refreshHandler;
        AudioService2.refreshmsgId = refreshmsgId;
    }

    /**
     * what codes handled by servicehandler; loadAndplay and onDestroy post them instead of
     * touching the player directly.
     */
    public static final int MEDIA_INIT_SOURCE = 609;
    public static final int MEDIA_PAUSE_RESUME = 610;
    public static final int MEDIA_STOP = 611;
    public static final long MEDIALENGHT_IN_SECONDS = 216;

    /**
     * MSG_BLOCK and MSG_START_PLAY_FILE carry the download URL in obj, so blocks from a superseded
     * download can be recognised and dropped.
     */
    public static final int MSG_START_PLAY_FILE = 644; //加载完成音频文件开始播放
    public static final int MSG_BLOCK = 643; //加载的音频发生了数据block
    public static final int MSG_TIMER_COUNT = 620; // 计时器数数

    /**
     * Handed to the message-sending methods, which build a fresh Message of their own.
     */
    private Message msg;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        LogUtil.i(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on each startService call; a second start for the item already in Constants.audioId
     * toggles pause instead of reloading.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.i(TAG, "onStart");

        MyApplication myApplication = (MyApplication) getApplication();
        audiotoplay = myApplication.audiotoplay;

        // Both the finished file and the temporary download and playing files live in this
        // directory.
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
        LogUtil.i(TAG, "onDestroy");
        // Posted rather than run directly, so the player is stopped and released on the next loop
        // of the main thread after onDestroy returns.
        servicehandler.sendEmptyMessage(MEDIA_STOP);
        // Makes a running loadAudio loop close its streams, delete downloadingMedia.dat and return
        // null at its next read.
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

    /**
     * Created with no Looper argument, so it binds to the thread constructing the service, the
     * main thread, and all player work below runs there.
     */
    private final Handler servicehandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MEDIA_INIT_SOURCE:
                    // 初始化音频,开始播放
                    try {
                        // A previous player, whether cached or streaming, is stopped and released
                        // before a new one is made, so two players never hold the audio at once.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            // 先停止 再释放掉
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }

                        // Recording the id lets loadAndplay treat a later start for the same item
                        // as pause or resume.
                        Constants.audioId = currentAudioId;
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(realFileAbsolutePath);
                        // prepare is synchronous and blocks the main thread until the local file
                        // is ready.
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        AudioService2.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false, mMediaPlayer, msg);
                        mMediaPlayer
                                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // On completion isPlaying is false, so the refresh handler
                                        // receives arg1 0.
                                        AudioService2.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false, mMediaPlayer, msg);
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                        // Resetting the flag and audioId means the next start for
                                        // this item loads it again instead of toggling.
                                        Constants.isCancelAsyncTask = true;
                                        Constants.audioId = "-1";
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in set-up or start drops the player and reports arg1 0 and
                        // arg2 0.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                        Constants.audioId = "-1";
                        AudioService2.sendMessage(refreshmsgId, false, false, null, msg);
                    }
                    break;

                case MEDIA_PAUSE_RESUME:
                    // 播放暂停
                    if (mMediaPlayer != null) {
                        // Toggles; if there is no player the message is dropped without a
                        // notification.
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        } else {
                            mMediaPlayer.start();
                        }
                        AudioService2.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false, mMediaPlayer, msg);
                    }
                    break;
                case MEDIA_STOP:
                    // 播放停止
                    if (mMediaPlayer != null) {
                        // isPlaying is read after stop, so the update reports arg1 0 before the
                        // player is released.
                        mMediaPlayer.stop();
                        AudioService2.sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false, mMediaPlayer, msg);
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    } else {
                        AudioService2.sendMessage(refreshmsgId, false, false, null, msg);
                    }
                    break;

                // 边下边播功能 正在下载中
                case MSG_BLOCK:
                    String tempUrl = (String) msg.obj;
                    // Blocks are compared with Constants.urltoplay, which loadAndplay sets to the
                    // newest item, so a cancelled download still posting blocks has no effect.
                    if (!TextUtils.isEmpty(tempUrl) && tempUrl.equals(Constants.urltoplay)) {
                        // With no player yet, playback starts once enough data is downloaded; with
                        // a player, a block is swapped in only when 2000 ms or less remain, so the
                        // player is not rebuilt on every chunk.
                        if (mMediaPlayer == null) {
                            LogUtil.i(TAGDATA, "checkStreamBlock|mMediaPlayer == null|totalKbRead|" + totalKbRead + "|INTIAL_KB_BUFFER|" + INTIAL_KB_BUFFER);
                            // totalKbRead divides by 1000 while the threshold is in 1024-byte
                            // units. With a threshold of 6, a first chunk of 4000 bytes gives 4
                            // and waits; a second gives 8 and firstPlay runs.
                            if (totalKbRead >= INTIAL_KB_BUFFER) {
                                try {
                                    // firstPlay handles its own IOException; other exceptions from
                                    // the new player land in the catch below.
                                    firstPlay(cacheDir, msg);
                                    LogUtil.i(TAG, "checkStreamBlock|startMediaPlayer");
                                } catch (Exception e) {
                                    LogUtil.i(TAG, "Error copying buffered conent." + e);
                                }
                            } else {
                                LogUtil.i(TAG, "totalKbRead >= INTIAL_KB_BUFFER|else");
                            }
                        } else if (mMediaPlayer.getDuration()
                                - mMediaPlayer.getCurrentPosition() <= 2000) {
                            // Add another buffer to the media player
                            transferBlockAndPlay(cacheDir);
                            LogUtil.i(TAG, "checkStreamBlock|transferBufferToMediaPlayer");
                        } else {
                            // The data stays in downloadingMedia.dat; a later block or
                            // MSG_START_PLAY_FILE copies all of it.
                            LogUtil.i(TAGDATA, "checkStreamBlock|transferBufferToMediaPlayer|else|mMediaPlayer.getDuration|" + mMediaPlayer.getDuration()
                                    + "|mMediaPlayer.getCurrentPosition|" + mMediaPlayer.getCurrentPosition());
                        }
                    }
                    break;
                case MSG_START_PLAY_FILE:
                    // 加载完成开始播放的消息. A finished download of another URL is ignored.
                    if (((String) msg.obj).equals(Constants.urltoplay)) {
                        // transferBlockAndPlay acts only when a player exists, so if playback
                        // never started this message plays nothing.
                        transferBlockAndPlay(cacheDir);
                    }
                    break;
                // Sent once a second by the timer. With limitTime 30, any position from 30000 to
                // 30999 ms matches; playback pauses, the timer stops, and unless shared the player
                // steps back one second, for example from 30400 to 29400 ms.
                case MSG_TIMER_COUNT:
                    // 计时器 需要计时
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying() && (mMediaPlayer.getCurrentPosition() / 1000) == Constants.limitTime) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        // The timer is cancelled here, so the limit fires once; a new start of a
                        // locked item creates a new timer.
                        timerTask.cancel();
                        timerTask = null;
                        timer.cancel();
                        timer = null;

                        if (!Constants.isShared) {
                            mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() - 1000);
                            // Sent with what MSG_TIMER_COUNT instead of refreshmsgId, so the
                            // listener can tell a time-limit pause apart.
                            AudioService2.sendMessage(MSG_TIMER_COUNT, mMediaPlayer.isPlaying(), false, mMediaPlayer, msg);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 加载音频
     * <p/>
     * void
     *
     */
    private void loadAndplay() {
        // Sets up the timer for the item, then chooses among playing the cached file, toggling the
        // current item, or starting a new download.
        LogUtil.i(TAG, "loadAndplay");

        // 设置计时器
        if (audiotoplay != null) {
            // Set only when audiotoplay is non-null; otherwise the previous URL stays in place.
            urltoplay = audiotoplay.getUrl();
            currentAudioId = audiotoplay.getAudioId();
            Constants.urltoplay = audiotoplay.getUrl();

            // Lock 0 means no time limit, so any timer left from a previous item is stopped.
            if (audiotoplay.getLock() == 0) {
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else {
                // isShared is also checked when the limit is hit, so a share made during playback
                // stops the pause and seek.
                if(!Constants.isShared){
                    if (timer == null) {
                        // A daemon Timer thread; its task only posts to servicehandler, so player
                        // calls stay on the main thread.
                        timer = new Timer(true);
                        timerTask = new TimerTask() {

                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = MSG_TIMER_COUNT;
                                servicehandler.sendMessage(message);
                            }
                        };
                        // First tick after one second, then every second, while the timer lives.
                        timer.schedule(timerTask, 1000, 1000);
                    }
                }else{
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }

        /**
         * 检查本地文件是否存在 存在 直接播放 不存在下载
         */
        if (!TextUtils.isEmpty(urltoplay)) {
            // Keeps the last slash, for example a URL ending in /b.mp3 gives /b.mp3, which the
            // File constructor resolves to b.mp3 inside the user cache.
            String filename = urltoplay.substring(urltoplay.lastIndexOf("/"));
            realFile = new File(CacheUtils.getUserCache(context), filename);
            LogUtil.i(TAG, "loadAndplay|realFile|" + realFile.getAbsolutePath());
            // A zero-length file is treated as missing and downloaded again.
            if (realFile.exists() && realFile.length() > 0) {
                // The flag is set to true so a download still running stops. It is reset to false
                // only when no download task is running; a new task clears it itself.
                Constants.isCancelAsyncTask = true;
                LogUtil.i(TAG, "loadAndplay|realFile|realFile.exists() && realFile.length() > 0");
                realFileAbsolutePath = realFile.getAbsolutePath();
                // Same id as the loaded item toggles pause; a different id builds a new player
                // from realFileAbsolutePath.
                if (audiotoplay.getAudioId().equals(Constants.audioId)) {
                    servicehandler.sendEmptyMessage(MEDIA_PAUSE_RESUME);
                } else {
                    servicehandler.sendEmptyMessage(MEDIA_INIT_SOURCE);
                }
                if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                    Constants.isCancelAsyncTask = false;
                }
            } else {
                // Without a network nothing is played or reported; only a toast is shown.
                if (!CommonUtils.hasNetwork(AudioService2.this)) {
                    CommonUtils.showToast(context, "获取数据失败，请检查网络");
                } else {
                    LogUtil.i(TAG, "loadAndplay|DownLoadTask|");
                    if (audiotoplay.getAudioId().equals(Constants.audioId)) {
                        LogUtil.i(TAG, "loadAndplay|MSG_AUDIO_PAUSE_RESUME|" + "if ");
                        servicehandler.sendEmptyMessage(MEDIA_PAUSE_RESUME);
                    } else {
                        // The old task is cancelled before the new one starts. Its loop stops
                        // through Constants.isCancelAsyncTask, which the new task's onPreExecute
                        // sets.
                        if (task != null && !task.isCancelled()) {
                            task.cancel(true);
                        }
                        task = new DownLoadTask();
                        task.execute();
                    }
                }
            }
        }
    }

    /**
     * Playback threshold in KB, recomputed by initKBBuffer for each download from the
     * Content-Length.
     */
    public static int INTIAL_KB_BUFFER = 6;
    /**
     * Suffix for playingMedia files. It is only incremented, so names keep rising across
     * downloads, and counter - 1 is the file the current player reads.
     */
    public static int counter = 0;
    /**
     * Written by the download thread per chunk and read by MSG_BLOCK on the main thread.
     */
    public static int totalKbRead = 0;

    /**
     * loadAudio 这个方法在AsyncTask 线程中可以直接使用handler 去 更新或者是只能usernotifydata去更新，这个线程中不能直接去更新控件
     */
    public static synchronized File loadAudio(String urlpath, File cacheDir, File realFile, Handler servicehandler, Message msg) {
        // Synchronized on the class, so a second download blocks until the first returns. It
        // returns the temporary file on success and null on cancel or failure.
        LogUtil.i(TAG, "loadAudio||");
        File file = null;
        Constants.audioId = currentAudioId;
        // Reports arg1 0 and arg2 1, telling the listener that loading has begun.
        sendMessage(refreshmsgId, false, true, null, msg);
        FileOutputStream out = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            // A single fixed temporary name is reused for every download, and a non-empty leftover
            // is deleted first.
            file = new File(cacheDir, "downloadingMedia.dat");
            if (file.exists() && file.length() > 0) {
                //文件存在就先删除
                file.delete();
                file = null;
                file = new File(cacheDir, "downloadingMedia.dat");
            }
            // 对于下载中的文件不能用realFile来及逆行命名
            /* 得到输入流 */
            URL url = new URL(urlpath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect or read stalls over five seconds throw, and the catch below reports the
            // failure.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);

            int code = conn.getResponseCode();
            // getContentLength returns -1 when the server sends no length, and initKBBuffer then
            // gives a threshold of 0.
            int bytes = conn.getContentLength();
            LogUtil.i(TAG, "code|" + code + "|" + "|bytes|" + bytes);
            if (code == 200) {
                // 初始化kb的buffer
                initKBBuffer(bytes);
                LogUtil.i(TAG, "loadAudio|code == 200|INTIAL_KB_BUFFER|" + INTIAL_KB_BUFFER);
                out = new FileOutputStream(file);
                is = conn.getInputStream();

                byte[] buffer = new byte[16 * 1024];

                int len = -1;

                int totalbytes = 0;
                LogUtil.i(TAG, "while|out");
                while ((len = is.read(buffer)) != -1) {

                    // Checked after each read and before writing, so a cancel takes effect within
                    // one chunk and leaves no partial temporary file.
                    if (Constants.isCancelAsyncTask) {
                        LogUtil.i(TAG, "return null|" + "Constants.isCancelAsyncTask|" + Constants.isCancelAsyncTask);
                        out.close();
                        is.close();
                        file.delete();
                        file = null;
                        LogUtil.i(TAG, "return file|while|Constants.isCancelAsyncTask");
                        return null;
                    }

                    LogUtil.i(TAG, "while|in");

                    /* 将Buffer中的数据写到outputStream对象中 */
                    out.write(buffer, 0, len);

                    totalbytes += len;
                    totalKbRead = totalbytes / 1000;
                    LogUtil.i(TAGDATA, "while|in|len|" + len + "|totalBytesRead|" + totalbytes + "|totalKbRead|" + totalKbRead);

                    LogUtil.i(TAG, "Constants.isCancelAsyncTask|" + Constants.isCancelAsyncTask);
                    // 边下边播功能
                    msg = new Message();
                    msg.obj = urlpath;
                    msg.what = MSG_BLOCK;
                    // One MSG_BLOCK per chunk, carrying the URL; the handler decides whether to
                    // start or swap players.
                    servicehandler.sendMessage(msg);
                }
                /* 关闭流 */
                out.close();
                is.close();
                LogUtil.i(TAG, "return file;|");
                // 下载完成 发送一次MSG_START_PLAY_FILE
                servicehandler.sendMessage(servicehandler.obtainMessage(MSG_START_PLAY_FILE, urlpath));
                LogUtil.i(TAG, "return file|200|" + file.length());
                // The completed download is copied to the cache name loadAndplay checks, so the
                // next start plays it from disk.
                moveFile(file, realFile);
                return file;
            } else {
                //code !=200 存在文件
                LogUtil.i(TAG, "return null;|");
                // A non-200 response clears the item and reports arg1 0 and arg2 0.
                file.delete();
                file = null;
                Constants.audioId = "-1";
                sendMessage(refreshmsgId, false, false, null, msg);
                LogUtil.i(TAG, "return file|!200|");
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "catch return null;|" + "e.toString|" + e.toString());
            DownLoadUtil.closeQuietly(out);
            DownLoadUtil.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
            file.delete();
            Constants.audioId = "-1";
            sendMessage(refreshmsgId, false, false, null, msg);
            LogUtil.i(TAG, "return file|catch|");
            file = null;
        }
        return file;
    }

    public static void initKBBuffer(int byteslenght) {
        // Files over 120 KB use the default INTIAL_KB_BUFFER of 6. Smaller files get half their
        // size in KB; for example, 100 KB gives 50 and 1000 bytes gives 0.
        if (byteslenght / 1024 > 120) {
            INTIAL_KB_BUFFER = 6;
        } else {
            // A Content-Length of -1 gives -1 / 1024 = 0 and then 0, so playback starts on the
            // first block.
            INTIAL_KB_BUFFER = byteslenght / 1024 / 2;
        }
    }

    /**
     * 第一次播放
     *
     * @param cacheDir
     * @param msg
     */
    public void firstPlay(File cacheDir, Message msg) {
        // Copies all data downloaded so far into a new playingMedia file and plays it from the
        // start.
        LogUtil.i(TAG, "startMediaPlayer|");
        try {
            waitingForBlock = false;
            // With counter 0 this makes playingMedia0.dat and leaves counter 1, so the next
            // transfer treats playingMedia0.dat as the old file.
            File bufferedFile = new File(cacheDir, "playingMedia" + (counter++) + ".dat");
            File loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");
            LogUtil.i(TAGDATA, "startMediaPlayer||loadingBlockFile.length|" + loadingBlockFile.length() + "|bufferedFile.length|" + bufferedFile.length());
            // moveFile copies, so downloadingMedia.dat keeps growing while this snapshot is
            // played.
            moveFile(loadingBlockFile, bufferedFile);
            LogUtil.i(TAG, "Buffered File path: " + bufferedFile.getAbsolutePath());
            LogUtil.i(TAG, "Buffered File length: " + bufferedFile.length() + "");

            createMediaPlayer(bufferedFile);
            // Set after createMediaPlayer has already called prepare.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.start();
            LogUtil.i(TAGDATA, "startMediaPlayer|mMediaPlayer.getDuration|" + mMediaPlayer.getDuration() + "|loadingBlockFile.length|" + loadingBlockFile.length() + "|bufferedFile.length|" + bufferedFile.length());
            // Reports arg1 1 when start succeeded, with arg2 0, which ends the loading state.
            sendMessage(refreshmsgId, mMediaPlayer.isPlaying(), false, mMediaPlayer, msg);
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions reach the catch in the MSG_BLOCK
            // case.
            LogUtil.i(TAG, "Error initializing the MediaPlayer." + e);
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            sendMessage(refreshmsgId, false, false, null, msg);
            return;
        }
    }

    /**
     * Creates the Media Player for our new data file
     *
     * @param mediaFile
     * @throws IOException
     */
    public void createMediaPlayer(File mediaFile) throws IOException {
        // Builds and prepares a player on a local file without releasing the previous one; callers
        // keep and release the old player themselves.
        LogUtil.i(TAGDATA, "createMediaPlayer|mMediaPlayer!=null|mediaFile.length|"
                + mediaFile.length());
        if (mMediaPlayer != null) {
            LogUtil.i(TAGDATA, "createMediaPlayer|mMediaPlayer!=null|mMediaPlayer.getDuration|"
                    + mMediaPlayer.getDuration() + "|mMediaPlayer.getCurrentPosition|" + mMediaPlayer.getCurrentPosition());
        } else {
            LogUtil.i(TAGDATA, "createMediaPlayer|mMediaPlayer==null|");
        }
        // Every new streaming player records the item as loaded, so loadAndplay toggles it on the
        // next start.
        Constants.audioId = currentAudioId;
        // 本地文件可以播放
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.i(TAG, "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
                // Returning false makes MediaPlayer call the completion listener after an error,
                // so an error is handled like the end of the buffer.
                return false;
            }
        });
        mMediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        LogUtil.i(TAG, "createMediaPlayer|mMediaPlayer|" + "onCompletion|");
                        // A partial buffer may end while the download is still running; the
                        // next block resumes playback.
                        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                            waitingForBlock = true;
                            return;
                        }
                        // Reached when the download has finished, so this is the real end of the
                        // audio.
                        sendMessage(refreshmsgId, false, false, mMediaPlayer, msg);
                        Constants.isCancelAsyncTask = true;
                        Constants.audioId = "-1";
                    }
                });

        // MediaPlayer is given the file descriptor rather than the path. The stream is closed
        // once setDataSource has returned.
        FileInputStream fis = new FileInputStream(mediaFile);
        try {
            mMediaPlayer.setDataSource(fis.getFD());
        } finally {
            fis.close();
        }
        // Synchronous prepare on the calling thread, here the main thread.
        mMediaPlayer.prepare();
        LogUtil.i(TAGDATA, "|createMediaPlayer|mMediaPlayer.isPlaying|" + mMediaPlayer.isPlaying());
    }

    /**
     * Transfers the data from the file downloaded by the download Thread then
     * creates a new MediaPlayer and sets the current position to the previous
     * position of the old Media Player.
     */
    public void transferBlockAndPlay(File cacheDir) {
        // Rebuilds the player on a longer copy of the download and continues from the old
        // position. Nothing happens when there is no player.
        LogUtil.i(TAG, "transferBufferToMediaPlayer|");
        MediaPlayer oldPlayer = mMediaPlayer;
        boolean isPlaying = false;
        try {
            if (mMediaPlayer != null) {
                // Create a new media player and set the listeners
                isPlaying = mMediaPlayer.isPlaying();
                int curPosition = mMediaPlayer.getCurrentPosition();
                // oldbufferedFile is built from the previous counter value, the file the old
                // player was reading; bufferedFile takes the current value before the increment.
                File oldbufferedFile = new File(cacheDir, "playingMedia" + (counter - 1) + ".dat");

                // With counter 3, the old file is playingMedia2.dat, the new one
                // playingMedia3.dat, and counter becomes 4.
                File bufferedFile = new File(cacheDir, "playingMedia" + (counter++) + ".dat");

                //退出程序这个临时的删除
                bufferedFile.deleteOnExit();
                // Copied after the old position is read and before the old player is paused, so a
                // failed copy leaves the old player running.
                File loadingBlockFile = new File(cacheDir, "downloadingMedia.dat");
                LogUtil.i(TAG, "transferBufferToMediaPlayer|");
                moveFile(loadingBlockFile, bufferedFile);

                LogUtil.i(TAGDATA, "beforeMedia|transferBufferToMediaPlayer|loadingBlockFile.length|" + loadingBlockFile.length() + "|bufferedFile.length|" + bufferedFile.length()
                        + "|mMediaPlayer.getDuration|" + mMediaPlayer.getDuration());
                // The old player is paused and released once the new one has started.
                mMediaPlayer.pause();
                createMediaPlayer(bufferedFile);
                // The new file holds all earlier data, so the same millisecond position points to
                // the same audio.
                mMediaPlayer.seekTo(curPosition);

                // Restart if at end of prior buffered content or mediaplayer was
                // previously playing.
                boolean atEndOfFile = mMediaPlayer.getDuration()
                        - mMediaPlayer.getCurrentPosition() <= 1000;
                // Example: a player that ran to its end at 8000 ms with 12000 ms now buffered
                // leaves 4000 ms, so atEndOfFile is false, but waitingForBlock starts it; a player
                // the user paused stays paused.
                if (isPlaying || atEndOfFile || waitingForBlock) {
                    mMediaPlayer.start();
                }
                waitingForBlock = false;
                // Released only after the new player is prepared and positioned, keeping the gap
                // in playback short.
                oldPlayer.release();
                LogUtil.i(TAGDATA, "afterMedia|transferBufferToMediaPlayer|loadingBlockFile.length|" + loadingBlockFile.length() + "|bufferedFile.length|" + bufferedFile.length()
                        + "|mMediaPlayer.getDuration|" + mMediaPlayer.getDuration());
                // The old snapshot is deleted once no player reads it, so only the newest
                // playingMedia file is kept.
                oldbufferedFile.delete();
                LogUtil.i(TAGDATA, "|transferBufferToMediaPlayer|mMediaPlayer.isPlaying|" + mMediaPlayer.isPlaying());
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "Error updating to newly loaded content." + e);
            // If createMediaPlayer failed after replacing the field, the new player is released
            // and the old one restored and restarted if it was playing.
            if (oldPlayer != null && mMediaPlayer != oldPlayer) {
                mMediaPlayer.release();
                mMediaPlayer = oldPlayer;
                if (isPlaying) {
                    mMediaPlayer.start();
                }
            }
            return;
        }
    }

    /**
     * Move the file from oldLocation to newLocation
     *
     * @param oldLocation Location of the file to move.
     * @param newLocation Location to where you want the file moved.
     * @throws IOException
     */
    public static void moveFile(File oldLocation, File newLocation)
            throws IOException {

        // Copies rather than moves: the source is left in place, and the target is overwritten.
        if (!oldLocation.exists()) {
            throw new IOException("Old location does not exist when transferring "
                    + oldLocation.getPath() + " to " + newLocation.getPath());
        }

        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(
                oldLocation));
        BufferedOutputStream writer = null;
        try {
            writer = new BufferedOutputStream(
                    new FileOutputStream(newLocation, false));
        } finally {
            // If opening the target fails, the source stream is closed here before the exception
            // propagates.
            if (writer == null) {
                reader.close();
            }
        }
        try {
            byte[] buff = new byte[8192];
            int numChars;
            // Copies in 8 KB reads until end of stream, so the snapshot holds whatever length the
            // source had during the copy.
            while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
                writer.write(buff, 0, numChars);
            }
        } catch (IOException e) {
            throw new IOException("IOException when transferring "
                    + oldLocation.getPath() + " to " + newLocation.getPath());
        } finally {
            // Both streams are closed whether the copy succeeded or not; a close failure is
            // logged, not thrown.
            if (reader != null) {
                try {
                    writer.close();
                    reader.close();
                } catch (IOException e) {
                    LogUtil.i(TAG, "Error closing files when transferring "
                            + oldLocation.getPath() + " to " + newLocation.getPath());
                }
            }
        }

    }

    /**
     * arg1 is 1 only when mMediaPlayer is non-null and isPlaying is true; arg2 keeps the value
     * Message.obtain gives it.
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
        AudioService2.refreshHandler.sendMessage(msg);
    }

    /**
     * arg1 is 1 only when a player is given and isPlaying is true; arg2 is 1 while loading.
     */
    public static void sendMessage(int what, boolean isPlaying, boolean isloading, MediaPlayer mediaPlayer, Message msg) {
        msg = Message.obtain();
        msg.what = what;
        if (mediaPlayer != null) {
            if (isPlaying) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
        } else {
            msg.arg1 = 0;
        }

        if (isloading) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }

        AudioService2.refreshHandler.sendMessage(msg);
    }

    /**
     * Runs loadAudio on an AsyncTask background thread and stops any current player first.
     */
    class DownLoadTask extends AsyncTask<Void, Integer, Object> {

        @Override
        protected void onPreExecute() {
            LogUtil.i(TAG, "loadAndplay|onPreExecute|");
            // A new download stops the previous player before the first block can create a new
            // one.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // Set on the main thread so a loop still running from an earlier download stops.
            Constants.isCancelAsyncTask = true;
            LogUtil.i(TAG, "loadAndplay|onPreExecute|Constants.isCancelAsyncTask" + " = true");
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params) {
            LogUtil.i(TAG, "loadAndplay|doInBackground|");

            LogUtil.i(TAG, "loadAndplay|doInBackground|audiotoplay.getAudioId()|"
                    + audiotoplay.getAudioId() + "|Constants.audioId|" + Constants.audioId);
            LogUtil.i(TAG, "loadAndplay|loadAudio|else");
            // Cleared on the background thread just before loadAudio.
            Constants.isCancelAsyncTask = false;
            // Returns null when the download is cancelled or fails.
            return loadAudio(urltoplay, cacheDir, realFile, servicehandler, msg);
        }

        protected void onPostExecute(File result) {
            LogUtil.i(TAG, "loadAndplay|onPostExecute|");
            super.onPostExecute(result);
        }
    }
}
