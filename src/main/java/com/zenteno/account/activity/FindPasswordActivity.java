/*
 * Runs the phone-based password reset screen: the user picks a calling code, enters a phone
 * number, requests a code by text or by voice, types a 4-character code and a new password, then
 * submits. Clicks are checked locally and passed to FindPasswordPresenter, and results come back
 * through the public methods validatePhoneSuccess, initCapture and findSuccess. initCapture
 * records the phone pair that a reset must match. For type 1 it also starts a Timer whose ticks
 * reach the UI through handler to run a countdown on the send button. One shared TextWatcher
 * enables the reset button only while all three inputs look complete.
 */
package com.zenteno.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.AccountResources;
import com.zenteno.account.presenter.FindPasswordPresenter;
import com.zenteno.account.session.AccountManager;
import com.zenteno.account.window.PopupWindowManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.CryptoUtils;
import com.zenteno.library.fragment.WorldPhoneCodeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, WorldPhoneCodeFragment.OnPhoneCodeSelectListener {
    FindPasswordPresenter findPasswordController;
    Button btn_reset_password;
    TextView tv_phone_code;
    EditText et_phone;
    EditText et_verification;
    EditText et_password;
    TextView tv_send_verification;
    TextView tv_send_voice_verification;
    ImageView iv_visible_password;
    WorldPhoneCodeFragment worldPhoneCodeFragment;
    /**
     * Phone code and number from the last initCapture call. Both stay null until a code has been
     * requested, so a reset attempted before that always fails the match check in onClick.
     */
    private String beforePhoneCode;
    private String beforePhone;
    /**
     * Kept so onDestroy can dismiss the voice verification popup if it is still showing.
     */
    PopupWindow popupWindow;
    /**
     * Countdown timer started by initCapture. Cancelled on a new request and in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.LayoutIds.account_activity_find_password);
        // The presenter receives this activity so that its results can be delivered back through
        // the public callback methods below.
        findPasswordController = new FindPasswordPresenter(this);

        tv_phone_code = (TextView) findViewById(AccountResources.ViewIds.tv_phone_code);
        tv_send_voice_verification = (TextView) findViewById(AccountResources.ViewIds.tv_send_voice_verification);
        et_phone = (EditText) findViewById(AccountResources.ViewIds.et_phone);
        et_verification = (EditText) findViewById(AccountResources.ViewIds.et_verification);
        et_password = (EditText) findViewById(AccountResources.ViewIds.et_password);
        tv_send_verification = (TextView) findViewById(AccountResources.ViewIds.tv_send_verification);
        btn_reset_password = (Button) findViewById(AccountResources.ViewIds.btn_reset_password);
        iv_visible_password = (ImageView) findViewById(AccountResources.ViewIds.iv_visible_password);

        // One watcher serves all three fields, so editing any of them re-evaluates the whole form.
        et_phone.addTextChangedListener(textWatcher);
        et_verification.addTextChangedListener(textWatcher);
        et_password.addTextChangedListener(textWatcher);

        tv_send_voice_verification.setOnClickListener(this);
        tv_send_verification.setOnClickListener(this);
        btn_reset_password.setOnClickListener(this);
        findViewById(AccountResources.ViewIds.iv_back).setOnClickListener(this);
        findViewById(AccountResources.ViewIds.tv_phone_code).setOnClickListener(this);
        findViewById(AccountResources.ViewIds.iv_visible_password).setOnClickListener(this);
        // The voice option starts hidden and is only revealed by handler once a countdown reaches
        // 45 seconds or less.
        tv_send_voice_verification.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The clicked view and the method's identity strings are passed to MobileDispatcher before
        // any branch runs, so every click is reported, including ones that end in an error toast.
        MobileDispatcher.monitorListener(list, "com/zenteno/account/activity/FindPasswordActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        if (v.getId() == AccountResources.ViewIds.iv_back) {
            finish();
        } else if (v.getId() == AccountResources.ViewIds.tv_phone_code) {
            showWorldPhoneCodeFragment();
        } else if (v.getId() == AccountResources.ViewIds.tv_send_voice_verification) {
            if (!SystemInfo.isNetworkConnected()) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
                return;
            }
            String phone = et_phone.getText().toString();
            String phoneCode = tv_phone_code.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phoneCode)) {
                visibleError(AccountResources.StringIds.account_error_info_phone_format);
                return;
            }
            // Type 2 comes from the voice button. It goes through the same validation path as the
            // text code, and the type is carried along until initCapture.
            findPasswordController.validatePhone(phoneCode, phone, LoginActivity.VOICE_VERIFICATION_CODE);
        } else if (v.getId() == AccountResources.ViewIds.tv_send_verification) {
            if (!SystemInfo.isNetworkConnected()) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
                return;
            }
            String phone = et_phone.getText().toString();
            String phoneCode = tv_phone_code.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phoneCode)) {
                visibleError(AccountResources.StringIds.account_error_info_phone_format);
                return;
            }
            findPasswordController.validatePhone(phoneCode, phone, LoginActivity.TEXT_VERIFICATION_CODE);
        } else if (v.getId() == AccountResources.ViewIds.iv_visible_password) {
            // This is an identity check against the shared PasswordTransformationMethod instance.
            // Any other method, including none, is treated as visible, so the next tap hides the
            // text.
            if (et_password.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_visible_password.setImageResource(AccountResources.DrawableIds.account_password_visible);
            } else {
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_visible_password.setImageResource(AccountResources.DrawableIds.account_password_invisible);
            }
        } else if (v.getId() == AccountResources.ViewIds.btn_reset_password) {
            // This re-checks the enabled state that textWatcher sets, so a tap while the form is
            // incomplete does nothing.
            if (!btn_reset_password.isClickable()) return;
            if (!SystemInfo.isNetworkConnected()) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
                return;
            }
            String phone = et_phone.getText().toString();
            String phoneCode = tv_phone_code.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phoneCode)) {
                visibleError(AccountResources.StringIds.account_error_info_phone_format);
                return;
            }
            String verification = et_verification.getText().toString();
            if (TextUtils.isEmpty(verification)) {
                visibleError(AccountResources.StringIds.account_error_info_verification_code);
                return;
            }
            String password = et_password.getText().toString();
            if (TextUtils.isEmpty(password)) {
                visibleError(AccountResources.StringIds.account_error_info_password);
                return;
            } else if (password.length() < 6) {
                visibleError(AccountResources.StringIds.account_input_new_password_hint);
                return;
            }
            // The reset is accepted only for the exact phone code and number that the last
            // verification request was made with. Changing either field after requesting a code
            // forces a new request.
            if (!TextUtils.equals(phone, beforePhone) || !TextUtils.equals(phoneCode, beforePhoneCode)) {
                visibleError(AccountResources.StringIds.account_error_info_phone_format);
                return;
            }
            password = CryptoUtils.encrypt(password);
            // The CryptoUtils.encrypt result is lowercased before sending, so the server always
            // receives lowercase characters.
            findPasswordController.findPassword(phoneCode, phone, verification, password.toLowerCase());
        }
    }

    /**
     * The Handler is built with no Looper argument during construction, so it is tied to the
     * activity's thread. Timer ticks posted here therefore update the views on that thread rather
     * than on the Timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A value of 0 is the last tick. It restores the default style, shows the re-send text
            // and makes the button clickable again.
            if (msg.what <= 0) {
                tv_send_verification.setTextAppearance(FindPasswordActivity.this, AccountResources.StyleIds.account_style_count_down_second_default);
                tv_send_verification.setText(getResources().getString(AccountResources.StringIds.account_re_send_verification));
                tv_send_verification.setClickable(true);
            } else {
                tv_send_verification.setTextAppearance(FindPasswordActivity.this, AccountResources.StyleIds.account_style_count_down_second);
                tv_send_verification.setText(getResources().getString(AccountResources.StringIds.account_count_down_second, msg.what));
                // Counting from 60, the value is at or below 45 about 15 seconds after the first
                // tick. From then on every tick keeps the voice option visible.
                if (msg.what <= LoginActivity.VOICE_VERIFICATION_VISIBLE_TIME) {
                    tv_send_voice_verification.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Type 1 disables the send button and starts the countdown. Any other type hides the keyboard
     * and shows the voice verification popup. In both cases the phone pair is recorded, and focus
     * moves to the code field.
     */
    public void initCapture(final String phoneCode, final String phone, int type) {
        et_verification.requestFocus();
        if (type == LoginActivity.TEXT_VERIFICATION_CODE) {
            tv_send_verification.setClickable(false);
            if (timer != null) timer.cancel();
            timer = new java.util.Timer();
            // The first tick fires after 1 ms. Each run sends the current value and then
            // decrements it, so messages carry 60, 59, … 0. After sending 0 the counter becomes -1
            // and the task cancels itself, giving 61 messages.
            timer.schedule(new java.util.TimerTask() {
                int countdown = LoginActivity.COUNT_DOWN_SECOND;

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = countdown--;
                    handler.sendMessage(msg);
                    if (countdown < 0) {
                        cancel();
                    }
                }
            }, 1, 1000); // 60-second countdown, one tick per second
        } else {
            KeyboardUtils.hideKeyboard(getWindow().getDecorView());
            popupWindow = PopupWindowManager.getInstance().showVoiceVerification(this);
        }
        beforePhoneCode = phoneCode;
        beforePhone = phone;
    }

    /**
     * On success, a logout action is dispatched before LoginActivity opens, so no old session
     * survives the password change. On failure, only a toast is shown and the form stays as it is.
     */
    public void findSuccess(boolean result) {
        if (result) {
            Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_find_password_success), Toast.LENGTH_SHORT).show();
            AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGOUT", null);
            // The request code 10086 is matched in onActivityResult to close this screen when the
            // login screen returns.
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE);
        } else Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_find_password_failure), Toast.LENGTH_SHORT).show();
    }

    private void showWorldPhoneCodeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is created once and reused, but each show call needs a fresh transaction.
        if (worldPhoneCodeFragment == null) worldPhoneCodeFragment = WorldPhoneCodeFragment.newInstance(this);
        worldPhoneCodeFragment.show(transaction, null);
    }

    @Override
    public void onPhoneCodeSelect(String phoneCode) {
        tv_phone_code.setText(phoneCode);
    }

    /**
     * Sends the verification code only after the presenter reports that the phone is valid,
     * passing the same type through unchanged.
     */
    public void validatePhoneSuccess(String phoneCode, String phone, int type) {
        findPasswordController.sendVerificationCode(phoneCode, phone, type);
    }

    /**
     * This is initialized at construction, before onCreate, so it is never null when onCreate
     * registers it on the three fields.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change first disables and greys the button. The button is only re-enabled if
            // all three checks below pass, for example a code of "123" leaves it disabled.
            btn_reset_password.setClickable(false);
            btn_reset_password.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_unable));
            btn_reset_password.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_unable));
            // Text equal to the hint string counts as empty, as does an empty field.
            if (TextUtils.isEmpty(et_phone.getText().toString()) || TextUtils.equals(et_phone.getText().toString(), getResources().getString(AccountResources.StringIds.account_input_phone_hint)))
                return;
            // The code must be exactly 4 characters long. "12345" fails this check just as "123"
            // does.
            if (TextUtils.isEmpty(et_verification.getText().toString()) || et_verification.getText().toString().length() != LoginActivity.VERIFICATION_LENGHT)
                return;
            if (TextUtils.isEmpty(et_password.getText().toString()) || TextUtils.equals(et_password.getText().toString(), getResources().getString(AccountResources.StringIds.account_input_new_password_hint)))
                return;
            btn_reset_password.setClickable(true);
            btn_reset_password.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_able));
            btn_reset_password.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_able));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Resolves a string resource id and shows it as a short toast. All validation failures in
     * onClick report through here.
     */
    public void visibleError(int error) {
        Toast.makeText(this, getResources().getString(error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the fragment and the popup are closed here so they do not outlive the activity.
        if (worldPhoneCodeFragment != null && worldPhoneCodeFragment.isVisible())
            worldPhoneCodeFragment.dismiss();
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        if (timer != null) timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the LoginActivity launched in findSuccess closes this screen, whatever
        // its result code.
        if (requestCode == LoginActivity.REQUEST_CODE) finish();
    }

    /**
     * Both overrides below feed BaseActivity's status bar handling: a transparent color, with the
     * transparent flag itself turned off.
     */
    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }
}
