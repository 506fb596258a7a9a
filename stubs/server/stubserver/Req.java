// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the handlers see it: method, route path, the parameters of the query and of the
 * body (urlencoded, raw unencoded, multipart or JSON), the files of a multipart body, the headers.
 */
public class Req {

	/** A file part of a multipart body. */
	public static class Part {
		public final String fileName;
		public final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final String method;
	public final Store store;
	/** The route path (after "/rest"). */
	public String path;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Part> files = new LinkedHashMap<>();
	public final Map<String, String> headers = new HashMap<>();
	private final String base;

	Req(HttpExchange ex, Store store) throws IOException {
		this.store = store;
		method = ex.getRequestMethod();
		for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
			headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		String host = headers.containsKey("host") ? headers.get("host") : "127.0.0.1";
		base = (ex instanceof HttpsExchange ? "https://" : "http://") + host;
		// the legacy client sends these headers and joins its values without encoding them
		boolean raw = headers.containsKey("checkcode") || headers.containsKey("platform");
		parseForm(ex.getRequestURI().getRawQuery(), raw);
		byte[] body = readAll(ex.getRequestBody());
		String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
		if (type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
		} else if (body.length > 0 && (type.contains("json") || body[0] == '{')) {
			JSONObject json = JSON.parseObject(new String(body, "UTF-8"));
			for (String k : json.keySet()) {
				params.put(k, json.getString(k));
			}
		} else if (body.length > 0) {
			parseForm(new String(body, "UTF-8"), raw);
		}
	}

	public String get(String name) {
		return params.get(name);
	}

	public String get(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Scheme and host the client used, e.g. "https://api.travelapp.example": for URLs of served files. */
	public String base() {
		return base;
	}

	private void parseForm(String form, boolean raw) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k, raw), decode(v, raw));
		}
	}

	/** Raw legacy text is decoded only when it holds %XX escapes (a value it URL-encoded itself). */
	private static String decode(String s, boolean raw) {
		if (raw && !s.matches("(?s).*%[0-9A-Fa-f]{2}.*")) {
			return s;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes("UTF-8");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, "UTF-8");
				int end = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the CRLF before the delimiter
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (fileName != null) {
					files.put(name, new Part(fileName, data));
				} else if (name != null) {
					params.put(name, new String(data, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}
}
