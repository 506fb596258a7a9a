/*
 * Keeps a process-wide offset between the local clock and a server clock, fetched once over HTTP,
 * and converts local milliseconds to server-aligned time by subtracting it. Until a sync succeeds
 * the offset is 0, so calibrated time equals local time.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器校准时间：diff = 本地时间 - 服务器时间
 */
public class IxnodorTimer {

	private static volatile long diff = 0;
	private static volatile boolean synced = false;

	/**
	 * 当前校准后的时间(ms)
	 */
	public static long getIxnodorTimeMilli() {
		return System.currentTimeMillis() - diff;
	}

	/**
	 * 将本地时间(ms)换算为校准后的时间，0或负数(未取到的时间)原样返回
	 */
	public static long getIxnodorTimeMilli(long localMilli) {
		if (localMilli <= 0) {
			return localMilli;
		}
		return localMilli - diff;
	}

	public static long getDiff() {
		return diff;
	}

	public static boolean isSynecd() {
		return synced;
	}

	/**
	 * 从cloudTimer取服务器时间(ms)，取往返中点计算差值
	 */
	public static synchronized void synceIxnodorTime() {
		// Once a sync succeeds, later calls return at once. A failed sync leaves synced false, so
		// a later call can retry.
		if (synced) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			long begin = System.currentTimeMillis();
			conn = (HttpURLConnection) new URL(ConfManager.mgeneral.cloudTimer).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			StringBuilder sb = new StringBuilder();
			byte[] buf = new byte[128];
			int read;
			while ((read = is.read(buf)) != -1) {
				sb.append(new String(buf, 0, read));
			}
			is.close();
			long end = System.currentTimeMillis();
			// The body must be a bare integer; anything else throws and is logged below, leaving
			// diff unchanged.
			long serverMilli = Long.parseLong(sb.toString().trim());
			// For example, begin 10000, end 10200 and server 9900 give a midpoint of 10100 and a
			// diff of 200.
			diff = (begin + end) / 2 - serverMilli;
			synced = true;
			CLog.i("[IXNODOR]", "Time is synced, diff : " + diff);
			// 校准前记录的会话时间
			MobileDispatcher.updateSessionTime();
		} catch (Exception e) {
			CLog.e("[IXNODOR]", "Time sync failed : " + e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
