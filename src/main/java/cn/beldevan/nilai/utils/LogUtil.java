/*
 * Writes info-level logcat messages only when BuildConfig.DEBUG is true.
 */
package cn.beldevan.nilai.utils;

import android.util.Log;

import cn.beldevan.nilai.BuildConfig;

/**
 * 日志输出，只在调试版本中打印
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
