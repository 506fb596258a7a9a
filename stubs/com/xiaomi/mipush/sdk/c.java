// Stand-in for the Xiaomi push SDK's logger holder, under the shortened name its caller uses: a(Context, logger)
// installs the logger the push client writes to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class c {
    static com.xiaomi.channel.commonutils.b.a logger;

    public static void a(Context context, com.xiaomi.channel.commonutils.b.a newLogger) {
        logger = newLogger;
    }
}
