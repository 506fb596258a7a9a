// Stand-in for the app's REST backend (stubs/server, a test source root, not part of the app).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's REST backend (not part of the app): a small server on the JDK's
 * com.sun.net.httpserver. It routes on the path after "/rest" whatever the host ("/restxyz" is read
 * as "/rest/xyz"); other paths (files, images, the monitoring agent's hosts) route on the whole path.
 * State lives in a {@link Store} loaded from the seed files the areas ship. Each area of the app adds
 * its endpoints in a class of its own, listed in {@link Areas}.
 */
public class StubServer {

	/** Handles one request; returns a JSONObject (sent as JSON) or a {@link Reply}. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** A raw answer: file bytes with their content type and HTTP code. */
	public static class Reply {
		public final int code;
		public final String type;
		public final byte[] body;

		public Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public final Store store = new Store();
	/** The paths that were sent a password over plain http: none should be. */
	public final List<String> plainPasswords = new CopyOnWriteArrayList<>();
	private final Map<String, Handler> routes = new HashMap<>();
	private HttpServer http;
	private HttpsServer https;

	public StubServer() {
		for (Area area : Areas.ALL) {
			area.register(this);
		}
	}

	/** Adds a route. A path ending in "/" matches every path under it (longest prefix wins). */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** A JSON object from key, value pairs. */
	public static JSONObject json(Object... keyValues) {
		JSONObject json = new JSONObject(true);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			json.put((String) keyValues[i], keyValues[i + 1]);
		}
		return json;
	}

	/** Envelope with status 0 and the given key, value pairs. */
	public static JSONObject ok(Object... keyValues) {
		JSONObject json = status(0);
		json.putAll(json(keyValues));
		return json;
	}

	public static JSONObject status(int status) {
		return json("status", status);
	}

	/**
	 * Binds http on httpPort and, when ssl is given, https on httpsPort, both on the loopback. Make
	 * the SSLContext after Robolectric's setup (see {@link #sslContext}).
	 */
	public void start(int httpPort, int httpsPort, SSLContext ssl) throws IOException {
		InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
		http.createContext("/", this::exchange);
		http.start();
		if (ssl != null) {
			try {
				https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
			} catch (IOException e) {
				http.stop(0);
				throw e;
			}
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this::exchange);
			https.start();
		}
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
	}

	/** TLS context from the PKCS12 key store the build makes (system property stubserver.keystore). */
	public static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** Route key for a request path: the part after "/rest", else the whole path. */
	static String routePath(String path) {
		if (path.startsWith("/rest")) {
			path = path.substring(5);
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
		}
		return path;
	}

	private Handler find(String path) {
		Handler h = routes.get(path);
		String prefix = path;
		while (h == null && prefix.lastIndexOf('/') > 0) {
			prefix = prefix.substring(0, prefix.lastIndexOf('/'));
			h = routes.get(prefix + "/");
		}
		return h;
	}

	private void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(ex, store);
			String path = routePath(ex.getRequestURI().getRawPath());
			req.path = path;
			if (!(ex instanceof HttpsExchange) && req.params.containsKey("password")) {
				plainPasswords.add(path);
			}
			Handler h = find(path);
			Object result;
			if (h == null) {
				System.err.println("stub server: no route for " + ex.getRequestMethod() + " " + ex.getRequestURI());
				JSONObject json = status(100);
				json.put("msg", "no route: " + path);
				result = new Reply(404, "application/json;charset=UTF-8", json.toJSONString().getBytes("UTF-8"));
			} else {
				synchronized (store) {
					result = h.handle(req);
				}
			}
			reply = result instanceof Reply ? (Reply) result
					// a stored object shown twice in one reply is written out twice, never as a fastjson "$ref"
					: new Reply(200, "application/json;charset=UTF-8", JSON.toJSONString(result,
							SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "application/json;charset=UTF-8", "{\"status\":100}".getBytes("UTF-8"));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/**
	 * Starts the server until the process ends: ports 80 and 443 unless given as arguments. Needs
	 * -Dstubserver.keystore (the build makes it under target/stub-server/).
	 */
	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		new StubServer().start(httpPort, httpsPort, sslContext());
		System.out.println("stub server on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort + " (https)");
	}
}
