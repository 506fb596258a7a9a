// Stand-in for the Umeng share SDK (oldest API, plain: WeChat is never reached): the WeChat Moments platform.
package com.umeng.socialize.controller;

public class UMWXHandler {
    private final String appId;
    private final String contentUrl;
    private String circleTitle;

    UMWXHandler(String appId, String contentUrl) {
        this.appId = appId;
        this.contentUrl = contentUrl;
    }

    public void setCircleTitle(String circleTitle) {
        this.circleTitle = circleTitle;
    }
}
