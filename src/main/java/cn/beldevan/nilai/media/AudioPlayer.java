/*
 * Plays one audio source and forwards the player's prepared, completion and error events to an
 * OnPlayListener. start sets the data source and calls prepareAsync, and playback begins only in
 * the prepared callback. The player is released when playback completes, when an error is
 * reported, or when setting the source throws.
 */
package cn.beldevan.nilai.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.netease.nimlib.sdk.media.player.OnPlayListener;

import java.io.IOException;

/**
 * 播放一个语音文件（本地路径或网址），播放进程通过 OnPlayListener 回调
 */
public class AudioPlayer {

    private String path;
    private OnPlayListener listener;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    /**
     * @param streamType AudioManager 的音频流类型
     */
    public void start(int streamType) {
        // Each call creates a new player, and the field keeps only the most recent one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(streamType);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The listener is told the audio is prepared before playback actually starts.
                listener.onPrepared();
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released before the listener is notified, so the listener must not
                // touch mp.
                mp.release();
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                listener.onError("what=" + what + ", extra=" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            mediaPlayer.release();
            listener.onError(e.toString());
        }
    }
}
