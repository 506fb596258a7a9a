/*
 * Covers password reset, change and first-time setting plus phone binding, using LoginTest's
 * helpers and a TestServer whose "users" rows keep the password under "pd". Users log in through
 * the screens or directly through UserService and UserApi. Screens under test are built with the
 * phone passed as extras. Each password check compares the stored pd with CryptoUtils.encrypt of
 * the typed text.
 */
package com.zenteno.account.activity;

import static com.zenteno.account.activity.LoginTest.await;
import static com.zenteno.account.activity.LoginTest.next;
import static com.zenteno.account.activity.LoginTest.type;
import static com.zenteno.account.activity.LoginTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;

import com.alibaba.fastjson.JSON;
import com.zenteno.account.api.UserApi;
import com.zenteno.account.data.User;
import com.zenteno.account.service.UserService;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.image.CryptoUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** G2 find, edit and set password, and phone binding, as the settings and login screens start them. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void loggedOut() {
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGOUT", null);
	}

	/**
	 * Returns the stored pd of the user row with that id.
	 */
	String storedPd(String userId) {
		return server.store().find("users", "userId", userId).getString("pd");
	}

	/**
	 * Builds the intent the edit and set screens start with: the target class in the app package,
	 * plus the phone and a phoneCode of 86 as extras.
	 */
	static Intent withPhone(Class<?> screen, String phone) {
		return new Intent().setClassName("cn.beldevan.nilai", screen.getName()).putExtra("phone", phone).putExtra("phoneCode", "86");
	}

	@Test
	public void findPasswordFromPasswordScreen() throws Exception {
		LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
		password.findViewById(R.id.tv_find_password).performClick();
		FindPasswordActivity find = next(password, FindPasswordActivity.class);
		type(find, R.id.et_phone, "13800000001");
		find.findViewById(R.id.tv_send_verification).performClick();
		// The send button stops being clickable after the click, which the test takes as the sign
		// that a captcha was sent.
		await(() -> !find.findViewById(R.id.tv_send_verification).isClickable());
		type(find, R.id.et_verification, server.store().find("captchas", "phone", "13800000001").getString("captcha"));
		type(find, R.id.et_password, "abcdef");
		find.findViewById(R.id.btn_reset_password).performClick();
		// The reset counts as done when this toast appears; by then the screen has started
		// LoginActivity.
		await(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(CryptoUtils.encrypt("abcdef"), storedPd("601"));
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editPasswordFromSettings() throws Exception {
		// Logs in directly through UserService with the mail and the encrypted password, skipping
		// the screens; await runs until AccountManager has a user.
		new UserService().loginWithToken("lin@travelapp.example", CryptoUtils.encrypt("123456"));
		await(() -> userId() != null);
		EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class, withPhone(EditPasswordActivity.class, "13800000001")).setup().get();
		type(edit, R.id.et_old_password, "123456");
		type(edit, R.id.et_new_password, "abcdef");
		// With the right old password the screen finishes, and the stored pd becomes the
		// encryption of the new one.
		edit.findViewById(R.id.btn_edit_password).performClick();
		await(edit::isFinishing);
		assertEquals(CryptoUtils.encrypt("abcdef"), storedPd("601"));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		new UserService().loginWithToken("lin@travelapp.example", CryptoUtils.encrypt("123456"));
		await(() -> userId() != null);
		EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class, withPhone(EditPasswordActivity.class, "13800000001")).setup().get();
		type(edit, R.id.et_old_password, "111111");
		type(edit, R.id.et_new_password, "abcdef");
		edit.findViewById(R.id.btn_edit_password).performClick();
		// The toast is read right after the click, without await, so the refusal must come
		// synchronously; the stored password stays unchanged.
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(CryptoUtils.encrypt("123456"), storedPd("601"));
	}

	/** A WeChat user binds a phone, then sets the password it never had. */
	@Test
	public void bindPhoneThenSetPassword() throws Exception {
		// openLogin's reply holds the user as JSON, which is parsed into a User and dispatched as
		// a login.
		String reply = new UserApi().openLogin("{\"openId\":\"wx-1\",\"name\":\"阿伟\"}", 4).toJsonObject().getString("user");
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGIN", JSON.parseObject(reply, User.class));
		BindPhoneLocalActivity bind = Robolectric.buildActivity(BindPhoneLocalActivity.class).setup().get();
		type(bind, R.id.et_phone, "13955556666");
		bind.findViewById(R.id.tv_send_verification).performClick();
		await(() -> server.store().find("captchas", "phone", "13955556666") != null);
		type(bind, R.id.et_verification, server.store().find("captchas", "phone", "13955556666").getString("captcha"));
		bind.findViewById(R.id.btn_bind).performClick();
		// peekNextStartedActivity looks at the intent without taking it, so next() can still read
		// it below.
		await(() -> shadowOf(bind).peekNextStartedActivity() != null);
		assertEquals("13955556666", server.store().find("users", "name", "阿伟").getString("phone"));
		SettingPasswordActivity set = next(bind, SettingPasswordActivity.class);
		// The set-password screen shows the bound phone, carried over in the intent.
		assertEquals("13955556666", ((android.widget.TextView) set.findViewById(R.id.tv_phone)).getText().toString());
		type(set, R.id.et_new_password, "abcdef");
		set.findViewById(R.id.btn_edit_password).performClick();
		await(set::isFinishing);
		assertEquals(CryptoUtils.encrypt("abcdef"), server.store().find("users", "name", "阿伟").getString("pd"));
	}

	/** A password set with a trailing space logs in as typed. */
	@Test
	public void setPasswordLogsInAsTyped() throws Exception {
		// Creates a phone-only account through UserApi: a captcha is sent, then used from the
		// store to log in.
		new UserApi().sendCaptcha("86", "13955558888", 1);
		String reply = new UserApi().captchaLogin("86", "13955558888", server.store().find("captchas", "phone", "13955558888").getString("captcha")).toJsonObject().getString("user");
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGIN", JSON.parseObject(reply, User.class));
		SettingPasswordActivity set = Robolectric.buildActivity(SettingPasswordActivity.class, withPhone(SettingPasswordActivity.class, "13955558888")).setup().get();
		// The trailing space is part of the password and must survive both setting and the later
		// login, which passes only if the login screen finishes.
		type(set, R.id.et_new_password, "abcdef ");
		set.findViewById(R.id.btn_edit_password).performClick();
		await(set::isFinishing);
		LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class).setup().get();
		type(password, R.id.et_phone, "13955558888");
		type(password, R.id.et_password, "abcdef ");
		password.findViewById(R.id.btn_login).performClick();
		await(password::isFinishing);
	}

	@Test
	public void wrongCaptchaBindsNothing() throws Exception {
		// Logs in as user 602, whose hasPhone must still be 0 after the refused bind.
		new UserService().loginWithToken("mia@travelapp.example", CryptoUtils.encrypt("123456"));
		await(() -> userId() != null);
		BindPhoneLocalActivity bind = Robolectric.buildActivity(BindPhoneLocalActivity.class).setup().get();
		type(bind, R.id.et_phone, "13955557777");
		type(bind, R.id.et_verification, "0000");
		bind.findViewById(R.id.btn_bind).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store().find("users", "userId", "602").getIntValue("hasPhone"));
		assertFalse(bind.isFinishing());
	}
}
