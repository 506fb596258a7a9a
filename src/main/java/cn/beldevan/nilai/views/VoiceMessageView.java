/*
 * Voice message bubble that shows a speaker icon and a duration label, plays an audio file with
 * MediaPlayer and counts the label down once a second. The gravity set in XML picks the left or
 * right variant: the icon, the animation and which side of the text the icon sits on. playVoice
 * toggles, so calling it while playing stops playback instead. stopVoice is the shared cleanup
 * path for completion, errors, detach and the toggle: it releases the player, cancels the
 * countdown and restores the static icon and the label.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.zenteno.core.AppContainer;
import com.zenteno.core.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音消息扩展view
 */
public class VoiceMessageView extends LinearLayout {
    private static final String TAG = "VoiceMessageView";
    /**
     * The label that stopVoice restores; it is null until setVoiceSecond is called.
     */
    private String voiceSecond;
    private int gravity = Gravity.LEFT;
    /**
     * Set as soon as preparation is requested, not when sound starts, so a second tap during
     * preparation already stops playback.
     */
    private boolean isPlaying = false;
    private ImageView voiceIcon;
    private AnimationDrawable voiceAnimation;
    TextView durationText;
    /**
     * Replaced with a new Timer for each playback because a cancelled Timer cannot schedule again.
     * Its identity lets outdated countdown posts recognise themselves.
     */
    Timer countdownTimer = new Timer();
    MediaPlayer mediaPlayer;

    public VoiceMessageView(Context context) {
        super(context);
        init(context, null);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoiceMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceMessageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        String text = null;
        if (attrs != null) {
            // Reads android:gravity and android:text; indexes 0 and 1 follow the order of this
            // attribute array.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.gravity, android.R.attr.text});
            gravity = a.getInt(0, gravity);
            text = a.getString(1);
            a.recycle();
        }
        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        voiceIcon = new ImageView(context);
        durationText = new TextView(context);
        // Only an exact LEFT gives the left layout; every other gravity value, including START,
        // uses the right layout.
        if (gravity == Gravity.LEFT) {
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_chat_voice_left);
            setGravity(gravity | Gravity.CENTER_VERTICAL);
            voiceIcon.setImageResource(R.drawable.i_voice_right3);
            addView(voiceIcon, params);
            // The second child gets its own params, so only it gets the 6dp gap.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            addView(durationText, params);
        } else {
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_chat_voice_right);
            setGravity(gravity | Gravity.CENTER_VERTICAL);
            voiceIcon.setImageResource(R.drawable.i_voice_left3);
            addView(durationText, params);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            addView(voiceIcon, params);
        }
        if (text != null) {
            durationText.setText(text);
        }
    }

    public void setVoiceSecond(String seconds) {
        this.voiceSecond = seconds;
        durationText.setText(seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVoice();
    }

    /**
     * seconds seeds the countdown. The task decrements before posting and stops posting below 0,
     * so seconds 3 shows 2, 1, 0 at about one-second steps.
     */
    public void playVoice(String path, final int seconds) {
        try {
            if (isPlaying) {
                stopVoice();
                return;
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The previous timer is cancelled and a new one created before playback
                    // starts, so at most one countdown updates this view.
                    countdownTimer.cancel();
                    final Timer timer = new Timer();
                    countdownTimer = timer;
                    mediaPlayer.start();
                    countdownTimer.schedule(new TimerTask() {
                        int remaining = seconds;

                        @Override
                        public void run() {
                            remaining--;
                            if (remaining >= 0) {
                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posts run on the main thread later; this check drops
                                        // updates from a stopped playback or from a timer that has
                                        // since been replaced.
                                        if (isPlaying && countdownTimer == timer) {
                                            durationText.setText(String.valueOf(remaining));
                                        }
                                    }
                                });
                            }
                        }
                    }, 0, 1000);
                }
            });
            isPlaying = true;

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            // Preparation is asynchronous, so this method returns at once and playback and the
            // countdown begin in onPrepared.
            mediaPlayer.prepareAsync();

        } catch (Exception ex) {
            // Any setup failure, such as a bad data source, goes through the same stop path, which
            // also releases the partly built player.
            Logger.error(TAG, "play voice error");
            stopVoice();
            return;
        }

        // Reached only when no error was caught, so the animation starts once preparation
        // began.
        voiceIcon.setImageDrawable(voiceAnimation);
        voiceAnimation.start();
    }

    /**
     * Each step is guarded separately, so an exception from the player in one step does not skip
     * the release or the reset of the icon and label.
     */
    public void stopVoice() {
        try {
            countdownTimer.cancel();
        } catch (Exception e) {
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception ex) {
            } finally {
                try {
                    mediaPlayer.release();
                } catch (Exception ex) {
                }
            }
        }
        isPlaying = false;
        voiceAnimation.stop();
        if (gravity == Gravity.LEFT) {
            voiceIcon.setImageResource(R.drawable.i_voice_right3);
        } else {
            voiceIcon.setImageResource(R.drawable.i_voice_left3);
        }
        // Restores the value from setVoiceSecond, undoing the countdown.
        durationText.setText(voiceSecond);
    }
}
