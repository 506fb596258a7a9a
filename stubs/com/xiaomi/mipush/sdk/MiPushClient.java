// Stand-in for the Xiaomi push SDK (plain: no push service is reached, so no push ever arrives).
// registerPush(Context, appId, appKey) is the registration call.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        if (Logger.logger != null) {
            Logger.logger.log("register push app " + appId + ": no push service in this build");
        }
    }
}
