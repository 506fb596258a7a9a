// Stand-in for the AVOS Cloud (LeanCloud) push SDK (plain: no push service is reached, so no push ever arrives);
// it remembers the channels subscribed and the activity a push would open.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushService {
    static Class<? extends Activity> defaultCallback;
    static final Map<String, Class<? extends Activity>> channels = new HashMap<>();

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultCallback = cls;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }
}
