/*
 * Shows a tappable voice-message bubble: an icon plus a duration label, ordered by the
 * android:gravity attribute. setVoiceData stores the URL and duration and, whenever the cached
 * file for that URL is missing, starts a background download into a cache folder. A tap calls
 * playVoice, which builds an AudioPlayer for the cached file or a local path, and the
 * OnPlayListener callbacks swap the icon between a static image and an animation. The player field
 * is the only playback state: playVoice sets it and completion, interruption or error clear it.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.media.AudioPlayer;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.zenteno.core.AppContainer;
import com.zenteno.core.download.HttpUtils;
import com.zenteno.core.image.FileNameUtils;
import com.zenteno.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatVoiceView extends LinearLayout implements OnPlayListener {
    static private final String TAG = "ChatVoiceView";

    private ImageView voiceIcon;
    private TextView durationText;
    private AudioPlayer player;
    private AnimationDrawable voiceAnimation;

    private String voiceText;
    private String voiceUrl;
    /**
     * Left by default; any other value read from XML takes the right-hand layout and colors.
     */
    private int gravity = Gravity.LEFT;

    public ChatVoiceView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChatVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatVoiceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Builds both children in code, so the view needs no layout file; every constructor calls it,
     * the code-only one with null attrs.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attributes = new int[] { android.R.attr.gravity };
            TypedArray a = context.obtainStyledAttributes(attrs, attributes);
            // Index 0 of the TypedArray is android:gravity, the only attribute requested; the
            // current default is kept when it is absent.
            gravity = a.getInt(0, gravity);
            a.recycle();
        }
        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        voiceIcon = new ImageView(context);
        durationText = new TextView(context);
        durationText.setTextSize(12);
        // Left gravity puts the icon before the label with grey text; otherwise the label comes
        // first in white and the icon last.
        if (gravity == Gravity.LEFT) {
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_chat_voice_left);
            durationText.setTextColor(Color.parseColor("#666666"));
            setGravity(gravity | Gravity.CENTER_VERTICAL);
            voiceIcon.setImageResource(R.drawable.i_voice_right3);
            addView(voiceIcon, params);
            // The second child gets its own params, so only it gets the 6dp spacing.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // applyDimension scales 6dp by screen density and the cast truncates: density 1.5
            // gives 9px, density 2.75 gives 16.5, stored as 16.
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            addView(durationText, params);
        } else {
            voiceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_chat_voice_right);
            durationText.setTextColor(Color.parseColor("#FFFFFF"));
            setGravity(gravity | Gravity.CENTER_VERTICAL);
            voiceIcon.setImageResource(R.drawable.i_voice_left3);
            addView(durationText, params);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            addView(voiceIcon, params);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ChatVoiceView$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                playVoice();
            }
        });
    }

    /**
     * The duration string is shown as given, not parsed. The cache check and download run on each
     * call for whatever url is passed.
     */
    public void setVoiceData(String url, String duration) {
        voiceText = duration;
        voiceUrl = url;
        durationText.setText(duration);
        downloadVoiceIfMissing(url);
    }

    /**
     * Call setVoiceData first, or voiceUrl is null. Remote URLs play from the local cache path,
     * and a tap is ignored until the download has finished. Any other string is passed on as a
     * local path. A tap while the voice still plays is ignored, so two players never overlap.
     */
    public void playVoice() {
        if (player != null) {
            return;
        }
        if (voiceUrl.startsWith("http")) {
            String path = getVoiceFilePath(voiceUrl);
            if (!new File(path).exists()) {
                return;
            }
            // Each play creates a new player; the one before has completed or failed.
            player = new AudioPlayer(getContext(), path, this);
        } else {
            player = new AudioPlayer(getContext(), voiceUrl, this);
        }
        // Playback uses the music stream, so the media volume controls it.
        player.start(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onPrepared() {
        voiceIcon.setImageDrawable(voiceAnimation);
        voiceAnimation.start();
    }

    /**
     * Completion, interruption and error all drop the player, restore the same static icon and
     * stop the animation.
     */
    @Override
    public void onCompletion() {
        player = null;
        if (gravity == Gravity.LEFT) {
            voiceIcon.setImageResource(R.drawable.i_voice_right3);
        } else {
            voiceIcon.setImageResource(R.drawable.i_voice_left3);
        }
        voiceAnimation.stop();
    }

    @Override
    public void onInterrupt() {
        player = null;
        if (gravity == Gravity.LEFT) {
            voiceIcon.setImageResource(R.drawable.i_voice_right3);
        } else {
            voiceIcon.setImageResource(R.drawable.i_voice_left3);
        }
        voiceAnimation.stop();
    }

    @Override
    public void onError(String errorText) {
        player = null;
        if (gravity == Gravity.LEFT) {
            voiceIcon.setImageResource(R.drawable.i_voice_right3);
        } else {
            voiceIcon.setImageResource(R.drawable.i_voice_left3);
        }
        voiceAnimation.stop();
    }

    @Override
    public void onPlaying(long currentTime) {
        Logger.info(TAG, "onPlaying");
    }

    /**
     * The file is only checked for existence. The download is written to a temporary file and
     * renamed only when complete.
     */
    private void downloadVoiceIfMissing(final String url) {
        // The target path comes from getVoiceFilePath, the same one playVoice checks, so a
        // finished download is found by the next tap.
        final File file = new File(getVoiceFilePath(url));
        if (!file.exists()) {
            // Network I/O runs off the calling thread through AppContainer.runInBackground;
            // nothing reports back to the view, so the bubble does not change when the download
            // ends.
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        File tmp = new File(file.getPath() + ".tmp");
                        // && short-circuits: the rename is tried only after a successful download,
                        // and a failed rename also counts as failure.
                        boolean ok = HttpUtils.download(url, tmp) && tmp.renameTo(file);
                        if (ok) {
                            Logger.info(TAG, "语音下载成功");
                        } else {
                            Logger.error(TAG, "语音下载失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "语音下载异常", e);
                    }
                }
            });
        }
    }

    private String getVoiceFilePath(String url) {
        // Joins the voice cache folder and the file name FileNameUtils derives from the URL;
        // download and playback both build the path here.
        return getVoicePath() + "/" + FileNameUtils.toFileName(url);
    }

    private String getVoicePath() {
        String path;
        // External cache is used only while external storage is mounted; otherwise the app's
        // internal cache holds the voice folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = getContext().getExternalCacheDir().getPath() + "/voice";
        } else {
            path = getContext().getCacheDir().getPath() + "/voice";
        }
        File file = new File(path);
        // The folder is created on demand, so callers can write straight into the returned path.
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
}
