// Stand-in for the Xiaomi push SDK (plain: no push service is reached, so no push ever arrives).
// a(Context, appId, appKey) is the registration call under the shortened name its caller uses.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void a(Context context, String appId, String appKey) {
        if (c.logger != null) {
            c.logger.b("register push app " + appId + ": no push service in this build");
        }
    }
}
