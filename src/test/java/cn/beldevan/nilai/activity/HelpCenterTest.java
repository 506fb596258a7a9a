/*
 * Robolectric tests of the help center against the per-test TestServer. Each test waits with
 * DemandTest.await until the RecyclerView holds the server's three entries, then taps one. The
 * third entry leads to a dialog whose call button starts a dial Intent. The first entry opens
 * WebViewActivity, whose loaded URL is fetched to check the served answer.
 */
package cn.beldevan.nilai.activity;

import static cn.beldevan.nilai.activity.DemandTest.await;
import static cn.beldevan.nilai.activity.IncomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The help center (HelpCenterActivity with HelpCenterPresenter): the server's entries, their pages and the call entry. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

	/**
	 * JUnit builds a new test instance for each test, so each test gets its own TestServer.
	 */
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void showsServersHelpAndDialsTheHotline() throws Exception {
		HelpCenterActivity page = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		// Loading is asynchronous, so await polls until three rows exist and their joined texts
		// begin with the first entry's question.
		await(() -> list.getChildCount() == 3 && texts(list).startsWith("如何预订当地向导？"));
		list.getChildAt(2).performClick();
		// The call button is looked up in the most recent dialog ShadowDialog saw, the one opened
		// by the tap on the third row.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_foreign_call).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills the dialer, so the check is on the tel: URI it carries.
		assertEquals("tel:+86-21-0000-0000", dial.getDataString());
	}

	/** A help entry opens its page in the web screen, a page the server serves with the entry's answer. */
	@Test
	public void helpEntryOpensItsServedPage() throws Exception {
		HelpCenterActivity page = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
		await(() -> list.getChildCount() == 3);
		list.getChildAt(0).performClick();
		// The Intent the help center started builds the web screen, so it receives exactly the
		// extras the tapped entry passed.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		// The URL comes from the web view's shadow, and fetch downloads that page so its content
		// can be checked.
		String url = shadowOf(WebViewTest.webView(web)).getLastLoadedUrl();
		assertTrue(WebViewTest.fetch(url).contains("在目的地页面选择向导"));
	}
}
