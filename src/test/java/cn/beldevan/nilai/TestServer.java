package cn.beldevan.nilai;

import java.net.BindException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;
import stubserver.Store;

/**
 * JUnit rule: the stub server (stubs/server) in-process on 127.0.0.1:80 and :443 for one test, with
 * fresh state from its seed files; the placeholder host names reach it through surefire's hosts file
 * and trust store. Use as {@code @Rule public TestServer server = new TestServer();} (the TLS context
 * is made in before(), after Robolectric's setup). store() is what the server holds and was sent.
 * <p>
 * Android's HttpURLConnection is OkHttp's, which percent-encodes what the app leaves raw in a URL
 * (Chinese, spaces); the JDK's sends it raw and the server refuses the request line. So http and
 * https URLs open through OkHttp here too, with a client made per test (the JVM keeps one URL
 * handler per protocol, so it looks up the current test's client in the system properties).
 */
public class TestServer extends ExternalResource {

	private StubServer server;

	private static final String OPENER = "stubserver.urlOpener";

	@Override
	protected void before() throws Throwable {
		final OkUrlFactory okhttp = new OkUrlFactory(new OkHttpClient());
		Function<URL, URLConnection> opener = okhttp::open;
		if (System.getProperties().put(OPENER, opener) == null) {
			URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
				@Override
				@SuppressWarnings("unchecked")
				protected URLConnection openConnection(URL url) {
					return ((Function<URL, URLConnection>) System.getProperties().get(OPENER)).apply(url);
				}
			});
		}
		server = new StubServer();
		// another test JVM on this machine may hold the ports for a moment: wait for them
		for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
			try {
				server.start(80, 443, StubServer.sslContext());
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Stops answering for the rest of the test, as when the network is gone. */
	public void stop() {
		server.stop();
	}

	public Store store() {
		return server.store;
	}

	/** The paths that were sent a password over plain http. */
	public List<String> plainPasswords() {
		return server.plainPasswords;
	}
}
