/*
 * Lets a signed-in user bind a phone number in three steps: request a code, enter it, then submit
 * both. The code can come by text with a 60-second countdown, or by voice through a popup. Clicks
 * are checked here first and then passed to BindPhoneLocalPresenter. The public methods
 * validatePhoneSuccess and updateUserPhone take the results back into this screen. A TextWatcher
 * enables the bind button only for input that could be valid. A Timer thread feeds countdown
 * values to a main-thread Handler.
 */
package com.zenteno.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.AccountResources;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.presenter.BindPhoneLocalPresenter;
import com.zenteno.account.session.AccountManager;
import com.zenteno.account.window.PopupWindowManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.library.fragment.WorldPhoneCodeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the listener for WorldPhoneCodeFragment, so the chosen area code comes back through
 * onPhoneCodeSelect into tv_phone_code.
 */
public class BindPhoneLocalActivity extends BaseActivity implements View.OnClickListener, WorldPhoneCodeFragment.OnPhoneCodeSelectListener {
	/**
	 * 绑定按钮
	 */
	private Button btn_bind;
	/**
	 * 输入手机号
	 */
	private EditText et_phone;
	/**
	 * 输入验证码
	 */
	private EditText et_verification;
	/**
	 * 手机地区
	 */
	private TextView tv_phone_code;

