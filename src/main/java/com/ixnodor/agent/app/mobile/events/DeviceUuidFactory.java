/*
 * Gives every instance one process-wide device UUID. The first construction reads it from
 * preferences or, when it is absent, derives it from ANDROID_ID or picks a random one. It then
 * stores the UUID along with the raw ID as the device value.
 */
package com.ixnodor.agent.app.mobile.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Device UUID: made once from ANDROID_ID (or at random when it is missing or the known broken
 * value) and kept in SharedPreferences.
 */
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static final String PREFS_DEVICE_VALUE = "device_value";

    /**
     * Static, so all instances return the same value once the first constructor has run.
     */
    protected static UUID uuid;
    protected static String deviceValue;

    public DeviceUuidFactory(Context context) {
        // Checked again inside the lock so that concurrent first constructions create it only
        // once. Later contexts are ignored.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                        deviceValue = prefs.getString(PREFS_DEVICE_VALUE, "");
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // A missing ID or this one fixed value gets a random UUID and an empty
                            // device value.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // Name-based, so the same ANDROID_ID always gives the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                deviceValue = androidId;
                            } else {
                                uuid = UUID.randomUUID();
                                deviceValue = "";
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // commit writes synchronously, so the value is on disk before the
                        // constructor returns.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString())
                                .putString(PREFS_DEVICE_VALUE, deviceValue).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    public String getDeviceValue() {
        return deviceValue;
    }
}
