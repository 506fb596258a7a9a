/*
 * Drives the app under Robolectric and checks what the monitoring agent records, against a
 * TestServer rule whose store() holds what the app sent. The main test loads the agent
 * configuration from the app assets and shortens the submit interval. It then clicks through the
 * launcher pager and makes an HTTP request through HttpInjector. Finally it polls the stored
 * "agentReports" until a click, a screen view and the request have all shown up. Other tests read
 * quoted click and webview-error text back as JSON, wait for an AnrListener thread to end, and
 * check the fallbacks MAppInfo and MGeneral take for blank or unparseable XML.
 */
package com.ixnodor.agent.app;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.FileObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.HelpCenterActivity;
import cn.beldevan.nilai.activity.LauncherActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.conf.MAppInfo;
import com.ixnodor.agent.app.conf.MGeneral;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.delegate.CalledByWebview17;
import com.ixnodor.agent.app.mobile.events.MUserEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.AnrListener;
import com.ixnodor.agent.app.mobile.g2.HttpInjector;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** The monitoring agent, registered by MyApplication: the start screen, its click and a request are recorded and posted to the agent's host. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {

	/**
	 * The tests read what the app sent, and seed what it reads, through server.store(): here the
	 * "agentReports" and "helpList" lists.
	 */
	@Rule
	public TestServer server = new TestServer();

	/**
	 * Parses an XML snippet and returns its root element, the form the conf parse(...) methods
	 * take, so small hand-written configurations can be fed to MGeneral and MAppInfo.
	 */
	private static Node node(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	public void screenClickAndHttpRequestReachTheAgentHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// init must run before the assertions below, which read the static mappInfo and jsbuffer
		// it fills from the app's assets.
		ConfManager.init(app.getAssets());
		assertEquals("nilai-android", ConfManager.mappInfo.appKey);
		// jsbuffer holds script bytes; they are decoded as UTF-8 and need only contain the text
		// window.ixnodor somewhere.
		assertTrue(new String(ConfManager.jsbuffer.toByteArray(), "UTF-8").contains("window.ixnodor"));
		// uploads every second instead of every minute, for this test only
		ConfManager.mgeneral.parse(node("<general><submitIntervalSeconds>1</submitIntervalSeconds></general>"));
		// ConfManager's configuration is static, so the finally block puts the interval back to 60
		// even when the polling assertions fail.
		try {
			clickAndRequestAreReported(app);
		} finally {
			ConfManager.mgeneral.parse(node("<general><submitIntervalSeconds>60</submitIntervalSeconds></general>"));
		}
	}

	private void clickAndRequestAreReported(Application app) throws Exception {
		// Builds the launcher and jumps to page 2 without animation; idling the main looper lets
		// the pager lay out its pages before their buttons are searched.
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager can hold several pages as children, each with its own btn_start_go; only the
		// visible ones are clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.btn_start_go);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}

		// The connection comes from HttpInjector rather than URL.openConnection, and it is this
		// request the loop below looks for in the reports.
		HttpURLConnection conn = (HttpURLConnection) HttpInjector.openConnection(
				new URL("https://api.travelapp.example/rest/utils/queryTerm"));
		// The body is read to the end and the stream closed before polling; the later check needs
		// a positive "receive" count.
		InputStream in = conn.getInputStream();
		while (in.read() != -1) {
		}
		in.close();

		boolean click = false;
		boolean request = false;
		boolean view = false;
		// Polls every 500 ms until a 30 s deadline, rereading every stored report on each pass.
		// The three flags are ORed across reports, so they may come from different uploads.
		long end = System.currentTimeMillis() + 30000;
		while (!(click && request && view) && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			for (Object o : server.store().list("agentReports").toArray()) {
				JSONObject report = (JSONObject) o;
				// Every stored report, not only the matching one, must carry the configured app
				// key.
				assertEquals("nilai-android", report.getString("app_key"));
				JSONArray events = report.getJSONArray("nest_event_tracking");
				// The click is matched by the anonymous listener class inside LauncherActivity's
				// adapter, as it appears in the event tracking text.
				click |= events != null && events.toJSONString().contains("LauncherActivity$Adapter$1");
				JSONArray views = report.getJSONArray("nest_view_tracking");
				view |= views != null && views.toJSONString().contains("cn.beldevan.nilai.activity.LauncherActivity");
				JSONArray requests = report.getJSONArray("requests");
				if (requests != null) {
					for (Object r : requests) {
						JSONObject req = (JSONObject) r;
						// Requests are matched by URL suffix; a matching entry must have is_error
						// 0 and a positive received count.
						if (req.getString("url").endsWith("/utils/queryTerm")) {
							request = true;
							assertEquals(0, req.getIntValue("is_error"));
							assertTrue(req.getIntValue("receive") > 0);
						}
					}
				}
			}
		}
		// Each flag has its own message, so a timeout names the record that never arrived.
		assertTrue("click reported", click);
		assertTrue("screen reported", view);
		assertTrue("request reported", request);
	}

	/** A tapped entry whose title holds quotes gives a click record the agent host can read. */
	@Test
	public void clickOnTextWithQuotesIsReadable() throws Exception {
		// The first help entry's title is changed in the store before the activity loads, so the
		// row shows a title with double quotes.
		server.store().find("helpList", "id", "1").put("title", "什么是\"极速预订\"？");
		HelpCenterActivity page = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// await, from DemandTest, waits until the list has laid out three rows.
		await(() -> list.getChildCount() == 3);
		list.getChildAt(0).performClick();
		// globalUserEvent holds the last click; its toString text must parse as JSON, or
		// parseObject throws and the test fails.
		JSONObject click = JSON.parseObject(MUserEvent.globalUserEvent.toString());
		assertEquals("什么是\"极速预订\"？", click.getString("action_tile"));
	}

	/** A page's script error whose message holds quotes gives an error record the agent host can read. */
	@Test
	public void pageErrorWithQuotesIsReadable() throws Exception {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		// The message mixes single and double quotes and angle brackets, all of which must survive
		// into the stored record.
		String msg = "Uncaught SyntaxError: Unexpected token '<', \"<!DOCTYPE \"... is not valid JSON";
		JSONObject error = new JSONObject();
		error.put("time", System.currentTimeMillis());
		error.put("url", "https://m.travelapp.example/js/app.js");
		error.put("msg", msg);
		error.put("line", 3);
		error.put("column", 9);
		error.put("type", "error");
		error.put("stack", "SyntaxError: Unexpected token '<'\n    at JSON.parse (<anonymous>)\n    at https://m.travelapp.example/js/app.js:3:9");
		JSONArray errors = new JSONArray();
		errors.add(error);
		JSONObject payload = new JSONObject();
		payload.put("url", "https://m.travelapp.example/help");
		payload.put("error_list", errors);
		// The page's error report is wrapped as type "ixnodor_monitor" with the page URL and error
		// list as payload; errsend takes it as a JSON string.
		JSONObject message = new JSONObject();
		message.put("type", "ixnodor_monitor");
		message.put("payload", payload);
		new CalledByWebview17("cn.beldevan.nilai.activity.WebViewActivity").errsend(message.toJSONString());
		// The newest resource-tracking event is the last in the list; its stored text must parse
		// back with the message unchanged.
		List<MEvent> records = MobileDispatcher.db.getEventsByType("nest_resource_tracking");
		JSONObject record = JSON.parseObject(records.get(records.size() - 1).getEvent());
		assertEquals(msg, record.getJSONArray("error_list").getJSONObject(0).getString("msg"));
	}

	/** A trace file that closes while no process is reported not responding leaves no thread polling. */
	@Test
	public void traceWithoutAnrLeavesNoThread() throws Exception {
		// onEvent is called directly with CLOSE_WRITE on traces.txt, instead of waiting for a real
		// file change.
		new AnrListener(RuntimeEnvironment.getApplication(), "/data/anr/").onEvent(FileObserver.CLOSE_WRITE, "traces.txt");
		// The first loop waits, up to the 30 s deadline, for a thread running AnrListener code to
		// appear. The second waits, against the same deadline, for it to go. A thread that ends
		// before the first check is accepted too.
		long end = System.currentTimeMillis() + 30000;
		while (!anrPolling() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		while (anrPolling() && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertFalse("ANR thread still polling", anrPolling());
	}

	/**
	 * Scans every live thread's stack for a frame whose class name starts with AnrListener's name.
	 * This also matches nested and anonymous classes such as AnrListener$1.
	 */
	private static boolean anrPolling() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(AnrListener.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void badConfigurationFallsBack() throws Exception {
		// Fresh instances are used rather than ConfManager's static ones, so the fallbacks leave
		// global configuration alone.
		MAppInfo info = new MAppInfo();
		// A blank appKey comes out as the empty string, while an empty datadomain leaves the
		// default data, user-info and config URLs in place.
		info.parse(node("<appInfo><appKey> </appKey><datadomain></datadomain></appInfo>"));
		assertEquals("", info.appKey);
		assertEquals("http://data.example/mobile_rum/agentApi?version=v2", info.dataURL);
		assertEquals("http://portal.example/sdk/tsb/modify_user_info", info.userInfo);
		assertEquals("http://portal.example/api/v1/getMobileSetting", info.configUrl);

		MGeneral general = new MGeneral();
		// A blank cloudTimer, a non-numeric submit interval and a save interval of 5000 all fall
		// back, to the default URL, 60 and 600.
		general.parse(node("<general><cloudTimer> </cloudTimer><submitIntervalSeconds>x</submitIntervalSeconds>"
				+ "<saveIntervalSeconds>5000</saveIntervalSeconds></general>"));
		assertEquals("http://portal.example/server_clock", general.cloudTimer);
		assertEquals(60, general.getSubmitIntervalSeconds());
		assertEquals(600, general.getSaveIntervalSeconds());
		// A second parse with only a text save interval keeps 600, and is_sdk stays false.
		general.parse(node("<general><saveIntervalSeconds>soon</saveIntervalSeconds></general>"));
		assertEquals(600, general.getSaveIntervalSeconds());
		assertFalse(general.is_sdk);
	}
}
