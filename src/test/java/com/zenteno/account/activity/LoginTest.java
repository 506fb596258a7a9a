/*
 * Drives the login screens under Robolectric against TestServer, which keeps users and sent
 * captchas in its store. Each test starts logged out, opens an activity, fills fields by id and
 * clicks. It then idles the main looper until the screen finishes or shows a toast, and captchas
 * are read back from the store. PasswordTest imports the static helpers await, type, next and
 * userId.
 */
package com.zenteno.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.activity.HomeTest;

import com.zenteno.account.session.AccountManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** G2 login: by captcha, by phone and password, by mail, from the login screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void loggedOut() {
		// The logout action clears any user an earlier test left in the AccountManager singleton.
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGOUT", null);
	}

	/** Runs the main looper until the condition holds (background calls post their results to it). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 15 s, idling the main looper on each pass so results posted
		// by background calls run. On timeout the failure message carries the latest toast text.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Takes the intent the activity last started and checks it targets the expected class. It then
	 * builds that activity from the same intent, so the extras reach it. getNextStartedActivity
	 * removes the intent from Robolectric's queue.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Null when no user is logged in, so assertNull(userId()) means no login took place.
	 */
	static String userId() {
		return AccountManager.getInstance().getCurrentUser() == null ? null : AccountManager.getInstance().getCurrentUser().userId;
	}

	@Test
	public void captchaLoginRegistersNewPhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, "13911112222");
		login.findViewById(R.id.tv_send_verification).performClick();
		// The captcha is sent in the background; the test waits until the server has stored one
		// for this phone, then types that value.
		await(() -> server.store().find("captchas", "phone", "13911112222") != null);
		type(login, R.id.et_verification, server.store().find("captchas", "phone", "13911112222").getString("captcha"));
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the activity; the user must then have this phone and the
		// same userId as the server's row.
		await(login::isFinishing);
		assertEquals("13911112222", AccountManager.getInstance().getCurrentUser().phone);
		assertEquals(userId(), server.store().find("users", "phone", "13911112222").getString("userId"));
	}

	@Test
	public void wrongCaptchaIsRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_verification, "0000");
		login.findViewById(R.id.btn_login).performClick();
		// The test waits for a toast, then checks its text, that the screen is still open and that
		// no user is set.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(userId());
	}

	/** The login screen's other ways in are found by the words they show, as a user finds them. */
	@Test
	public void passwordLoginFromLoginScreen() throws Exception {
		// visible() attaches the window, so HomeTest.find can search the decor view by the text it
		// shows.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		View screen = login.getWindow().getDecorView();
		assertNotNull(HomeTest.find(screen, "微博登录"));
		assertNotNull(HomeTest.find(screen, "微信登录"));
		HomeTest.find(screen, "密码登录").performClick();
		// The click only starts an intent; next reads it and builds the password screen from it.
		LoginPasswordActivity password = next(login, LoginPasswordActivity.class);
		type(password, R.id.et_phone, "13800000001");
		type(password, R.id.et_password, "123456");
		password.findViewById(R.id.btn_login).performClick();
		await(password::isFinishing);
		// 601 is the server's user with this phone and password, and the same id PasswordTest
		// changes.
		assertEquals("601", userId());
		assertEquals(LoginActivity.REQUEST_CODE, shadowOf(password).getResultCode());
	}

	@Test
	public void wrongPasswordShowsError() throws Exception {
		LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
		type(password, R.id.et_phone, "13800000001");
		type(password, R.id.et_password, "654321");
		password.findViewById(R.id.btn_login).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(userId());
	}

	@Test
	public void mailLoginFromPasswordScreen() throws Exception {
		LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
		password.findViewById(R.id.tv_login_mail).performClick();
		LoginMailActivity mail = next(password, LoginMailActivity.class);
		type(mail, R.id.et_mail, "mia@travelapp.example");
		type(mail, R.id.et_password, "123456");
		mail.findViewById(R.id.btn_login).performClick();
		await(mail::isFinishing);
		assertEquals("602", userId());
		assertEquals(LoginActivity.REQUEST_CODE, shadowOf(mail).getResultCode());
	}

	@Test
	public void emptyPhoneSendsNoCaptcha() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the phone field empty, the toast is read right after the click without await, and
		// no captcha may have reached the server.
		login.findViewById(R.id.tv_send_verification).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().list("captchas").isEmpty());
	}
}
