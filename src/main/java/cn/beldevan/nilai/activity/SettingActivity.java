/*
 * A settings screen showing the app version, account details, and entries for update check,
 * binding a phone, setting a password and logging out. initViews shows or hides the account rows
 * from AccountManager's current user and routes the four rows to onClick. setupListeners registers
 * accountListener, which onDestroy removes. The listener keeps the rows and phone text in step
 * with login, logout and profile updates. onClick reads UserSession's user for its checks. Its
 * choices depend on the user's hasPhone and hasPassword flags.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.views.ActionToolBar;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.activity.BindPhoneLocalActivity;
import com.zenteno.account.activity.EditPasswordActivity;
import com.zenteno.account.activity.SettingPasswordActivity;
import com.zenteno.account.data.User;
import com.zenteno.account.session.AccountListener;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.update.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /** The old activity group's handler, which MineActivity passes on; told (652) of a logout. */
    private static Handler groupHandler;
    private ActionToolBar toolBar;
    private TextView accountLabel;
    private TextView accountNameView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_info);

        initViews();
        loadVersion();
        setupListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        toolBar = (ActionToolBar) ViewFinder.findView(this, R.id.action_bar);
        // 判断是否为登录状态
        User currentUser = AccountManager.getInstance().getCurrentUser();
        accountLabel = (TextView) ViewFinder.findView(this, R.id.tv_account_label);
        accountNameView = (TextView) ViewFinder.findView(this, R.id.tv_account_name);
        if (currentUser == null){
            ViewFinder.findView(this, R.id.layout_account).setVisibility(View.GONE);
            ViewFinder.findView(this, R.id.ll_account_exit).setVisibility(View.GONE);
        }else{
            ViewFinder.findView(this, R.id.layout_account).setVisibility(View.VISIBLE);
            ViewFinder.findView(this, R.id.ll_account_exit).setVisibility(View.VISIBLE);
            // Only hasPhone 1 changes the label and text here. Otherwise the layout's default
            // account text and drawables stay.
            if (currentUser.hasPhone == 1){
                accountLabel.setText(R.string.setting_account);
                accountNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                accountNameView.setText(currentUser.phone);
            }
        }
        ViewFinder.findView(this, R.id.ll_check_update).setOnClickListener(this);
        ViewFinder.findView(this, R.id.ll_set_account).setOnClickListener(this);
        ViewFinder.findView(this, R.id.ll_set_password).setOnClickListener(this);
        ViewFinder.findView(this, (R.id.ll_account_exit)).setOnClickListener(this);
    }



    public static void setHandler(Handler handler) {
        groupHandler = handler;
    }

    /**
     * 获取版本号
     */
    private void loadVersion() {
        String versionName;
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        ((TextView)ViewFinder.findView(this, R.id.tv_version)).setText(versionName);
    }



    /**
     * 注册事件
     */
    private void setupListeners() {
        // 导航条
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                int i = view.getId();
                if (i == R.id.btn_back) {
                    // Back finishes directly instead of calling onBackPressed.
                    finish();

                }
            }
        });
        // This registration is paired with removeListener in onDestroy. While open, the screen
        // follows later logins, logouts and profile updates.
        AccountManager.getInstance().addListener(accountListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(accountListener);
    }

    /**
     * onLogin and onUserInfoUpdated share the same label logic. With a phone, the phone is shown
     * without an arrow. Without one, the set-account label is shown with empty text and a right
     * arrow.
     */
    private AccountListener accountListener = new AccountListener() {

        @Override
        public void onLogin(User user) {
            ViewFinder.findView(SettingActivity.this, R.id.layout_account).setVisibility(View.VISIBLE);
            ViewFinder.findView(SettingActivity.this, R.id.ll_account_exit).setVisibility(View.VISIBLE);
            if (user.hasPhone == 1){
                accountLabel.setText(R.string.setting_account);
                accountNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                accountNameView.setText(user.phone);
            }else {
                accountLabel.setText(R.string.setting_set_account);
                accountNameView.setText("");
                accountNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_right), null);
            }
        }

        // Updates the account text only. Row visibility is left as it is.
        @Override
        public void onUserInfoUpdated(User user) {
            if (user.hasPhone == 1){
                accountLabel.setText(R.string.setting_account);
                accountNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                accountNameView.setText(user.phone);
            }else {
                accountLabel.setText(R.string.setting_set_account);
                accountNameView.setText("");
                accountNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_right), null);
            }
        }

        @Override
        public void onLogout() {
            ViewFinder.findView(SettingActivity.this, R.id.layout_account).setVisibility(View.GONE);
            ViewFinder.findView(SettingActivity.this, R.id.ll_account_exit).setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        // Each click is first reported to MobileDispatcher with the view and this method's class,
        // name and descriptor, before the id switch runs.
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(v);
        MobileDispatcher.monitorListener(monitorArgs, "cn/beldevan/nilai/activity/SettingActivity", "onClick", "onClick(Landroid/view/View;)V");
        switch (v.getId()){
            case R.id.ll_check_update:
                UpdateChecker.check();
                break;
            case R.id.ll_set_account:
                cn.beldevan.nilai.data.User currentUser = UserSession.getInstance().getUser();
                if (currentUser == null){
                    Toast.makeText(this, getResources().getString(R.string.account_edit_password_not_logged_in_error), Toast.LENGTH_SHORT).show();
                }else{
                    // Only users without a bound phone are sent to BindPhoneLocalActivity. With a
                    // phone, the tap does nothing.
                    if (currentUser.hasPhone == 0){
                        Intent intent = new Intent(this, BindPhoneLocalActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_set_password:
                // currentUser is declared in the previous case. The switch block shares one scope,
                // so the variable must be assigned here before use.
                currentUser = UserSession.getInstance().getUser();
                if (currentUser == null){
                    Toast.makeText(this, getResources().getString(R.string.account_edit_password_not_logged_in_error), Toast.LENGTH_SHORT).show();
                }else{
                    // Without a bound phone, a setting_no_bind_account dialog is shown instead of
                    // a password screen.
                    if (currentUser.hasPhone == 0){
                        new AlertDialog.Builder(this).setMessage(R.string.setting_no_bind_account)
                                .setNegativeButton(R.string.setting_no_bind_i_see, null).show();
                    }else{
                        Intent i1; //判断是否已经设置过密码
                        // hasPassword 0 opens SettingPasswordActivity; any other value opens
                        // EditPasswordActivity. Both receive phone and phoneCode as extras.
                        if (currentUser.hasPassword == 0){
                            i1 = new Intent (this, SettingPasswordActivity.class);
                        }else{
                            i1 = new Intent (this, EditPasswordActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", currentUser.phone);
                        bundle.putString("phoneCode", currentUser.phoneCode);
                        i1.putExtras(bundle);
                        startActivity(i1);
                    }
                }
                break;
            case R.id.ll_account_exit:
                // The local UserSession is cleared before AccountManager.logout. The rows are
                // hidden and the screen finishes right after the success toast.
                UserSession.getInstance().clearUser();
                AccountManager.getInstance().logout();
                if (groupHandler != null) {
                    groupHandler.sendEmptyMessage(Constants.MSG_REFRESH_MAINGROUP_MAINBAR);
                }
                Toast.makeText(SettingActivity.this, getString(R.string.account_logout_success), Toast.LENGTH_SHORT).show();
                ViewFinder.findView(this, R.id.ll_set_password).setVisibility(View.GONE);
                ViewFinder.findView(this, R.id.ll_account_exit).setVisibility(View.GONE);
                finish();
                break;
        }
    }
}
