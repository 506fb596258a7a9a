/*
 * Walks phone registration, mail registration, password reset and country-code picking through
 * Robolectric activities against the stub server. It reads the server's store for the captchas
 * sent and the users written. Each move to another screen takes the next started intent from the
 * shadow activity and builds that activity from it. Text goes in through append and buttons
 * through synthetic touches or clicks, and waits use G1LoginTest.await. Static state shared across
 * screens and tests (Constants.isLogin, Constants.userId, PhoneRegisterActivity.finalphonecode) is
 * set or reset by the tests.
 */
package cn.beldevan.nilai.fragment;

import static cn.beldevan.nilai.fragment.G1LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.TestServer;
import cn.beldevan.nilai.activity.ResetPsdActivity;
import cn.beldevan.nilai.utils.Constants;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** G1 registration by phone and password reset, as the G1 login screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class G1AccountTest {

	@Rule
	public TestServer server = new TestServer();

	/** Types into the field's own text, as the keyboard does (setText would swap it for a new one). */
	static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).append(text);
	}

	/**
	 * Sends a down and then an up at the same point 10 ms later, so the view goes through its own
	 * touch handling and not performClick.
	 */
	static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Runs after every test, since picking a country code (61 below) would otherwise carry into
	 * the next test.
	 */
	@After
	public void chinaAgain() {
		PhoneRegisterActivity.finalphonecode = "86"; // the picked code outlives the screen
	}

	/** The captcha the server sent to a phone (what the user reads on it). */
	String captchaSentTo(String phone) throws InterruptedException {
		// The server writes the captcha record only after the send request, so the test waits for
		// it before reading.
		await(() -> server.store().find("captchas", "phone", phone) != null);
		return server.store().find("captchas", "phone", phone).getString("captcha");
	}

	@Test
	public void registerByPhoneWithTheSmsCode() throws Exception {
		// Cleared first, so the later wait on isLogin can only pass through this registration.
		Constants.isLogin = false;
		PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		type(register, R.id.et_phoneregister_phone, "13900000009");
		type(register, R.id.et_phoneregister_username, "小周");
		type(register, R.id.et_phoneregister_psd, "abc123");
		tap(register.findViewById(R.id.btn_next));
		// Next shows a confirm dialog, and its confirm button starts the captcha screen.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm_sendcaptchadialog).performClick();
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(PhoneCaptchaActivity.class.getName(), next.getComponent().getClassName());

		PhoneCaptchaActivity captcha = Robolectric.buildActivity(PhoneCaptchaActivity.class, next).setup().get();
		String sms = captchaSentTo("13900000009");
		// Types the code only once the screen's static captcha equals the one the server stored.
		await(() -> sms.equals(PhoneCaptchaActivity.captcha)); // the screen has the server's answer
		type(captcha, R.id.et_phonecaptcha_captcha, sms);
		tap(captcha.findViewById(R.id.btn_phonecaptcha_register));
		await(() -> Constants.isLogin);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		JSONObject user = server.store().find("users", "phone", "13900000009");
		assertEquals("小周", user.getString("name"));
		assertEquals("86", user.getString("phoneCode"));
		// The stored pd must equal this fixed value, not the typed text; the mail test expects the
		// same value for the same password.
		assertEquals("e99a18c428cb38d5f260853678922e03", user.getString("pd"));
		// The logged-in id must be the new user's.
		assertEquals(user.getString("userId"), Constants.userId);
		assertEquals("[]", server.plainPasswords().toString());
	}

	@Test
	public void registeredPhoneIsSentToLogin() throws Exception {
		PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		type(register, R.id.et_phoneregister_phone, "13800000001");
		tap(register.findViewById(R.id.btn_next));
		// A phone that is already stored gets a toast and no captcha record.
		await(() -> "手机号已注册，请登录!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, server.store().find("captchas", "phone", "13800000001"));
	}

	@Test
	public void resetPasswordWithTheSmsCode() throws Exception {
		ResetPsdActivity reset = Robolectric.buildActivity(ResetPsdActivity.class).setup().get();
		type(reset, R.id.et_resetpsd_phone, "13800000001");
		// Clicking the countdown text is what sends the captcha.
		reset.findViewById(R.id.tv_resetpsd_countdown2).performClick();
		String sms = captchaSentTo("13800000001");
		await(() -> sms.equals(ResetPsdActivity.captcha)); // the screen has the server's answer
		type(reset, R.id.et_phonecaptcha_captcha, sms);
		// Typing the matching captcha reveals the new-password section.
		assertTrue(reset.findViewById(R.id.ll_resetpsd_psd).isShown());
		type(reset, R.id.et_resetpsd_psd, "654321");
		reset.findViewById(R.id.btn_resetpsd_upload).performClick();
		await(() -> "重置密码成功!".equals(ShadowToast.getTextOfLatestToast()));
		// User 601 owns this phone in the stored data; its pd must now hold the value for the new
		// password.
		assertEquals("c33367701511b4f6020ec61ded352059", server.store().find("users", "userId", "601").getString("pd"));
		assertEquals("[]", server.plainPasswords().toString());
	}

	@Test
	public void registerByMailFromThePhoneScreen() throws Exception {
		Constants.isLogin = false;
		PhoneRegisterActivity phone = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		// The mail button on the phone screen starts the mail registration screen.
		tap(phone.findViewById(R.id.btn_emailregister));
		Intent next = shadowOf(phone).getNextStartedActivity();
		EmailRegisterActivity mail = Robolectric.buildActivity(EmailRegisterActivity.class, next).setup().get();
		type(mail, R.id.et_register_email, "tang@travelapp.example");
		type(mail, R.id.et_register_username, "小周");
		type(mail, R.id.et_register_psd, "abc123");
		tap(mail.findViewById(R.id.btn_register));
		await(() -> Constants.isLogin);
		assertEquals("已注册成功！", ShadowToast.getTextOfLatestToast());
		// On success the mail screen finishes itself.
		assertTrue(mail.isFinishing());
		JSONObject user = server.store().find("users", "userName", "tang@travelapp.example");
		assertEquals("小周", user.getString("name"));
		assertEquals("e99a18c428cb38d5f260853678922e03", user.getString("pd"));
		assertEquals(user.getString("userId"), Constants.userId);
	}

	@Test
	public void pickedCountryCodeFillsThePhoneField() throws Exception {
		PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		register.findViewById(R.id.ll_phoneregister_phonecode).performClick();
		// The code picker is started for a result; the test builds it from that same request
		// intent.
		ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
		PhoneCodeActivity codes = Robolectric.buildActivity(PhoneCodeActivity.class, request.intent).setup().get();
		ListView list = (ListView) codes.findViewById(R.id.mylist);
		View[] australia = new View[1];
		// Rescans the visible list rows on each poll until the row showing the country appears,
		// and keeps that row's code area to click.
		await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView country = (TextView) list.getChildAt(i).findViewById(R.id.tv_phonecode_country);
				if (country != null && "澳大利亚".equals(country.getText().toString())) {
					australia[0] = list.getChildAt(i).findViewById(R.id.rl_phonecode_code);
				}
			}
			return australia[0] != null;
		});
		australia[0].performClick();
		await(codes::isFinishing);
		// Hands the picker's result code and intent back to the register screen through
		// receiveResult.
		shadowOf(register).receiveResult(request.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
		// Waits for the phone code field, which changes only after the result is handled.
		await(() -> "61".equals(((TextView) register.findViewById(R.id.tv_phoneregister_phonecode_edite)).getText().toString()));
		assertEquals("澳大利亚", ((TextView) register.findViewById(R.id.tv_phoneregister_phonecode_select)).getText().toString());
	}
}
