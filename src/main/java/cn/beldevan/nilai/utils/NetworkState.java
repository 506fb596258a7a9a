/*
 * Reports the type name of the active network, such as WIFI or MOBILE, or "NONE" when there is no
 * connection.
 */
package cn.beldevan.nilai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public class NetworkState {

	/**
	 * @return WIFI、MOBILE 等类型名，无网络时为 NONE
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting also yields "NONE".
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}
}
