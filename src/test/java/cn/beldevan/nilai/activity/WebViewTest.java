/*
 * Robolectric tests of WebViewActivity and its WebViewFragment. Each test builds the activity from
 * intent extras and reaches the WebView as the first child of its content frame. The fragment's
 * "control" bridge is called directly, and WebViewClient callbacks are invoked by hand. One test
 * also fetches PAGE over real HTTP from the test server, to get the chat target id the page
 * carries. Started screens are read with nextStarted after idling the main looper. A logged-out
 * state is set before every test by clearing both account stores.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.data.CommentShareInfo;
import cn.beldevan.nilai.fragment.WebViewFragment;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.WebLinkSpan;

import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.session.AccountManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web container (WebViewActivity + WebViewFragment): server pages, the control bridge, share. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	static final String PAGE = "http://api.travelapp.example/web/spot_guides";

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void loggedOut() {
		// Both the account library's store and the app's own session are cleared, so no user
		// carries over from an earlier test.
		AccountDao.getInstance().clearUser();
		UserSession.getInstance().clearUser();
	}

	static WebView webView(WebViewActivity page) {
		// The WebView has no id of its own: it is the first child of the layout_content frame.
		return (WebView) ((FrameLayout) page.findViewById(R.id.layout_content)).getChildAt(0);
	}

	static Object bridge(WebViewActivity page) {
		// Returned as Object; callers cast it to WebViewFragment.JsBridge to call the bridge's
		// methods.
		return shadowOf(webView(page)).getJavascriptInterface("control");
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body makes next() throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	static Intent nextStarted() {
		// Idles first, so starts posted to the main thread are recorded. The method returns null
		// when nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pageLoadsAndChatBridgeOpensLocalAfterLogin() throws Exception {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra(WebViewActivity.EXTRA_WEB_URL, PAGE)).setup().get();
		assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());
		// Pulls the numeric data-toUserId of the page's conn_message element; the test later
		// expects this id to be 501.
		Matcher m = Pattern.compile("conn_message\" data-toUserId=\"(\\d+)").matcher(fetch(PAGE));
		assertTrue(m.find());

		((WebViewFragment.JsBridge) bridge(page)).openChatList(m.group(1));
		// No user is signed in, so the chat request first opens the account library's login
		// screen.
		Intent login = nextStarted();
		assertEquals(com.zenteno.account.activity.LoginActivity.class.getName(), login.getComponent().getClassName());

		User user = new User();
		user.userId = "601";
		// Announcing a login for user 601 resumes the pending chat request, which then opens the
		// chat screen for the page's id.
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGIN", user);
		Intent chat = nextStarted();
		assertEquals(PCCMainActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("501", chat.getStringExtra("__user_id"));
		assertEquals(1, chat.getIntExtra("__index", 0));
	}

	@Test
	public void chatBridgeRefusesOwnAndMissingId() {
		User user = new User();
		user.userId = "501";
		// Saving 501 as the signed-in user makes the page's own chat target the user, which is
		// refused.
		AccountDao.getInstance().saveUser(user);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra(WebViewActivity.EXTRA_WEB_URL, PAGE)).setup().get();
		((WebViewFragment.JsBridge) bridge(page)).openChatList("501");
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		((WebViewFragment.JsBridge) bridge(page)).openChatList("");
		assertEquals(page.getString(R.string.data_err), ShadowToast.getTextOfLatestToast());
		// Neither refused call may start any screen.
		assertEquals(null, nextStarted());
	}

	/** G1 BaseActivity.goToWebview passes url and title. */
	@Test
	public void g1ExtrasReachThePage() {
		String url = "http://api.travelapp.example/web/guide_order";
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", url).putExtra("title", "我的订单")).setup().get();
		assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
		assertEquals("我的订单", ((cn.beldevan.nilai.views.ActionToolBar) page.findViewById(R.id.action_bar))
				.getTitleTextView().getText().toString());
	}

	@Test
	public void shareReportsNotShared() {
		CommentShareInfo.ShareInfoEntity info = new CommentShareInfo.ShareInfoEntity();
		info.url = PAGE;
		info.title = "当地导游";
		info.description = "推荐导游";
		info.image = "http://api.travelapp.example/img/share.png";
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
				.putExtra(WebViewActivity.EXTRA_WEB_URL, PAGE).putExtra(WebViewActivity.EXTRA_IS_SHARE, true)
				.putExtra(WebViewActivity.EXTRA_SHARE_INFO, info)).setup().get();
		WebView web = webView(page);
		// onPageFinished is called by hand, so whatever the activity does once the page has loaded
		// runs before share is tapped.
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
		page.findViewById(R.id.btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In this environment the share cannot complete, and the page reports it with the 分享失败
		// toast.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	/** An order's comment link, which carries more than the order, opens the rating of that order. */
	@Test
	public void commentLinkOpensTheRatingOfItsOrder() {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra(WebViewActivity.EXTRA_WEB_URL, PAGE)).setup().get();
		WebView web = webView(page);
		// The link also carries userId=601; only the orderNo value, N1001, must reach the rating
		// screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://api.travelapp.example/rest/comment/getInfo?userId=601&orderNo=N1001");
		Intent rating = nextStarted();
		assertEquals(CommentRatingActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals("N1001", rating.getStringExtra("orderNo"));
	}

	/** A link in a chat message opens the page through the action WebLinkSpan sends. */
	@Test
	public void chatLinkOpensThePage() {
		// The view argument is passed as null, so the span's click must not use it.
		new WebLinkSpan(PAGE).onClick(null);
		Intent intent = nextStarted();
		// The intent is matched through the package manager, so it resolves as an intent filter on
		// WebViewActivity, not as an explicit component.
		assertEquals(WebViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());
	}
}
