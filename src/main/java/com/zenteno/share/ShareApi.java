/*
 * Declares sharing operations for image URLs, image files and web links. Each can go to a given
 * SHARE_MEDIA platform, and overloads without a platform are also declared. init takes a Context
 * first.
 */
package com.zenteno.share;

import android.content.Context;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 分享API接口
 */
public interface ShareApi {

    void init(Context context);

    void shareImageUrl(SHARE_MEDIA platform, String imgUrl);

    void shareImageUrlWithListener(SHARE_MEDIA platform, String imgUrl, UMShareListener listener);

    void shareImageFile(SHARE_MEDIA platform, File imgFile);

    void shareWebLink(SHARE_MEDIA platform, String url, String title, String desc);

    void shareTitledLink(String url, String title, String desc);

    void shareImageUrl(String imgUrl);

    void shareImageFile(File imgFile);

}
