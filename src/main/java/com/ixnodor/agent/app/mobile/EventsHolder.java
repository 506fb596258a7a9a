/*
 * Gathers device, app, memory and network facts from a static context and assembles the basic
 * header of each upload from them, together with config and dispatcher state. The context must be
 * set before the calls that need it. Most methods catch failures, including a missing context, and
 * return a fallback value instead.
 */
package com.ixnodor.agent.app.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.mobile.events.MBasic;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

/**
 * 设备、应用、内存与网络信息
 */
public class EventsHolder {

	/**
	 * Shared by every method here; destory sets it back to null.
	 */
	public static Context act = null;

	/**
	 * 系统可用内存(byte)，取不到时为本应用堆可用内存
	 */
	public static long freeMem() {
		try {
			ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// A zero or negative reading falls through to the heap figure, as does any exception
			// such as a null context.
			if (info.availMem > 0) {
				return info.availMem;
			}
		} catch (Exception e) {
		}
		return getAvailableMemSize();
	}

	/**
	 * 本应用堆还可分配的内存(byte)
	 */
	public static long getAvailableMemSize() {
		Runtime rt = Runtime.getRuntime();
		// The heap limit minus the heap in use: for example, a max of 256 MB with 64 MB total and
		// 16 MB free gives 208 MB.
		return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
	}

	/**
	 * 内部存储可用空间(byte)
	 */
	public static long getAvailableInternalMemorySize() {
		// Without a context, falls back to the data directory.
		if (act != null) {
			return act.getFilesDir().getUsableSpace();
		}
		return Environment.getDataDirectory().getUsableSpace();
	}

	public static String deviceId2() {
		String id = null;
		try {
			id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		// Used when the lookup failed or returned null. The result is an empty string when the
		// dispatcher has no uid either.
		if (id == null) {
			id = MobileDispatcher.uid == null ? "" : MobileDispatcher.uid;
		}
		return id;
	}

	public static String versionName() {
		try {
			return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	private static String netType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			// Any connected type other than Wi-Fi is reported as mobile. N marks a failed lookup,
			// and none marks a missing connection.
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "N";
		}
	}

	/**
	 * 每次发送时的基本信息
	 */
	public static MBasic collectInfo() {
		MBasic basic = new MBasic();
		basic.app_key = ConfManager.mappInfo.appKey;
		basic.account_id = ConfManager.mappInfo.accountId;
		// Identity fields come from the dispatcher statics as they stand at call time.
		basic.uid = MobileDispatcher.uid;
		basic.device_value = MobileDispatcher.dev_val;
		basic.mac = MobileDispatcher.mac_addr;
		basic.os_version = Build.VERSION.RELEASE;
		basic.sdk_int = Build.VERSION.SDK_INT;
		basic.model = Build.MODEL;
		basic.manufacturer = Build.MANUFACTURER;
		basic.net_type = netType();
		basic.timestamp = com.ixnodor.agent.app.util.IxnodorTimer.getIxnodorTimeMilli();
		// Without a context, package name, app version and resolution stay null. is_new and
		// is_tracking are not set here at all.
		if (act != null) {
			basic.package_name = act.getPackageName();
			basic.app_version = versionName();
			DisplayMetrics dm = act.getResources().getDisplayMetrics();
			// Width then height in pixels, for example 1080*1920.
			basic.resolution = dm.widthPixels + "*" + dm.heightPixels;
		}
		return basic;
	}

	public static void destory() {
		act = null;
	}
}
