/*
 * Singleton wrapper around one MediaPlayer that plays either a local file, prepared synchronously,
 * or a URL, prepared asynchronously and started once ready. playAudio resets or recreates the
 * player before each track, and release frees it and leaves the field null; pause, resume and
 * isPlaying all tolerate that null state. The completion Runnable given to playAudio is only
 * stored, and it runs when a caller invokes invokeCallback.
 */
package cn.beldevan.nilai.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenteno.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer2 {

    static final String TAG = "AudioVolumeHelper";

    /**
     * Created lazily by getInstance; every caller shares this one instance and its player.
     */
    private static AudioPlayer2 instance;
    public MediaPlayer mediaPlayer;
    /**
     * Replaced by each playAudio call and run only through invokeCallback.
     */
    private Runnable completionCallback;
    /**
     * Records the path argument of the latest playAudio call, even when it is empty; the URL is
     * not recorded.
     */
    private String currentPath;

    public static AudioPlayer2 getInstance() {
        if (instance == null) {
            instance = new AudioPlayer2();
        }
        return instance;
    }

    private AudioPlayer2() {
        mediaPlayer = new MediaPlayer();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * After release the player is null, so isPlaying returns false until playAudio creates a new
     * one.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Player was never prepared; nothing to stop.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    public synchronized void playAudio(final String path, final String url, final Runnable onComplete) {
        // A released player is rebuilt, and an existing one is reset to idle so that a new data
        // source can be set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        currentPath = path;
        completionCallback = null;
        completionCallback = onComplete;
        try {
            if (!TextUtils.isEmpty(path)) {
                File mFile = new File(path);
                FileInputStream fis = new FileInputStream(mFile);
                // The stream is closed once setDataSource returns or throws.
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                // The synchronous prepare blocks the calling thread until the local file is ready.
                mediaPlayer.prepare();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                mediaPlayer.start();
            }

            if (!TextUtils.isEmpty(url)) {
                Logger.info(TAG, "playAudio|url|" + url);

                // URL playback prepares in the background, and the prepared listener starts
                // playback, so start is not called here.
                mediaPlayer.setDataSource(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        Logger.info(TAG, "playAudio|url|onPrepared");
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger.info(TAG, "playAudio|url|onCompletion");
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void invokeCallback() {
        if (completionCallback != null) completionCallback.run();
    }
}
