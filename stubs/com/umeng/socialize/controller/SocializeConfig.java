// Stand-in for the Umeng share SDK (old API): platform settings of a UMSocialService. No SSO handler is ever
// registered, since no platform can authorise here.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeConfig {
    private SHARE_MEDIA[] platformOrder;

    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
        return new UMWXHandler(appId, contentUrl);
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder = platforms;
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
