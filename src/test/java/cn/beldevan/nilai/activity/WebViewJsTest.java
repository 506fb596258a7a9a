/*
 * Robolectric tests of the app's web screens, done by building each activity from an intent and
 * reading its shadow WebView. For the page's JavaScript, they call the bridge object registered as
 * "imagelistner" directly. The intents that activities start are popped with next, which also
 * asserts the target class. On the service page, booking leads to the login screen, to a refusal
 * when the guide is the user, or to the apply page with the device's IMEI. Login state lives in
 * static Constants fields, which @Before clears and the tests set as they need.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** G1 web pages: the JS container (goToWebviewJs), a service page with booking, the password page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJsTest {

	/**
	 * Used both as the extra passed in and as the URL each WebView must report as last loaded.
	 */
	static final String PAGE = "http://api.travelguide.example/web/spot_guides";

	@Rule
	public TestServer server = new TestServer();

	/**
	 * The Constants login fields are static, and several tests set them. Resetting them here makes
	 * each test start logged out.
	 */
	@Before
	public void loggedOut() {
		Constants.isLogin = false;
		Constants.userId = "";
		Constants.avos_me_selfId = "";
	}

	static Intent next(android.app.Activity from, Class<?> type) {
		// Runs the main-thread work first, so a startActivity that was posted has been recorded.
		// If nothing was started, the assertion on the next line throws a NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** BaseActivity.goToWebviewJs starts WXEntryActivity with webjs_url, which opens the JS page. */
	@Test
	public void jsPageLoadsAndGuideBridgeOpensGuide() {
		// Given webjs_url, WXEntryActivity only forwards to WebViewJsActivity and finishes itself.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("webjs_url", PAGE).putExtra("webjs_title", "当地导游")).setup().get();
		assertTrue(entry.isFinishing());
		WebViewJsActivity page = Robolectric.buildActivity(WebViewJsActivity.class, next(entry, WebViewJsActivity.class)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webjs);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

		// The JavaScript bridge object is fetched from the shadow and its methods are called
		// directly, just as the page's script would call them.
		WebViewJsActivity.JavascriptInterface bridge = (WebViewJsActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner");
		bridge.getWebTitle("当地导游");
		// The title reaches the view through the main thread, so the looper is idled before the
		// view is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当地导游", ((TextView) page.findViewById(R.id.tv_sub_title1)).getText().toString());
		bridge.openGuideDetail("501");
		assertEquals("501", next(page, GuideDetailActivity.class).getStringExtra("guideId"));

		// The last argument is left empty; only the guideId is checked on the detail intent.
		bridge.openGuideServiceDetail("东京", PAGE, "501", "山田优子", "");
		Intent service = next(page, GuideServiceDetailActivity.class);
		assertEquals("501", service.getStringExtra("guideId"));
	}

	static GuideServiceDetailActivity servicePage() {
		// Builds the service page for guide 501 and checks that its WebView loaded PAGE. It then
		// delivers the booking URL through the bridge, as the page's script would. The booking
		// button works from that URL, so every booking test goes through this helper.
		cn.beldevan.nilai.model.GuideDetail guide = new cn.beldevan.nilai.model.GuideDetail();
		guide.setGuideId("501");
		guide.setName("山田优子");
		Intent intent = new Intent().putExtra("url", PAGE).putExtra("content", "东京").putExtra("guideId", "501")
				.putExtra("guideDetail", guide);
		GuideServiceDetailActivity page = Robolectric.buildActivity(GuideServiceDetailActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview_guideservicedetail);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// the page's #get_data hands the booking page over the imagelistner bridge
		((GuideServiceDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner"))
				.getWebTitleAndUrl("http://api.travelguide.example/web/apply_service?imei=");
		return page;
	}

	@Test
	public void bookingOpensApplyPageForLoggedInTraveller() {
		// A logged-in traveller, 601, who is not guide 501, so booking goes straight to the apply
		// page.
		Constants.isLogin = true;
		Constants.userId = "601";
		Constants.avos_me_selfId = "601";
		GuideServiceDetailActivity page = servicePage();
		page.findViewById(R.id.tv_guideservicedetail_buttombar_book).performClick();
		Intent book = next(page, WebViewJsNativeActivity.class);
		String url = "http://api.travelguide.example/web/apply_service?imei=" + CommonUtils.getImei(page);
		assertEquals(url, book.getStringExtra("webjs_url"));
		// The apply page must load the same URL, IMEI included, that it was given as webjs_url.
		WebViewJsNativeActivity apply = Robolectric.buildActivity(WebViewJsNativeActivity.class, book).setup().get();
		assertEquals(url, shadowOf((WebView) apply.findViewById(R.id.webjs)).getLastLoadedUrl());
	}

	@Test
	public void bookingNeedsLoginAndRefusesOwnService() {
		GuideServiceDetailActivity page = servicePage();
		page.findViewById(R.id.tv_guideservicedetail_buttombar_book).performClick();
		// While logged out, booking starts the login screen for a result rather than a plain
		// activity.
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(103, login.requestCode);

		Constants.isLogin = true;
		// With the user's own id equal to the guide's id, 501, booking is refused with a toast
		// instead of opening a page.
		Constants.avos_me_selfId = "501";
		page.findViewById(R.id.tv_guideservicedetail_buttombar_book).performClick();
		assertEquals("无法预订自己服务！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingAfterLoginOpensApplyPageWithDevice() {
		GuideServiceDetailActivity page = servicePage();
		page.findViewById(R.id.tv_guideservicedetail_buttombar_book).performClick();
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		Constants.isLogin = true;
		Constants.avos_me_selfId = "601";
		// Delivers RESULT_OK for the login request after the static fields already show user 601.
		// The page then resumes the booking and opens the apply page.
		shadowOf(page).receiveResult(login, android.app.Activity.RESULT_OK, null);
		String url = "http://api.travelguide.example/web/apply_service?imei=" + CommonUtils.getImei(page);
		assertEquals(url, next(page, WebViewJsNativeActivity.class).getStringExtra("webjs_url"));
	}

	@Test
	public void findPasswordPageLoads() {
		String url = "http://api.app.example/web/find_password";
		// The password page takes its address from the "url" extra, and sets its title to 找回密码
		// regardless of that address.
		FindPsdActivity page = Robolectric.buildActivity(FindPsdActivity.class, new Intent().putExtra("url", url)).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals("找回密码", ((TextView) page.findViewById(R.id.tv_main_title)).getText().toString());
	}
}
