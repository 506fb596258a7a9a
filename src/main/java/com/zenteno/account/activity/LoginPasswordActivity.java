/*
 * Logs in with country code, phone and password. The button is enabled once both fields are
 * filled; a click passes the code, the phone and the lowercased CryptoUtils.encrypt output of the
 * password to LoginPasswordPresenter. Mail login and password recovery start from here; a result
 * under LoginActivity.REQUEST_CODE closes this screen, and LoginActivity closes after it.
 */
package com.zenteno.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenteno.account.AccountResources;
import com.zenteno.account.data.User;
import com.zenteno.account.presenter.LoginPasswordPresenter;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.CryptoUtils;
import com.zenteno.library.fragment.WorldPhoneCodeFragment;

/**
 * One instance handles every click on the screen and also receives the country code chosen in the
 * picker, so each handler below runs on the main thread against the same views.
 */
public class LoginPasswordActivity extends BaseActivity implements View.OnClickListener, WorldPhoneCodeFragment.OnPhoneCodeSelectListener {
  private TextView tv_phone_code;
  private EditText et_phone;
  private EditText et_password;
  private TextView btn_login;

  /**
   * The picker is created on the first tap of the code label and then reused, so later taps show
   * the same instance again.
   */
  WorldPhoneCodeFragment worldPhoneCodeFragment;

  LoginPasswordPresenter loginPasswordController;

  /**
   * One watcher serves both fields, so a change in either field recomputes the button state from
   * the current text of both, not only from the field that changed.
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // The button is first reset to the disabled look and then re-enabled only when both fields
      // are non-empty. For example, a typed phone with an empty password stays disabled. A
      // password of only spaces counts as non-empty, because isEmpty checks length.
      btn_login.setClickable(false);
      btn_login.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_unable));
      btn_login.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_unable));

      if (!TextUtils.isEmpty(et_phone.getText().toString()) && !TextUtils.isEmpty(et_password.getText().toString())) {
        btn_login.setClickable(true);
        btn_login.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_able));
        btn_login.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_able));
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AccountResources.LayoutIds.account_activity_login_password);

    // The presenter gets this activity so it can call back into initUser once a login succeeds.
    loginPasswordController = new LoginPasswordPresenter(this);

    btn_login = (TextView) findViewById(AccountResources.ViewIds.btn_login);
    btn_login.setClickable(false);
    tv_phone_code = (TextView) findViewById(AccountResources.ViewIds.tv_phone_code);
    et_phone = (EditText) findViewById(AccountResources.ViewIds.et_phone);
    et_password = (EditText) findViewById(AccountResources.ViewIds.et_password);

    et_phone.addTextChangedListener(textWatcher);
    et_password.addTextChangedListener(textWatcher);

    tv_phone_code.setOnClickListener(this);
    btn_login.setOnClickListener(this);
    findViewById(AccountResources.ViewIds.iv_back).setOnClickListener(this);
    findViewById(AccountResources.ViewIds.tv_login_mail).setOnClickListener(this);
    findViewById(AccountResources.ViewIds.tv_find_password).setOnClickListener(this);
  }

  /**
   * Called by the presenter after a successful login: dispatches the login action and closes the
   * screen with LoginActivity.REQUEST_CODE, so LoginActivity closes too.
   */
  public void initUser(User user) {
    // Listeners registered with AccountManager receive the logged-in user under the login action
    // before the result is set and the screen closes.
    AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGIN", user);
    setResult(LoginActivity.REQUEST_CODE);
    finish();
  }

  /**
   * Takes a string resource id and shows it as a short toast; each validation failure in onClick
   * reports through here.
   */
  public void visibleError(int id) {
    Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onClick(View v) {
    // Back only finishes and sets no result, so the screen that opened this one is not told to
    // close.
    if (v.getId() == AccountResources.ViewIds.iv_back) {
      finish();
    } else if (v.getId() == AccountResources.ViewIds.tv_phone_code) {
      // A new transaction is begun on every tap and handed to the reused picker, with no tag.
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if (worldPhoneCodeFragment == null) {
        worldPhoneCodeFragment = WorldPhoneCodeFragment.newInstance(this);
      }
      worldPhoneCodeFragment.show(transaction, null);
    } else if (v.getId() == AccountResources.ViewIds.tv_login_mail) {
      // The mail login is started for a result under the same request code, so onActivityResult
      // can close this screen when that login succeeds.
      startActivityForResult(new Intent(this, LoginMailActivity.class), LoginActivity.REQUEST_CODE);
    } else if (v.getId() == AccountResources.ViewIds.tv_find_password) {
      // Password recovery is started without a result, so returning from it leaves this screen
      // open.
      startActivity(new Intent(this, FindPasswordActivity.class));
    } else if (v.getId() == AccountResources.ViewIds.btn_login) {
      // Taps are ignored unless the button currently reports itself clickable.
      if (btn_login.isClickable()) {
        // The network is checked before the fields are read, so with no connection only that error
        // shows.
        if (!SystemInfo.isNetworkConnected()) {
          visibleError(AccountResources.StringIds.account_error_info_not_network);
        } else {
          String phone = et_phone.getText().toString();
          // The code is whatever the label shows: the picker's last selection, or the layout's own
          // text if nothing was picked.
          String countCode = tv_phone_code.getText().toString();
          String password = et_password.getText().toString();
          // These checks still run after the watcher's test, and they also reject an empty country
          // code. The phone error takes precedence over the password error.
          if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(countCode)) {
            visibleError(AccountResources.StringIds.account_error_info_phone);
          } else if (TextUtils.isEmpty(password)) {
            visibleError(AccountResources.StringIds.account_error_info_password);
          } else {
            // Only the hashed form of the password reaches the presenter; the plain text stays in
            // the field.
            loginPasswordController.loginByPassword(countCode, phone, CryptoUtils.encrypt(password).toLowerCase());
          }
        }
      }
    }
  }

  @Override
  public void onPhoneCodeSelect(String phoneCode) {
    // The text set here is read back as the country code on the next login tap.
    tv_phone_code.setText(phoneCode);
  }

  /**
   * The mail login returns under LoginActivity.REQUEST_CODE once it has logged in; this screen then
   * passes the same result on and closes.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both the request code and the result code must match. Any other return, such as leaving the
    // mail screen with back, keeps this screen open.
    if (requestCode == LoginActivity.REQUEST_CODE && resultCode == LoginActivity.REQUEST_CODE) {
      setResult(LoginActivity.REQUEST_CODE);
      finish();
    }
  }
}
