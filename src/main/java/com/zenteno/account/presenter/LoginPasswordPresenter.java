/*
 * Logs in with phone and password in two steps on one background thread: validatePhone first, and
 * loginWithPhoneCode only when the status check passes. A successful login becomes a User, its id
 * is saved to preferences, and initUser is posted to the main thread. Each failure is posted as a
 * visibleError message. If getHolder() returns null after validation, the login request is never
 * sent.
 */
package com.zenteno.account.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.AccountResources;
import com.zenteno.account.activity.LoginPasswordActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.account.data.User;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.controller.WeakHolder;

public class LoginPasswordPresenter extends WeakHolder<LoginPasswordActivity>{

    private UserApi model;

    public LoginPasswordPresenter(LoginPasswordActivity holder) {
        super(holder);
        model = new UserApi();
    }

    public void loginByPassword(final String phone, final String code, final String password){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = model.validatePhone(phone, code);
                final LoginPasswordActivity activity = getHolder();
                if( activity != null){
                    String status = response.toJsonObject().getString("status");
                    // status "26" marks a rejected phone number
                    if(!TextUtils.isEmpty(status) && !TextUtils.equals(status,"26")){
                        final ApiResponse res = model.loginWithPhoneCode(phone, code, password);
                        // Any failed login shows account_error_info_password, and the response
                        // body is not read on this path.
                        if(!res.isSuccess()){
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    activity.visibleError(AccountResources.StringIds.account_error_info_password);
                                }
                            });
                        }else{
                            // "user" is a JSON string parsed into User, the two order URLs come
                            // from the nested "url" object, and noticeList stays a raw string.
                            JSONObject object = res.toJsonObject();
                            String userinfo = object.getString("user");
                            JSONObject url = object.getJSONObject("url");
                            final User user = JSON.parseObject(userinfo, User.class);
                            user.infoType = User.INFO_TYPE_LOGIN;
                            user.guestOrderUrl = url.getString("guestOrderUrl");
                            user.guideOrderUrl = url.getString("guideOrderUrl");
                            user.noticeList = object.getString("noticeList");
                            // Stored on the background thread before postToMain, so the id is
                            // saved when initUser runs.
                            PreferenceUtil.put("user_id", (Object) user.userId);
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    activity.initUser(user);
                                }
                            });
                        }
                    }else{
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.visibleError(AccountResources.StringIds.account_error_info_phone_format);
                            }
                        });
                    }
                }
            }
        });
    }
}
