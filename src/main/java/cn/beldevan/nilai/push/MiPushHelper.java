package cn.beldevan.nilai.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.c;

import com.zenteno.core.log.Logger;

/**
 * Starts the push client and routes its log callbacks into the app logger.
 */
public class MiPushHelper {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private static final String LOG_TAG = "MIPush";

    public static void init(Context context) {
        MiPushClient.a(context, APP_ID, APP_KEY);
        // The first a callback is dropped; the two-argument a goes to error and b goes to debug.
        c.a(context, new com.xiaomi.channel.commonutils.b.a() {
            @Override
            public void a(String content) {
                // ignore
            }

            @Override
            public void a(String content, Throwable t) {
                Logger.error(LOG_TAG, content, t);
            }

            @Override
            public void b(String content) {
                Logger.debug(LOG_TAG, content);
            }
        });
    }
}
