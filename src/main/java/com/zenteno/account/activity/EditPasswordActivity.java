/*
 * Changes the signed-in user's password. The user enters the old and new passwords, and they are
 * checked locally before anything is sent. Both are encoded with CryptoUtils.encrypt and
 * lowercased. The old one must match the stored user.pd and must differ from the new one, and only
 * then is EditPasswordPresenter.resetPassword called. A TextWatcher controls whether the button
 * can be clicked. handleEditPasswordResult takes the outcome, records the new encoded password,
 * broadcasts a logout, and opens LoginActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.AccountResources;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.presenter.EditPasswordPresenter;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改密码
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 手机号
     */
    private TextView phoneTextView;
    /**
     * 旧密码
     */
    private EditText oldPasswordEdit;
    /**
     * 新密码
     */
    private EditText newPasswordEdit;
    /**
     * 修改密码按钮
     */
    private Button editPasswordButton;
    /**
     * 修改密码的Presenter
     */
    EditPasswordPresenter editPasswordController;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.LayoutIds.account_activity_edit_password);

        editPasswordController = new EditPasswordPresenter(this);
        editPasswordButton = (Button) findViewById(AccountResources.ViewIds.btn_edit_password);
        phoneTextView = (TextView) findViewById(AccountResources.ViewIds.tv_phone);
        newPasswordEdit = (EditText) findViewById(AccountResources.ViewIds.et_new_password);
        oldPasswordEdit = (EditText) findViewById(AccountResources.ViewIds.et_old_password);

        oldPasswordEdit.addTextChangedListener(textWatcher);
        newPasswordEdit.addTextChangedListener(textWatcher);

        editPasswordButton.setOnClickListener(this);
        findViewById(AccountResources.ViewIds.iv_back).setOnClickListener(this);

        //获取手机号
        Bundle bundle = getIntent().getExtras();
        // Extras "phone" and "phoneCode" come from the caller. The phone is shown only when both
        // are non-empty, and otherwise the view keeps its layout text.
        String phone = bundle.getString("phone");
        String countryCode = bundle.getString("phoneCode");
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countryCode)) {
            phoneTextView.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/zenteno/account/activity/EditPasswordActivity"
                ,	"onClick","onClick(Landroid/view/View;)V");
        if (v.getId() == AccountResources.ViewIds.iv_back) {
            finish();
        } else if (v.getId() == AccountResources.ViewIds.btn_edit_password) {
            // Checks run in a fixed order: clickability, network, signed-in user, empty fields,
            // new-password length, old-password match, then old equal to new. Only the first
            // failure is reported.
            if (!editPasswordButton.isClickable()) {
                return;
            }
            if (!SystemInfo.isNetworkAvailable()) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
                return;
            }
            User user = AccountDao.getInstance().getUser();
            if (user == null) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_not_logged_in_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // A field of only spaces can enable the button but then fails this empty check.
            String oldPassword = oldPasswordEdit.getText().toString();
            String newPassword = newPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(oldPassword.trim()) || TextUtils.isEmpty(newPassword.trim())) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_is_empty_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // At least 6 characters are required. For example, "abc12" is rejected
            // with the new-password hint text.
            if(newPassword.length() < 6){
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_input_new_password_hint), Toast.LENGTH_SHORT).show();
                return;
            }
            // Both values are encoded and lowercased, and the stored user.pd is lowercased too.
            // This makes the comparison independent of the letter case the encoder produces.
            oldPassword = CryptoUtils.encrypt(oldPassword).toLowerCase();
            newPassword = CryptoUtils.encrypt(newPassword).toLowerCase();
            String userPwd = user.pd.toLowerCase();
            if (!TextUtils.equals(oldPassword, userPwd)) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_old_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The equality check works on the encoded values. When it passes, both encoded values,
            // not the plain text, are handed to resetPassword.
            if (TextUtils.equals(oldPassword, newPassword)) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_old_equals_new_error), Toast.LENGTH_SHORT).show();
                return;
            }
            //修改密码
            editPasswordController.resetPassword(oldPassword,newPassword);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is disabled, then re-enabled only when both fields are non-empty and
            // neither equals its hint string.
            editPasswordButton.setClickable(false);
            editPasswordButton.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_unable));
            editPasswordButton.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_unable));
            if (!TextUtils.isEmpty(oldPasswordEdit.getText().toString()) && !TextUtils.equals(oldPasswordEdit.getText().toString(),
                    getResources().getString(AccountResources.StringIds.account_input_old_password_hint)) &&
                    !TextUtils.isEmpty(newPasswordEdit.getText().toString()) && !TextUtils.equals(newPasswordEdit.getText().toString(),
                    getResources().getString(AccountResources.StringIds.account_input_new_password_hint))) {
                editPasswordButton.setClickable(true);
                editPasswordButton.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_able));
                editPasswordButton.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_able));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 修改密码返回操作
     */
    public void handleEditPasswordResult(String encodePassword) {
        // An empty result means failure and changes nothing. Otherwise the stored user is updated
        // and the user is logged out.
        if (TextUtils.isEmpty(encodePassword)) {
            Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_failure), Toast.LENGTH_SHORT).show();
        } else {
            User user = AccountDao.getInstance().getUser();
            if (user == null) {
                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_not_logged_in_error), Toast.LENGTH_SHORT).show();
            } else {
                // The result is lowercased to match how user.pd is compared in onClick.
                user.pd = encodePassword.toLowerCase();
                user.hasPassword = 1;

                Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_edit_password_success), Toast.LENGTH_SHORT).show();
                // After the logout broadcast, LoginActivity is started and this screen is
                // finished, so the user signs in again with the new password.
                AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGOUT",null);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
