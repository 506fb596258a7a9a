// Stand-in for the AVOS Cloud (LeanCloud) SDK: keeps the application id and context for the push and IM stand-ins.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static String applicationId;
    static String clientKey;
    static Context context;

    public static void initialize(Context ctx, String appId, String key) {
        context = ctx.getApplicationContext();
        applicationId = appId;
        clientKey = key;
    }
}
