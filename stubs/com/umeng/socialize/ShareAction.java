// Stand-in for the Umeng share SDK (plain: no share platform is reached, so share() and open() report onError,
// i.e. "not shared").
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * The with and set methods only store their values and return this, and the image, link, title and
 * text are never read. Instead of sharing, share and open just post onError on the main thread.
 */
public class ShareAction {
    private final Activity activity;
    private UMImage media;
    private String targetUrl;
    private String title;
    private String text;
    private UMShareListener callback;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public void share() {
        notShared(platform);
    }

    // The share board would list displayList; no platform on it can share here.
    public void open(ShareBoardConfig config) {
        notShared(displayList != null && displayList.length > 0 ? displayList[0] : null);
    }

    private void notShared(final SHARE_MEDIA target) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(target, new IllegalStateException(target + " is not available in this build"));
            }
        });
    }
}
