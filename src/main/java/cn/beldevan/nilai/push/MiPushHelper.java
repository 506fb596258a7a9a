package cn.beldevan.nilai.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import com.zenteno.core.log.Logger;

/**
 * Starts the push client and routes its log callbacks into the app logger.
 */
public class MiPushHelper {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private static final String LOG_TAG = "MIPush";

    public static void init(Context context) {
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
        // The tag is dropped; a log with a throwable goes to error and a plain log goes to debug.
        com.xiaomi.mipush.sdk.Logger.setLogger(context, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Logger.error(LOG_TAG, content, t);
            }

            @Override
            public void log(String content) {
                Logger.debug(LOG_TAG, content);
            }
        });
    }
}
