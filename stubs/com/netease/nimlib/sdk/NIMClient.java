// Stand-in for the NetEase IM (NIM) SDK: the entry point. No vendor cloud is reached; NimCore keeps the
// accounts' messages in this process, so what is sent is what history, recent contacts and unread counts show.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    private static NimCore core = new NimCore();
    private static SDKOptions options;
    private static boolean notificationEnabled;

    public static void init(Context context, LoginInfo info, SDKOptions sdkOptions) {
        options = sdkOptions;
        if (info != null) {
            core.login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(core);
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static NimCore core() {
        return core;
    }
}
