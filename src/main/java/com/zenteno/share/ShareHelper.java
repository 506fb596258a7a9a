/*
 * Static helpers for the share library's ShareAction. Each public method fills in defaults and
 * calls shareImageInternal or shareLinkInternal. These check that the activity is still live,
 * validate the media, then share straight to a target platform or open a share board listing only
 * WEIXIN and WEIXIN_CIRCLE. By default, results appear as toasts through defaultListener.
 * initPlatforms sets the platform keys, and AppContainer.init must have run, since images and
 * toasts use AppContainer.appContext.
 */
package com.zenteno.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import cn.beldevan.nilai.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.SystemInfo;

import java.io.File;

/**
 * 分享帮助类
 */
public class ShareHelper {

    // 默认发布的平台列表
    private static final SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};

    // 注意：这里定义为静态变量
    private static ToastShareListener defaultListener = new ToastShareListener();

    /**
     * 初始化分享平台
     */
    public static void initPlatforms(Application app, String weiXinKey,
                                     String wxSecret, String WbSinaKey, String wbSecret) {
        // The keys are stored globally in PlatformConfig, then UMShareAPI.get(app) obtains the
        // share API with them in place.
        PlatformConfig.setWeixin(weiXinKey, wxSecret);
        PlatformConfig.setSinaWeibo(WbSinaKey, wbSecret);
        Config.REDIRECT_URL = "http://www.share-redirect.example";
        UMShareAPI.get(app);
    }

    /**
     * Stores nothing and ignores the context; every sharing method is static.
     */
    public ShareHelper(Context context) {
    }

    /*** 分享图片_start ****************/

    // 弹出dialog，分享图片
    public static void shareImageFile(Activity context, File imgFile) {
        // A null target opens the share board, and a null URL makes the internal method use the
        // file.
        shareImageInternal(context, null, null, imgFile, defaultListener);
    }

    // 使用targetMedia分享图片
    public static void shareImageFileTo(Activity context, SHARE_MEDIA targetMedia,
                                        File imgFile) {
        shareImageInternal(context, targetMedia, null, imgFile, defaultListener);
    }

    // 弹出dialog，分享图片
    public static void shareImageUrl(Activity context, String imgUrl) {
        shareImageInternal(context, null, imgUrl, null, defaultListener);
    }

    public static void shareImageUrlTo(Activity context, SHARE_MEDIA targetMedia,
                                       String imgUrl) {
        shareImageInternal(context, targetMedia, imgUrl, null, defaultListener);
    }

    public static void shareImageUrlToWithListener(Activity context, SHARE_MEDIA targetMedia,
                                                   String imgUrl, UMShareListener listener) {
        // The caller's listener replaces the toast listener; passing null sets no callback at all,
        // because setCallback is then skipped.
        shareImageInternal(context, targetMedia, imgUrl, null, listener);
    }

    private static void shareImageInternal(Activity activity, SHARE_MEDIA targetMedia,
                                           String imgUrl, File imgFile, UMShareListener listener) {
        // A null or finishing activity returns silently, with no toast.
        if (!isActivityValid(activity)) {
            return;
        }

        // The URL wins when both are given. With an empty URL and a file not on disk, only the
        // error toast is shown.
        if (!TextUtils.isEmpty(imgUrl) || (imgFile != null && imgFile.exists())) {
            ShareAction action = new ShareAction(activity);
            if (!TextUtils.isEmpty(imgUrl)) {
                action.withMedia(new UMImage(AppContainer.appContext, imgUrl));
            } else {
                action.withMedia(new UMImage(AppContainer.appContext, imgFile));
            }
            // 设置回调
            if (listener != null) {
                action.setCallback(listener);
            }
            // 可以指定默认分享平台
            if (targetMedia != null) {
                action.setPlatform(targetMedia);
                // Shares directly to the chosen platform without showing the board.
                action.share();
            } else {
                // 弹出分享Dialog
                action.setDisplayList(platforms);
                ShareBoardConfig config = new ShareBoardConfig();
                config.d(false);
                // Opens the board limited to the platforms array.
                action.open(config);
            }
        } else {
            Toast.makeText(AppContainer.appContext, "图片资源异常", Toast.LENGTH_SHORT).show();
        }
    }

    /*** 分享图片_end ****************/

    /*** 分享链接_start ****************/

    public static void shareLink(Activity activity, SHARE_MEDIA targetMedia,
                                 @NonNull String url, String title, String desc) {
        // Shares the link with no thumbnail; title and desc are used only when not empty.
        shareLinkInternal(activity, targetMedia, url,
                title, desc, null, null, defaultListener);
    }

    public static void shareLinkDefault(Activity activity, @NonNull String url,
                                        String title, String desc) {
        shareLinkInternal(activity, null, url,
                title, desc, null, null, defaultListener);
    }

    public static void shareLinkWithImage(Activity activity, @NonNull String url,
                                          String title, String desc, String imgUrl) {
        shareLinkInternal(activity, null, url,
                title, desc, imgUrl, null, defaultListener);
    }

    public static void shareLinkWithImageTo(Activity activity, SHARE_MEDIA targetMedia,
                                            @NonNull String url, String title, String desc, String imgUrl) {
        shareLinkInternal(activity, targetMedia, url,
                title, desc, imgUrl, null, defaultListener);
    }

    public static void shareLinkWithFile(Activity activity, SHARE_MEDIA targetMedia,
                                         @NonNull String url, String title, String desc, File imgFile) {
        shareLinkInternal(activity, targetMedia, url,
                title, desc, null, imgFile, defaultListener);
    }

    private static void shareLinkInternal(Activity activity, SHARE_MEDIA targetMedia,
                                          @NonNull String url, String title, String desc,
                                          String thumbUrl, File thumbFile,
                                          UMShareListener listener) {
        // Same activity guard as for images: nothing is shared and no toast is shown.
        if (!isActivityValid(activity)) {
            return;
        }

        // 只接受http/https链接
        if (!TextUtils.isEmpty(url) &&
                (url.startsWith("http://") || url.startsWith("https://"))) {
            ShareAction action = new ShareAction(activity);
            action.withTargetUrl(url);
            // 显示的缩略图（可选）
            if (!TextUtils.isEmpty(thumbUrl)) {
                // thumbUrl takes priority over thumbFile. A missing file just shares without a
                // thumbnail, unlike image sharing, which shows the error toast.
                action.withMedia(new UMImage(AppContainer.appContext, thumbUrl));
            } else if (thumbFile != null && thumbFile.exists()) {
                action.withMedia(new UMImage(AppContainer.appContext, thumbFile));
            }
            // Empty title or desc is left off the action rather than set to a blank string.
            if (!TextUtils.isEmpty(title)) {
                action.withTitle(title);
            }
            if (!TextUtils.isEmpty(desc)) {
                action.withText(desc);
            }
            // 设置回调
            action.setCallback(listener);
            // The listener was set just above without a null check; every public link method
            // passes defaultListener.
            if (targetMedia != null) {
                // 可以指定默认分享平台
                action.setPlatform(targetMedia);
                action.share();
            } else {
                action.setDisplayList(platforms);
                ShareBoardConfig config = new ShareBoardConfig();
                config.d(false);
                action.open(config);
            }
        } else {
            Toast.makeText(AppContainer.appContext, "分享链接异常", Toast.LENGTH_SHORT).show();
        }
    }

    /*** 分享链接_end ****************/

    private static boolean isActivityValid(Activity activity) {
        // Rejects a null activity and one that is finishing.
        return activity != null && !activity.isFinishing();
    }

    /**
     * Static nested class with no activity reference, so the single shared defaultListener
     * instance can outlive any activity. Each callback shows a short toast with a string resource
     * through the application context.
     */
    private static class ToastShareListener implements UMShareListener {
        /**
         * 分享完成
         *
         * @param platform platform type
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Fires on success.
            Toast.makeText(AppContainer.appContext, SystemInfo.getResString(R.string.umeng_share_message_success), Toast.LENGTH_SHORT).show();
        }

        /**
         * 分享失败
         *
         * @param platform platform type
         * @param t        error
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Fires on failure; the Throwable is not shown or logged.
            Toast.makeText(AppContainer.appContext, SystemInfo.getResString(R.string.umeng_share_message_error), Toast.LENGTH_SHORT).show();
        }

        /**
         * 取消分享
         *
         * @param platform platform type
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Fires when the user cancels.
            Toast.makeText(AppContainer.appContext, SystemInfo.getResString(R.string.umeng_share_message_cancel), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets the share API for this activity and calls release on it. Unlike the share methods, it
     * does not go through isActivityValid.
     */
    public static void release2(Activity activity) {
        UMShareAPI.get(activity).release();
    }
}
