/*
 * Sends one request through NetWorkTask to the stub server and checks what comes back. Success
 * delivers a parsed result to the DataCallback; failure sends a message to the Handler. The run
 * helper wraps a single Request in a SparseArray and executes the task with a Screen that is both
 * Context and callback. It blocks on the task's future for up to 30 s and then idles the main
 * looper so results posted there are delivered. The two fields record what each path received.
 */
package cn.beldevan.nilai.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.callback.DataCallback;
import cn.beldevan.nilai.model.Country;
import cn.beldevan.nilai.model.Request;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G1: a screen's request through NetWorkTask, DataMode and HttpAgent to the stub server and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkTaskTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Set by Screen.handle on success; stays null when the request fails.
	 */
	private Object result;
	/**
	 * The what code of the last message the task sent to the Handler.
	 */
	private int handlerMessage;

	/** Stands in for the screen: a Context that is also the DataCallback, as BaseActivity is. */
	private class Screen extends ContextWrapper implements DataCallback {
		Screen() {
			// Wraps the Robolectric application, so the task gets a working Context.
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void handle(int type, Object obj) {
			result = obj;
		}
	}

	private void run(String host, String path) throws Exception {
		Request req = new Request();
		req.host = host;
		req.path = path;
		SparseArray<Request> reqs = new SparseArray<>();
		reqs.put(0, req);
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handlerMessage = msg.what;
			}
		};
		// get() waits until the background work is done, and the idle that follows delivers
		// whatever the task posted to the main thread.
		new NetWorkTask(handler, false, true, false).execute(new Screen(), 166, reqs, null).get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void countryListComesBackParsedOverHttpAndHttps() throws Exception {
		for (String host : new String[] {"http://api.sample-host.example/rest", "https://api.travel-app.example/rest"}) {
			// Cleared on each pass so a result left by the first host cannot satisfy the second.
			result = null;
			run(host, "/data/countryList");
			// The callback receives a list whose first element is the parsed country list.
			List<Country> countries = (List<Country>) ((List<Object>) result).get(0);
			assertEquals("中国", countries.get(0).getName());
			assertEquals("常用", countries.get(0).getIndex());
		}
	}

	@Test
	public void failedRequestReachesTheHandlerAs301() throws Exception {
		// An unknown path gives no callback result and a Handler message with what 301.
		run("http://api.sample-host.example/rest", "/data/noSuchList");
		assertNull(result);
		assertEquals(301, handlerMessage);
	}
}
