/*
 * Logs in with email and password. A shared text watcher enables the button once both fields are
 * filled and the email differs from its hint. A click checks the network and each field, then
 * passes the email and the lowercased CryptoUtils.encrypt output of the password to
 * LoginMailPresenter. handleLoginResult either shows the password error or dispatches the login
 * action and closes the screen.
 */
package com.zenteno.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.AccountResources;
import com.zenteno.account.data.User;
import com.zenteno.account.session.AccountManager;
import com.zenteno.account.presenter.LoginMailPresenter;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginMailActivity extends BaseActivity implements View.OnClickListener {
  EditText etMail;
  EditText etPassword;
  Button btnLogin;

  LoginMailPresenter mailLoginController;

  /**
   * Runs for either field. It disables and greys the button, then enables it again when the email
   * is non-empty and not the hint text and the password is non-empty. Unlike the phone screen,
   * there is no length check.
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      btnLogin.setClickable(false);
      btnLogin.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_unable));
      btnLogin.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_unable));

      if (!TextUtils.isEmpty(etMail.getText().toString()) && !TextUtils.equals(etMail.getText().toString(), getResources().getString(AccountResources.StringIds.account_input_mail_hint))
              && !TextUtils.isEmpty(etPassword.getText().toString())) {
        btnLogin.setClickable(true);
        btnLogin.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_able));
        btnLogin.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_able));
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AccountResources.LayoutIds.account_activity_login_mail);

    mailLoginController = new LoginMailPresenter(this);

    btnLogin = (Button) findViewById(AccountResources.ViewIds.btn_login);
    etMail = (EditText) findViewById(AccountResources.ViewIds.et_mail);
    etPassword = (EditText) findViewById(AccountResources.ViewIds.et_password);

    etMail.addTextChangedListener(textWatcher);
    etPassword.addTextChangedListener(textWatcher);

    btnLogin.setOnClickListener(this);
    findViewById(AccountResources.ViewIds.iv_back).setOnClickListener(this);
  }

  /**
   * Null means the login failed, and only the password error toast appears. Otherwise the user is
   * dispatched through AccountManager's login action, and the screen finishes with
   * LoginActivity.REQUEST_CODE as its result code.
   */
  public void handleLoginResult(User user) {
    if (user == null) {
      visiblePasswordError(true);
    } else {
      AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGIN", user);
      setResult(LoginActivity.REQUEST_CODE);
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    List<Object> list = new ArrayList<>();
    list.add(v);
    MobileDispatcher.monitorListener(list, "com/zenteno/account/activity/LoginMailActivity", "onClick",
            "onClick(Landroid/view/View;)V");
    if (v.getId() == AccountResources.ViewIds.iv_back) {
      finish();
    } else if (v.getId() == AccountResources.ViewIds.btn_login) {
      // The clickable flag set by the watcher gates the request. The empty checks below still show
      // a specific toast for whichever field is blank, checking the email first.
      if (btnLogin.isClickable()) {
        if(!SystemInfo.isNetworkConnected()) {
          Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
        } else {
          String mail = etMail.getText().toString();
          if (TextUtils.isEmpty(mail)) {
            showErrorToast(AccountResources.StringIds.account_error_info_mail);
          } else {
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
              showErrorToast(AccountResources.StringIds.account_error_info_password);
            } else {
              // Only the lowercased output of CryptoUtils.encrypt reaches the presenter, not the
              // typed password.
              mailLoginController.loginByMail(mail, CryptoUtils.encrypt(password).toLowerCase());
            }
          }
        }
      }
    }
  }

  /**
   * Shows the given string resource as a short toast.
   */
  public void showErrorToast(int id) {
    Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
  }

  public void visiblePasswordError(boolean show) {
    if (show) {
      Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_password), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Finishes when a result arrives for LoginActivity.REQUEST_CODE, whatever the result code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == LoginActivity.REQUEST_CODE) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override public int getStatusBarColor() {
    return 0;
  }

  @Override public boolean isStatusBarTransparent() {
    return false;
  }
}