	/**
	 * 发送验证码
	 */
	private TextView tv_send_verification;
	/**
	 * 发送语音验证
	 */
	private TextView tv_send_voice_verification;
	/**
	 * 国家地区
	 */
	WorldPhoneCodeFragment worldPhoneCodeFragment;
	/**
	 * 绑定手机号的Presenter
	 */
	BindPhoneLocalPresenter bindPhoneSettingController;
	/**
	 * 发送验证码后倒计时
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the number of seconds left, sent by the TimerTask in
			// validatePhoneSuccess. At 0 the link gets its default style and the re-send text, and
			// becomes clickable again.
			if (msg.what <= 0) {
				tv_send_verification.setTextAppearance(BindPhoneLocalActivity.this, AccountResources.StyleIds.account_style_count_down_second_default);
				tv_send_verification.setText(getResources().getString(AccountResources.StringIds.account_re_send_verification));
				tv_send_verification.setClickable(true);
			} else {
				tv_send_verification.setTextAppearance(BindPhoneLocalActivity.this, AccountResources.StyleIds.account_style_count_down_second);
				tv_send_verification.setText(getResources().getString(AccountResources.StringIds.account_count_down_second, msg.what));
				// The countdown starts at 60, so the voice link appears with the message for 45,
				// about 15 seconds in. Nothing here hides it again, so it stays visible.
				if(msg.what<=LoginActivity.VOICE_VERIFICATION_VISIBLE_TIME){
					tv_send_voice_verification.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * 发送验证码弹框
	 */
	PopupWindow popupWindow;
	/**
	 * 倒计时
	 */
	private Timer timer;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AccountResources.LayoutIds.account_activity_bind_phone_setting);

		bindPhoneSettingController = new BindPhoneLocalPresenter(this);

		btn_bind = (Button) findViewById(AccountResources.ViewIds.btn_bind);
		et_phone = (EditText) findViewById(AccountResources.ViewIds.et_phone);
		et_verification = (EditText) findViewById(AccountResources.ViewIds.et_verification);
		tv_phone_code = (TextView) findViewById(AccountResources.ViewIds.tv_phone_code);
		tv_send_verification = (TextView) findViewById(AccountResources.ViewIds.tv_send_verification);
		tv_send_voice_verification = (TextView) findViewById(AccountResources.ViewIds.tv_send_voice_verification);
		// The voice option starts hidden and is shown only by the countdown in the Handler.
		tv_send_voice_verification.setVisibility(View.GONE);

		// One watcher is shared by both fields, so the button state is worked out again whenever
		// either field changes.
		et_phone.addTextChangedListener(textWatcher);
		et_verification.addTextChangedListener(textWatcher);

		btn_bind.setOnClickListener(this);
		tv_phone_code.setOnClickListener(this);
		tv_send_voice_verification.setOnClickListener(this);
		tv_send_verification.setOnClickListener(this);
		findViewById(AccountResources.ViewIds.iv_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		// Every click is first reported to MobileDispatcher.monitorListener with the view and this
		// method's signature, and only then handled.
		MobileDispatcher.monitorListener(list, "com/zenteno/account/activity/BindPhoneLocalActivity"
				,	"onClick","onClick(Landroid/view/View;)V");
		if (v.getId() == AccountResources.ViewIds.iv_back) {
			finish();
		} else if (v.getId() == AccountResources.ViewIds.tv_phone_code) {
			showWorldPhoneCodeFragment();
		} else if(v.getId() == AccountResources.ViewIds.tv_send_voice_verification){
			if (!SystemInfo.isNetworkAvailable()) {
				Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
				return;
			}
			String phone = et_phone.getText().toString();
			String countryCode = tv_phone_code.getText().toString();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(countryCode)) {
				visibleError(AccountResources.StringIds.account_error_info_phone);
				return;
			}
			// The last argument picks the branch in validatePhoneSuccess: 1 starts the text
			// countdown, and any other value (2 here) opens the voice popup.
			bindPhoneSettingController.validatePhone(countryCode, phone, LoginActivity.VOICE_VERIFICATION_CODE);
		}else if(v.getId()==AccountResources.ViewIds.tv_send_verification){
			if (!SystemInfo.isNetworkAvailable()) {
				Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
				return;
			}
			String phone = et_phone.getText().toString();
			String countryCode = tv_phone_code.getText().toString();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(countryCode)) {
				visibleError(AccountResources.StringIds.account_error_info_phone);
				return;
			}
			bindPhoneSettingController.validatePhone(countryCode, phone, LoginActivity.TEXT_VERIFICATION_CODE);
		} else if (v.getId() == AccountResources.ViewIds.btn_bind) {
			if (!SystemInfo.isNetworkAvailable()) {
				Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
				return;
			}
			// Clickability is controlled by textWatcher, so this return also blocks clicks that
			// arrive while the input is incomplete.
			if (!btn_bind.isClickable()) {
				return;
			}
			String phone = et_phone.getText().toString();
			String countryCode = tv_phone_code.getText().toString();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(countryCode)) {
				visibleError(AccountResources.StringIds.account_error_info_phone);
				return;
			}
			String verification = et_verification.getText().toString();
			if (!TextUtils.isEmpty(verification)) {
				// The code is sent as typed. Its length of 4 was already required before the
				// button could be enabled.
				bindPhoneSettingController.bindPhone(countryCode, phone, verification);
			} else {
				visibleError(AccountResources.StringIds.account_error_info_verification_code);
			}
		}
	}
	/**
	 * 输入内容监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The button is disabled first and re-enabled only if every condition holds. For
			// example, a phone number with a 3-character code leaves it disabled, and typing a 4th
			// character enables it.
			btn_bind.setClickable(false);
			btn_bind.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_unable));
			btn_bind.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_unable));
			if (!TextUtils.isEmpty(et_phone.getText().toString()) && !TextUtils.equals(et_phone.getText().toString(),
					getResources().getString(AccountResources.StringIds.account_input_phone_hint)) &&
					!TextUtils.isEmpty(et_verification.getText().toString()) && et_verification.getText().toString().length() == LoginActivity.VERIFICATION_LENGHT) {
				btn_bind.setClickable(true);
				btn_bind.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_able));
				btn_bind.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_able));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 手机区号返回
	 */
	@Override
	public void onPhoneCodeSelect(String phoneCode) {
		tv_phone_code.setText(phoneCode);
	}

	/**
	 * 国家区号
	 */
	private void showWorldPhoneCodeFragment() {
		FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
		// The fragment is created once and reused, so repeated taps show the same instance.
		if (worldPhoneCodeFragment == null) {
			worldPhoneCodeFragment = WorldPhoneCodeFragment.newInstance(this);
		}
		worldPhoneCodeFragment.show(fragmentManager, null);
	}

	/**
	 * 获取验证码返回
	 */
	public void validatePhoneSuccess(String isOK, String phoneCode, int verifyMethod) {
		// An empty isOK or phoneCode is treated as a failed check: the phone error is shown and no
		// code is sent.
		if (TextUtils.isEmpty(isOK) || TextUtils.isEmpty(phoneCode)) {
			visibleError(AccountResources.StringIds.account_error_info_phone);
			return;
		}
		et_verification.requestFocus();
		if (verifyMethod == LoginActivity.TEXT_VERIFICATION_CODE){
			tv_send_verification.setClickable(false);

			// Runs first after 1 ms and then every 1000 ms, sending 60, 59, … 0. After the run
			// that sends 0, count is -1 and the task cancels, so 61 messages arrive over about 60
			// seconds.
			if (timer != null) {
				timer.cancel();
			}
			final Timer countDownTimer = new Timer();
			timer = countDownTimer;
			countDownTimer.schedule(new TimerTask() {
				private int count = LoginActivity.COUNT_DOWN_SECOND;
				@Override
				public void run() {
					Message message = new Message();
					message.what = count--;
					handler.sendMessage(message);
					if (count < 0) {
						this.cancel();
						countDownTimer.cancel();
					}
				}
			}, 1, 1000);
		}else{
			// For voice, the keyboard is hidden first so the popup is not covered. The popup is
			// kept so onDestroy can dismiss it.
			KeyboardUtils.hideKeyboard(getWindow().getDecorView());
			popupWindow = PopupWindowManager.getInstance().showVoiceVerification(this);
		}
		// Runs for both methods, after the UI has changed.
		bindPhoneSettingController.sendCode(isOK,phoneCode,verifyMethod);
	}

	/**
	 * 统一toast提示
	 */
	public void visibleError(int stringId) {
		Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 绑定手机号返回
	 */
	public void updateUserPhone(String phoneCode, String phone) {
		// The bound phone is written into the stored user, with hasPhone set to 1. The user is
		// then saved and broadcast with the update action.
		User user = AccountDao.getInstance().getUser();
		if (user == null) {
			visibleError(AccountResources.StringIds.account_edit_password_not_logged_in_error);
		} else {
			user.phone = phone;
			user.phoneCode = phoneCode;
			user.hasPhone = 1;
			AccountDao.getInstance().updateUser(user);

			AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_UPDATE_USER_INFO",user);
			// Callers that wait for a result (the profile editor) re-read the phone on RESULT_OK.
			setResult(RESULT_OK);
			// hasPassword 0 goes to SettingPasswordActivity, and any other value goes to
			// EditPasswordActivity. Both get the same phone and phoneCode extras, and this screen
			// stays open beneath them.
			if (user.hasPassword == 0) {
				/* 没有设置密码 */
				Intent intent = new Intent(this, SettingPasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone);
				bundle.putString("phoneCode", phoneCode);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, EditPasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone);
				bundle.putString("phoneCode", phoneCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * 关闭区号选择框和popupWindow
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The area-code dialog and the voice popup are dismissed so they do not outlive this
		// activity.
		if (worldPhoneCodeFragment != null && worldPhoneCodeFragment.isVisible()) {
			worldPhoneCodeFragment.dismiss();
		}
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}
}
