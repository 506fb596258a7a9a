// Stand-in for the AVOS Cloud (LeanCloud) SDK: this device's installation record. No cloud is reached; a save
// writes the record's fields to the app's SharedPreferences.
package com.avos.avoscloud;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AVInstallation {
    private static AVInstallation current;
    private final Map<String, Object> fields = new HashMap<>();

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        // The save runs on the calling thread before the callback is posted, unlike the SDK, which
        // saves to the LeanCloud server in the background.
        final AVException error = save();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(error);
                }
            });
        }
    }

    private synchronized AVException save() {
        if (AVOSCloud.context == null) {
            return new AVException("AVOSCloud.initialize was not called");
        }
        SharedPreferences.Editor editor = AVOSCloud.context.getSharedPreferences("AVInstallation", 0).edit();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            editor.putString(field.getKey(), String.valueOf(field.getValue()));
        }
        editor.apply();
        return null;
    }
}
