/*
 * A single daemon thread drains an unbounded queue and writes each string as UTF-8 over one TCP
 * connection to the configured record server. Callers only enqueue. The connection is opened
 * lazily and reopened after any failure.
 */
package com.ixnodor.agent.app.socket;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 将操作录制数据依次发送到录制服务器(recordInfo的serverIP:serverPort)
 */
public class SocketClient extends Thread {

	private static SocketClient instance = null;

	private final LinkedBlockingQueue<String> dataList = new LinkedBlockingQueue<String>();
	private Socket socket = null;

	private SocketClient() {
		setDaemon(true);
	}

	/**
	 * Synchronized so that only one instance is created and started.
	 */
	public static synchronized SocketClient getInstance() {
		if (instance == null) {
			instance = new SocketClient();
			instance.start();
		}
		return instance;
	}

	public void addListData(String data) {
		dataList.offer(data);
	}

	@Override
	public void run() {
		while (true) {
			String data;
			try {
				data = dataList.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				// The server address is read from configuration at each reconnect, with an 8000 ms
				// connect timeout.
				if (socket == null || socket.isClosed()) {
					socket = new Socket();
					socket.connect(new InetSocketAddress(ConfManager.mrecord.server_ip, ConfManager.mrecord.server_port), 8000);
				}
				OutputStream out = socket.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.flush();
			} catch (Exception e) {
				CLog.e("[IXNODOR]", "Record data is not sent : " + e.toString());
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (Exception ex) {
				}
				socket = null;
			}
		}
	}
}
