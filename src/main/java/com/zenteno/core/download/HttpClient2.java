/*
 * Implements HttpService over HttpURLConnection as a lazily created singleton. Every request
 * starts in open, which sets 15-second connect and read timeouts. Text replies go through read,
 * which turns any status other than 200 into an IOException and decodes the body as UTF-8. Form
 * posts send url-encoded pairs. Each upload overload ends in one private method that writes a
 * multipart body and reports progress per chunk. Download streams to a file and returns false on a
 * non-200 status instead of throwing.
 */
package com.zenteno.core.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HttpURLConnection 实现的 HttpService: 表单用 urlencoded, 上传用 multipart/form-data
 */
public class HttpClient2 implements HttpService {

	/**
	 * Milliseconds, applied as both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static final String LINEND = "\r\n";

	private static HttpClient2 instance;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized HttpClient2 getInstance() {
		if (instance == null) {
			instance = new HttpClient2();
		}
		return instance;
	}

	@Override
	public String get(String url) throws Exception {
		return read(open(url, "GET"));
	}

	@Override
	public String post(String url, Map<String, Object> form) throws Exception {
		StringBuilder sb = new StringBuilder();
		// A null form sends an empty body. Values pass through String.valueOf, so a null value
		// becomes "null". For example, a "q" entry of "a b" encodes as "q=a+b", since URLEncoder
		// turns spaces into plus signs.
		if (form != null) {
			for (Map.Entry<String, Object> entry : form.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		// The body is closed before read asks for the response code.
		out.close();
		return read(conn);
	}

	@Override
	public String upload(String url, Map<String, Object> form, String fileParamName, byte[] data) throws Exception {
		return upload(url, form, fileParamName, data, null);
	}

	@Override
	public String upload(String url, Map<String, Object> form, String fileParamName, byte[] data,
			ProgressListener listener) throws Exception {
		// Byte uploads use the fixed file name "file" and report data.length as the total.
		return upload(url, form, fileParamName, "file", new ByteArrayInputStream(data), data.length, listener);
	}

	@Override
	public String upload(String url, Map<String, Object> form, String fileParamName, File file) throws Exception {
		return upload(url, form, fileParamName, file, null);
	}

	@Override
	public String upload(String url, Map<String, Object> form, String fileParamName, File file,
			ProgressListener listener) throws Exception {
		// The file stream is closed in finally even if the upload throws; the connection itself is
		// released inside read.
		InputStream in = new FileInputStream(file);
		try {
			return upload(url, form, fileParamName, file.getName(), in, file.length(), listener);
		} finally {
			in.close();
		}
	}

	private String upload(String url, Map<String, Object> form, String fileParamName, String fileName,
			InputStream in, long length, ProgressListener listener) throws Exception {
		// A random UUID serves as the boundary, so part separators are unlikely to occur inside
		// the payload.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		StringBuilder sb = new StringBuilder();
		// Each form field becomes a part with only a Content-Disposition header, then a blank
		// line, the value and CRLF.
		if (form != null) {
			for (Map.Entry<String, Object> entry : form.entrySet()) {
				sb.append("--").append(boundary).append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"').append(LINEND);
				sb.append(LINEND).append(entry.getValue()).append(LINEND);
			}
		}
		sb.append("--").append(boundary).append(LINEND);
		sb.append("Content-Disposition: form-data; name=\"").append(fileParamName)
				.append("\"; filename=\"").append(fileName).append('"').append(LINEND);
		sb.append("Content-Type: application/octet-stream").append(LINEND).append(LINEND);
		// All text parts and the file part header are written, UTF-8 encoded, before any file
		// bytes.
		out.write(sb.toString().getBytes("UTF-8"));
		byte[] buffer = new byte[4096];
		long sent = 0;
		int len;
		// After each chunk of up to 4096 bytes, progress is reported with done=false. The total is
		// the length passed in, not a count of what was read.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			sent += len;
			if (listener != null) {
				listener.onProgress(sent, length, false);
			}
		}
		// The leading CRLF ends the file data before the closing boundary, which carries the
		// trailing "--".
		out.write((LINEND + "--" + boundary + "--" + LINEND).getBytes("UTF-8"));
		out.close();
		String body = read(conn);
		// The final done=true callback fires only after read returns. A non-200 reply throws
		// first, so the listener never sees completion.
		if (listener != null) {
			listener.onProgress(sent, length, true);
		}
		return body;
	}

	@Override
	public boolean download(String source, File target) throws Exception {
		return download(source, target, null);
	}

	@Override
	public boolean download(String source, File target, ProgressListener listener) throws Exception {
		HttpURLConnection conn = open(source, "GET");
		// On a non-200 status the connection is dropped and the target file is never opened.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return false;
		}
		// getContentLength gives -1 when the server sends no length, so listeners may receive a
		// total of -1.
		long length = conn.getContentLength();
		InputStream in = conn.getInputStream();
		// FileOutputStream creates the target or truncates an existing one.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[4096];
			long got = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				got += len;
				if (listener != null) {
					listener.onProgress(got, length, false);
				}
			}
			if (listener != null) {
				listener.onProgress(got, length, true);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return true;
	}

	/**
	 * Only configures the connection; the request goes out later, at getOutputStream or
	 * getResponseCode.
	 */
	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		return conn;
	}

	/** 非 200 的应答作为异常抛给调用方 */
	private String read(HttpURLConnection conn) throws IOException {
		try {
			// For a GET this call sends the request and waits for the status line.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// The connection is released on success and also when the status check throws.
			conn.disconnect();
		}
	}
}
