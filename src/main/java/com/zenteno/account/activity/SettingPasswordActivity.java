/*
 * Sets a password for a signed-in user who has none yet (bound by phone, hasPassword 0). The new
 * password must have at least 6 characters; it is sent as the lowercased CryptoUtils.encrypt
 * output through SettingPasswordPresenter, with no old password. updatePassword takes the result:
 * an empty value means failure.
 */
package com.zenteno.account.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenteno.account.AccountResources;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.presenter.SettingPasswordPresenter;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.CryptoUtils;

/**
 * 设置密码
 */
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 手机号
     */
    private TextView phoneTextView;
    /**
     * 新密码
     */
    private EditText newPasswordEdit;
    /**
     * 设置密码的Presenter
     */
    SettingPasswordPresenter settingPasswordController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.LayoutIds.account_activity_setting_password);

        // The presenter is built with this activity so it can report back to it.
        settingPasswordController = new SettingPasswordPresenter(this);
        phoneTextView = (TextView) findViewById(AccountResources.ViewIds.tv_phone);
        newPasswordEdit = (EditText) findViewById(AccountResources.ViewIds.et_new_password);
        Button button = (Button) findViewById(AccountResources.ViewIds.btn_edit_password);
        button.setOnClickListener(this);
        findViewById(AccountResources.ViewIds.iv_back).setOnClickListener(this);

        // The phone number comes from the "phone" extra. A missing bundle or an empty value leaves
        // the label's layout text in place.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("phone"))) {
            phoneTextView.setText(bundle.getString("phone"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AccountResources.ViewIds.iv_back) {
            finish();
        } else if (v.getId() == AccountResources.ViewIds.btn_edit_password) {
            // The network is checked first and returns early, so the password field is not
            // inspected while offline.
            if (!SystemInfo.isNetworkAvailable()) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
                return;
            }
            String password = newPasswordEdit.getText().toString();
            // Trimming is used only for the emptiness test, so "   " is rejected. A password with
            // surrounding spaces is still sent, spaces included.
            if (TextUtils.isEmpty(password.trim())) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_is_empty_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // Length is counted on the untrimmed text. For example, "abcde" (5) shows the hint
            // toast, while " 12345" (6) passes.
            if (password.length() < 6) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_input_new_password_hint), Toast.LENGTH_SHORT).show();
                return;
            }
            // The hash is sent as the new password, and the screen waits for updatePassword.
            settingPasswordController.setPassword(null, CryptoUtils.encrypt(password).toLowerCase());
        }
    }

    /**
     * 设置密码返回: the stored user keeps the new password and hasPassword 1.
     */
    public void updatePassword(String password) {
        // An empty result shows the failure toast and keeps the screen open, so the user can try
        // again.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_failure), Toast.LENGTH_SHORT).show();
            return;
        }
        // The locally stored user is required. Without one, nothing is written and the
        // not-logged-in toast shows.
        User user = AccountDao.getInstance().getUser();
        if (user == null) {
            Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_not_logged_in_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The value stored is the one handed back to this method, not a hash computed here.
        user.pd = password;
        user.hasPassword = 1;
        // The local store is updated before the user-info action is dispatched with the same
        // object. Only then do the success toast and finish follow.
        AccountDao.getInstance().updateUser(user);
        AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_UPDATE_USER_INFO", user);
        Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_success), Toast.LENGTH_SHORT).show();
        finish();
    }
}
