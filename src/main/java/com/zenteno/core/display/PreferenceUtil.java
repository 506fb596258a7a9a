/*
 * Static key-value store backed by one private SharedPreferences file, which is opened lazily on
 * first use from the application context in AppContainer. put picks the editor method that matches
 * the value's runtime type and commits with apply. The getters read values back with either the
 * caller's default or a zero, false or null default.
 */
package com.zenteno.core.display;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenteno.core.AppContainer;

/**
 * 用来保存一些系统的配置信息
 */
public class PreferenceUtil {
    private final static String prefsTag = "Config";
    private static SharedPreferences prefs;

    /**
     * Only String, Integer, Long, Boolean and Float values are written. A value of any other type,
     * or null, matches no branch, so apply commits an empty edit and the key keeps its old value.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.apply();
    }

    private static SharedPreferences getPrefs() {
        // AppContainer.appContext is dereferenced here, so it must be set before the first call.
        // After that, the handle stays cached in the static field.
        if (prefs == null) {
            prefs = AppContainer.appContext.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getPrefs().getFloat(key, defaultValue);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

}
