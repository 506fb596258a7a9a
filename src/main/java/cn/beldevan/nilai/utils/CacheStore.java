/*
 * Stores string values in a SharedPreferences file per name. Instances come only from open.
 */
package cn.beldevan.nilai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字分开保存的字符串缓存
 */
public class CacheStore {

	private SharedPreferences sp;

	private CacheStore(SharedPreferences sp) {
		this.sp = sp;
	}

	public static CacheStore open(Context context, String name) {
		// The "cache_" prefix separates these files from other preference files, so open(ctx, "a")
		// and open(ctx, "b") never share keys.
		return new CacheStore(context.getSharedPreferences("cache_" + name, Context.MODE_PRIVATE));
	}

	public String get(String key) {
		// Returns null when the key was never stored or was cleared.
		return sp.getString(key, null);
	}

	public void put(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the write finishes.
		sp.edit().putString(key, value).commit();
	}

	public void clear() {
		// Removes every key in this name's file only; other names are untouched.
		sp.edit().clear().commit();
	}
}
