/*
 * Wraps Android logging with one global switch: info and debug lines print only while debug is on,
 * while warnings and errors always print.
 */
package com.ixnodor.agent.app.log;

import android.util.Log;

/**
 * 日志输出，debug关闭时只输出错误和警告
 */
public class CLog {

	private static boolean debug = true;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
