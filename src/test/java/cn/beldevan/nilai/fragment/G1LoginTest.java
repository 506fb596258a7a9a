/*
 * Drives the login screen the way a user would and checks the session state it leaves behind. Each
 * test starts logged out, types into the account and password fields, touches the login button,
 * then uses await to spin the main looper until the reply from the rule's stub server has been
 * handled. The success path checks both the app's login user and the newest record in the server's
 * "logins" list. The refusal path checks toasts and that the malformed attempts added no login
 * record. The last test reaches the same form through UserInfoActivity.
 */
package cn.beldevan.nilai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.utils.Constants;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** G1 login (fragment/LoginActivity, as MineActivity and the G1 screens open it). */
@RunWith(RobolectricTestRunner.class)
public class G1LoginTest {

	/**
	 * The TestServer rule answers the app's requests; its store is read back to see which logins
	 * reached it.
	 */
	@Rule
	public TestServer server = new TestServer();

	@Before
	public void loggedOut() {
		// Constants keeps login state in static fields, which can outlive a single test, so each
		// test clears them before it starts.
		Constants.isLogin = false;
		Constants.userId = "";
	}

	/**
	 * Checks the condition before each round, fails once 15 s have passed, and otherwise idles the
	 * main looper and sleeps 20 ms, so callbacks posted from background replies get to run; the
	 * failure message carries the latest toast, so a refused login shows its reason.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The login button answers the touch (after 300 ms), as on the device. */
	public static LoginActivity login(String account, String password) {
		// Builds a fresh LoginActivity through its whole lifecycle on every call, so repeated
		// logins in one test never share field contents.
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.et_login_email)).setText(account);
		((EditText) page.findViewById(R.id.et_login_psd)).setText(password);
		// A single ACTION_DOWN at (0, 0) with down and event time 0 is enough for the button to
		// respond.
		page.findViewById(R.id.btn_login).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Advancing the looper clock by 300 ms runs the delayed click handling; input-check toasts
		// appear within this step, which is why the refusal test reads them right after login
		// returns without waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return page;
	}

	@Test
	public void loginByMailOpensSession() throws Exception {
		login("lin@travelapp.example", "123456");
		// Login finishes asynchronously, so the test waits for the shared flag instead of
		// asserting at once.
		await(() -> Constants.isLogin);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("601", MyApplication.getInstance().loginUser.getUserId());
		// Index size() - 1 picks the most recently stored login, the one this test just caused.
		assertEquals("601", server.store().list("logins").getJSONObject(server.store().list("logins").size() - 1).getString("userId"));
	}

	@Test
	public void wrongPasswordAndBadInputAreRefused() throws Exception {
		login("lin@travelapp.example", "654321");
		// A wrong password is refused by the server, so the test waits for its toast rather than
		// reading it at once.
		await(() -> "登录账号或者密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Constants.isLogin);

		// The count taken before the three malformed attempts is compared at the end to prove none
		// of them reached the server.
		int logins = server.store().list("logins").size();
		login("", "123456");
		assertEquals("请输入邮箱或手机号！", ShadowToast.getTextOfLatestToast());
		// An account with "@" but no domain is taken as a malformed email rather than a phone
		// number.
		login("lin@", "123456");
		assertEquals("请输入正确邮箱！", ShadowToast.getTextOfLatestToast());
		// A three-character password is refused locally with the format toast.
		login("lin@travelapp.example", "123");
		assertEquals("请按照提示格式输入密码！", ShadowToast.getTextOfLatestToast());
		assertEquals(logins, server.store().list("logins").size());
	}

	/** UserInfoActivity opens on the register form; its login link swaps in the login form, whose login ends it. */
	@Test
	public void userInfoSwitchesFromRegisterToLogin() throws Exception {
		cn.beldevan.nilai.activity.UserInfoActivity page = Robolectric.buildActivity(cn.beldevan.nilai.activity.UserInfoActivity.class)
				.setup().visible().get();
		assertTrue(page.findViewById(R.id.tv_login).isShown());
		page.findViewById(R.id.tv_login).performClick();
		// Idling runs the form swap that the link click posts.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) page.findViewById(R.id.et_login_email)).setText("lin@travelapp.example");
		((EditText) page.findViewById(R.id.et_login_psd)).setText("123456");
		assertTrue(page.findViewById(R.id.btn_login).requestFocus()); // the form logs in as its button takes focus
		// A successful login ends the activity, so isFinishing is the completion signal.
		await(page::isFinishing);
		assertTrue(Constants.isLogin);
	}
}
