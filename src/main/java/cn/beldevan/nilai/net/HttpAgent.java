/*
 * Performs the app's HTTP calls through one HttpURLConnection field. paramHttp or
 * requestOfRegisterByPost fills that field and shutdownHttpConnection disconnects and clears it,
 * which is why the request methods are synchronized on the instance. The constructor stores the
 * device id, version name and network type in static fields, and setExtreRequestProperty sends
 * them as headers. requestByPost, requestByGet and requestOfRegisterByPost each return a
 * two-element array: the status code as text and the response re-serialized from a JSONObject.
 * They return null instead when the body is empty or a URL, I/O or JSON error occurs. getByteData
 * returns raw body bytes.
 */
package cn.beldevan.nilai.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.NetworkState;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.RandomUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAgent {
	private static final String TAG = "HttpAgent";
	/**
	 * Timeouts in seconds; paramHttp multiplies them by 1000, so attempt 0 gets 3000 ms and
	 * attempt 1 gets 5000 ms.
	 */
	public static final int FIRST_TIMEOUT = 3;
	public static final int SECOND_TIMEOUT = 5;
	/**
	 * Shared by every request method on this instance and reset to null after each JSON request
	 * finishes.
	 */
	private HttpURLConnection connection = null;

	private Context context = null;

	/**
	 * These three are static, so each new HttpAgent overwrites them for all instances;
	 * setExtreRequestProperty reads them for the headers.
	 */
	public static String deviceId = "";
	public static String appVersion = "";
	public static String networkType = "";

	public HttpAgent(Context context) {
		this.context = context;
		deviceId = CommonUtils.getImei(context);
		PackageManager manager;
		PackageInfo info = null;
		manager = context.getPackageManager();
		try {
			// Flags 0 request only basic package data, which includes versionName; if the lookup
			// fails, appVersion keeps its earlier value.
			info = manager.getPackageInfo(

					context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		networkType = NetworkState.getNetWorkType(context);
	}

	/**
	 * 
	 * @param url
	 * @param paramerValue
	 *            参数urlencoded键值对
	 * @param requestOrder
	 * @return
	 */
	public synchronized String[] requestByPost(String url,
			String paramerValue, int requestOrder, boolean isSession) {
		LogUtil.i(TAG, "requestByPost url|" + url + "|paramerValue|"
				+ paramerValue + "|requestOrder|" + requestOrder
				+ "|isSession|" + isSession + "|deviceId|" + deviceId);
		// Changes the priority of the calling thread, and it stays lowered after this method
		// returns.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		OutputStream httpUrlConnectionOut;
		String[] strRet;
		String httpCode;
		try {
			String Content = null;
			connection = paramHttp(url, "POST", requestOrder);
			connection.setDoOutput(true);

			connection.setUseCaches(false);
			// The static redirect setting applies to connections created afterwards; the instance
			// call on the next line covers this connection.
			connection.setFollowRedirects(true);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("contentType", "utf-8");
			setExtreRequestProperty(connection);

			// The session cookie is sent only when the caller asks for it and a session id has
			// been stored.
			if (isSession && Constants.USER_SESSIONID != null) {
				connection
						.setRequestProperty("Cookie", Constants.USER_SESSIONID);
			}

			connection.connect();

			httpUrlConnectionOut = connection.getOutputStream();
			DataOutputStream out = new DataOutputStream(httpUrlConnectionOut);
			// Decodes the default-charset bytes as UTF-8; on Android, whose default charset is
			// UTF-8, the text comes out unchanged.
			Content = new String(paramerValue.getBytes(), "UTF-8");

			LogUtil.i(TAG, "http103--Content|" + Content);

			out.write(Content.getBytes());
			out.flush();
			out.close();
			httpUrlConnectionOut.close();

			// For a status of 400 or above, getInputStream on the next line throws IOException, so
			// the caller gets null, not an array with that code.
			int httpCheckCode = connection.getResponseCode();
			LogUtil.i(TAG, "httpCode" + httpCheckCode);
			
			InputStream in = connection.getInputStream();
			Content = new String(CommonUtils.load(in), "UTF-8");
			LogUtil.i(TAG, "httpCode" + (httpCheckCode) + "--Content"+ Content );
			System.out.println(Content.toString());
			// An empty body gives null, which DataMode treats as a failed attempt.
			if ("".equals(Content)) {
				return null;
			}
			JSONObject resJsonObj;
			// Parsing rejects a non-JSON body through JSONException; toString then yields the
			// compact form of the JSON, not the exact bytes received.
			resJsonObj = new JSONObject(Content);
			httpCode = httpCheckCode + "";
			// Layout relied on by DataMode: index 0 is the status, for example "200", and index 1
			// is the JSON text.
			strRet = new String[] { httpCode, resJsonObj.toString() };
			return strRet;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on the return paths too, so the connection is disconnected even after a
			// successful read.
			shutdownHttpConnection();
		}

		return null;
	}

	/**
	 * 
	 * @param url
	 * @param requestOrder
	 *            第几次发出http请求
	 * @return
	 */
	public synchronized String[] requestByGet(String url, int requestOrder) {
		// The time is logged before the request and again after parsing, bracketing how long the
		// call took.
		String timerecord = PreferencesUtil
				.getStandardDatehms(System.currentTimeMillis());
		LogUtil.i("timerecord", "requestByGet|NET_CHATLIST_HISTORY|timerecord|" + timerecord);
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		String[] strRet;
		String httpCode;
		String Content = null;
		try {
			// GET sends only headers; there is no body, so the default of no output is left as is.
			connection = paramHttp(url, "GET", requestOrder);
			setExtreRequestProperty(connection);
			connection.connect();

			int httpCheckCode = connection.getResponseCode();
			InputStream in = connection.getInputStream();
			Content = new String(CommonUtils.load(in), "UTF-8");
			LogUtil.i(TAG, "httpCode" + (httpCheckCode)
					+ "--Content" + Content);
			if ("".equals(Content)) {
				return null;
			}
			JSONObject resJsonObj;
			resJsonObj = new JSONObject(Content);
			
			timerecord = PreferencesUtil
					.getStandardDatehms(System.currentTimeMillis());
			LogUtil.i("timerecord", "requestByGet return|NET_CHATLIST_HISTORY|timerecord|" + timerecord);
			httpCode = httpCheckCode + "";
			strRet = new String[] { httpCode, resJsonObj.toString() };
			return strRet;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			shutdownHttpConnection();
		}
		return null;
	}

	/**
	 * Returns the raw body bytes with no status check, no extra headers and no JSON parsing; a URL
	 * or I/O error gives null.
	 */
	public synchronized byte[] getByteData(String url, int requestOrder) {

		InputStream in;
		byte[] content = null;
		try {
			connection = paramHttp(url, "GET", requestOrder);
			connection.connect();
			in = connection.getInputStream();
			content = CommonUtils.load(in);
			return content;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 第一次连接 超时3秒 第二次超时5秒
	 * 
	 * @param urlStr
	 * @param method
	 * @param requestOrder
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private HttpURLConnection paramHttp(String urlStr, String method,
			int requestOrder) throws MalformedURLException, IOException {
		// Also stores the new connection in the field, so shutdownHttpConnection can disconnect it
		// later.
		URL url = new URL(urlStr);
		connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);

		// requestOrder 0 sets 3000 ms for both connect and read, 1 sets 5000 ms, and any other
		// value keeps the platform defaults.
		switch (requestOrder) {
		case 0:
			connection.setConnectTimeout(FIRST_TIMEOUT * 1000);
			connection.setReadTimeout(FIRST_TIMEOUT * 1000);
			break;
		case 1:
			connection.setConnectTimeout(SECOND_TIMEOUT * 1000);
			connection.setReadTimeout(SECOND_TIMEOUT * 1000);
			break;
		default:
			break;
		}

		connection.setRequestMethod(method);
		return connection;
	}

	/**
	 * 会员注册上传图片信息
	 * 
	 */
	public synchronized String[] requestOfRegisterByPost(String url,
			Map<String, String> paramersInfo, Map<String, File> paramersFiles,
			int requestOrder, boolean isSession) {
		// A fresh random UUID per call marks the part boundaries of the multipart body.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		URL uri;
		String[] strRet;
		String httpCode;
		LogUtil.i(TAG, "requestOfRegisterByPost|url|" + url + "|paramersInfo|"
				+ paramersInfo + "|paramersFiles|" + paramersFiles
				+ "|paramersInfo|" + paramersInfo);
		LogUtil.i(TAG, "requestOfRegisterByPost|isRequestOfRegisterByPost|"
				+ Constants.isRequestOfRegisterByPost);
		try {
			uri = new URL(url);
			connection = (HttpURLConnection) uri.openConnection();
			
			// Only the read timeout is set, so requestOrder has no effect on timeouts here and the
			// connect timeout stays at the default.
			connection.setReadTimeout(5 * 1000); // 读取超时
			connection.setDoInput(true);// 允许输入
			connection.setDoOutput(true);// 允许输出
			connection.setUseCaches(false); // 不允许使用缓存
			connection.setRequestMethod("POST");
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");
			connection.setRequestProperty("Content-Type",
					MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			setExtreRequestProperty(connection);
			// 首先组拼文本类型的参数
			LogUtil.i(TAG, "requestOfRegisterByPost|connection|");
			LogUtil.i(TAG, "requestOfRegisterByPost|connection|");
			StringBuilder sb = new StringBuilder();
			// Each text part is written as "--" plus the boundary, the disposition, type and
			// encoding lines, a blank line, the value and CRLF; a null map adds no text parts.
			if (paramersInfo != null) {
				for (Map.Entry<String, String> entry : paramersInfo.entrySet()) {
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET
							+ LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);
				}
			}
			LogUtil.i(TAG, "paramersInfo|" + paramersInfo);
			DataOutputStream outStream = new DataOutputStream(
					connection.getOutputStream());
			// Text parts go out before any file part.
			outStream.write(sb.toString().getBytes());
			// 组拼文件大文件传输问题
			if (paramersFiles != null) {
				for (Map.Entry<String, File> file : paramersFiles.entrySet()) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINEND);
					// Every file part uses the same field name "logo", with the map key sent as
					// the file name.
					sb1.append("Content-Disposition: form-data; name=\"logo\"; filename=\""
							+ file.getKey() + "\"" + LINEND);
					sb1.append("Content-Type: application/octet-stream; charset="
							+ CHARSET + LINEND);
					sb1.append(LINEND);

					outStream.write(sb1.toString().getBytes());

					// The file is copied in 1024-byte chunks, and the finally block closes it even
					// if a read fails.
					InputStream is = new FileInputStream(file.getValue());
					try {
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					outStream.write(LINEND.getBytes());
					LogUtil.i(TAG, "paramersFiles|AbsolutePath|"
							+ file.getValue().getAbsolutePath() + "|length|"
							+ file.getValue().length() + "|getName|"
							+ file.getValue().getName());
				}
				LogUtil.i(TAG, "paramersFiles|" + paramersFiles.toString());
			}
			// The closing delimiter, "--" + boundary + "--" + CRLF, ends the body after the last
			// part.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			outStream.close();
			LogUtil.i(TAG, "requestOfRegisterByPost|httpCode");
			int httpCheckCode = connection.getResponseCode();
			LogUtil.i(TAG, "requestOfRegisterByPost|httpCode");
			LogUtil.i(TAG, "httpCode" + (httpCheckCode));
			InputStream in = connection.getInputStream();
			String Content = new String(CommonUtils.load(in), "UTF-8");
			LogUtil.i(TAG, "httpCode" + (httpCheckCode)
					+ "--Content" + Content);
			System.out.println(Content.toString());
			if ("".equals(Content)) {
				return null;
			}
			JSONObject resJsonObj;
			resJsonObj = new JSONObject(Content);
			httpCode = httpCheckCode + "";
			strRet = new String[] { httpCode, resJsonObj.toString() };
			return strRet;

		} catch (Exception e) {

			// Any exception, including a missing file or invalid JSON, is only logged, and the
			// method returns null.
			LogUtil.i(TAG, "requestOfRegisterByPost|catch|" + e.toString());
		} finally {
			LogUtil.i(TAG, "requestOfRegisterByPost|finally|");
			shutdownHttpConnection();
		}

		return null;
	}

	/**
	 * Must run before connect, because HttpURLConnection refuses new request properties once
	 * connected; checkCode is drawn fresh from RandomUtil on each call.
	 */
	public void setExtreRequestProperty(HttpURLConnection connection) {
		connection.setRequestProperty("deviceId", deviceId);
		connection.setRequestProperty("platform", "Android");
		connection.setRequestProperty("appVersion", appVersion);

		connection.setRequestProperty("networkType", networkType);

		connection.setRequestProperty("channel", Constants.UMENG_CHANNEL);

		connection.setRequestProperty("checkCode", RandomUtil.getCheckCode()); // 校验码

		Log.i(TAG, "setExtreRequestProperty|CHANNEL|"
				+ Constants.UMENG_CHANNEL);

	}

	/* 关闭HttpUrlConnection */
	public void shutdownHttpConnection() {
		// Calling it again, or before any request, does nothing, because the field is null then.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
