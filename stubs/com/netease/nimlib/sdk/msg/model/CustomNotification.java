// Stand-in for the NetEase IM (NIM) SDK: a notification the app's server sends to an account.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
