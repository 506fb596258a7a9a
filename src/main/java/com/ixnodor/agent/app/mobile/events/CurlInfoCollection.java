/*
 * Listens on a fixed local TCP port on its own thread and turns each incoming text record into an
 * MRequest, stored as a "requests" row. A connection is read until the peer closes it, then split
 * on ";cwsa;" and parsed, and malformed text yields no row. The loop ends once
 * MobileDispatcher.mServerConfig is missing or has isOpenCurl off, which is checked once for each
 * accepted connection.
 */
package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.log.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class CurlInfoCollection extends Thread {

	public static final int PORT = 26789;

	@Override
	public void run() {
		initSocketServer();
	}

	public void initSocketServer() {
		ServerSocket server = null;
		Socket socket = null;
		InputStream is = null;
		byte[] buffer = new byte[1024];
		Arrays.fill(buffer, (byte) 0x020);
		int size = -1;
		boolean logonOK = true;
		StringBuffer sb = null;
		MRequest request = null;

		try {
			server = new ServerSocket(PORT);
			while (logonOK) {
				socket = server.accept();
				if (socket == null) {
					CLog.d("[IXNODOR]", "socket is null now.");
					return;
				}
				// Connections from non-loopback addresses are closed unread, so only processes on
				// the same device can supply records.
				if (socket.getInetAddress() == null || !socket.getInetAddress().isLoopbackAddress()) {
					try {
						socket.close();
					} catch (IOException closeEx) {
						CLog.d("[IXNODOR]", closeEx.toString());
					}
					continue;
				}
				if (MobileDispatcher.mServerConfig == null || !MobileDispatcher.mServerConfig.isOpenCurl) {
					CLog.d("[IXNODOR]", "Curl collector is closing.");
					if (server.isBound() && !server.isClosed()) {
						server.close();
						logonOK = false;
						continue;
					}
				}
				is = socket.getInputStream();
				sb = new StringBuffer();
				// read returns -1 only after the peer closes its side, so a record is parsed only
				// once the sender has finished. Each chunk is trimmed before it is appended.
				while ((size = is.read(buffer)) > 0) {
					String str = new String(buffer, 0, size).trim();
					sb.append(str);
					Arrays.fill(buffer, (byte) 0x020);
				}
				if (null != sb && sb.length() > 0) {
					request = parseMRequest(sb.toString().trim());

					if (request != null) {
						MobileDispatcher.dbinsert(request.toString(), "requests");
					}
				}
				try {
					socket.close();
				} catch (IOException closeEx) {
					CLog.d("[IXNODOR]", closeEx.toString());
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			CLog.d("[IXNODOR]", ex.toString());
		}
	}

	private MRequest parseMRequest(String info) {
		// fields are separated by ";cwsa;", each value follows a ':'
		MRequest request = new MRequest();
		String[] arrayInfo = info.split(";cwsa;");
		// fillMRequest reads indexes 0 and 2 to 10, so a record with fewer than eleven fields is
		// dropped.
		if (arrayInfo.length < 11) {
			return null;
		}
		try {
			return fillMRequest(request, arrayInfo);
		} catch (RuntimeException ex) {
			CLog.d("[IXNODOR]", ex.toString());
			return null;
		}
	}

	private MRequest fillMRequest(MRequest request, String[] arrayInfo) {
		request.url = arrayInfo[0];
		// Each value is the text between the first and second ':' of its field. For example
		// "x:12.9" gives 12.9, which the int cast truncates to 12.
		request.first_packet_time  = (int)Double.parseDouble(arrayInfo[2].split(":")[1]);
		request.is_error = Integer.parseInt(arrayInfo[3].split(":")[1]);
		request.receive = Integer.parseInt(arrayInfo[4].split(":")[1]);
		request.response_time = (int)Double.parseDouble(arrayInfo[5].split(":")[1]);
		request.send = Integer.parseInt(arrayInfo[6].split(":")[1]);
		request.execute_time = (Double.valueOf(arrayInfo[7].split(":")[1])).longValue();
		request.error_type = arrayInfo[9].split(":")[1];
		
		if (request.is_error == 1 && request.error_type.equals("network")) {
			// Network errors get a curl_ prefix, so a code of 28 becomes curl_28. HTTP errors keep
			// the raw code, and other error types leave error_code unset.
			request.error_code = "curl_" + arrayInfo[8].split(":")[1];
		}

		if (request.is_error == 1 && request.error_type.equals("http")) {
			request.error_code = arrayInfo[8].split(":")[1];
		}

		request.httpMethod = arrayInfo[10].split(":")[1];

		return request;
	}
}
