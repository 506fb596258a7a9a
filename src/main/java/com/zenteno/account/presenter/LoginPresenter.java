/*
 * Backs the main login screen with four background requests. They check a phone number, send a
 * verification code, log in with that code, or log in through openLogin with a phone and
 * registration type. Each method runs its UserApi call in AppContainer.runInBackground and posts
 * any result with AppContainer.postToMain, only while getHolder() still returns the screen. Both
 * login methods build the same User from the response and save its id to preferences before
 * calling initUser. No state is kept between calls, so nothing here ties loginByPhone to an
 * earlier checkPhone or sendCode.
 */
package com.zenteno.account.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.activity.LoginActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.account.data.User;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.controller.WeakHolder;

public class LoginPresenter extends WeakHolder<LoginActivity>{

    /**
     * The one UserApi instance, created in the constructor and used by every method from
     * background threads.
     */
    private UserApi model;

    public LoginPresenter(LoginActivity holder) {
        super(holder);
        model = new UserApi();
    }

    public void checkPhone(final String phone, final String code, final int type){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = model.validatePhone(phone, code);
                final LoginActivity activity = getHolder();
                if (activity != null){
                    // A null, empty or "26" status counts as rejected.
                    String status = response.toJsonObject().getString("status");

                    // status "26" marks a rejected phone number
                    if(!TextUtils.isEmpty(status) && !TextUtils.equals(status, "26")){
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.visiblePhoneSuccess(phone, code, type);
                            }
                        });
                    }else{
                        // Rejection uses the same callback as success but with null phone, null
                        // code and type 0. For example, status "0" passes the original values,
                        // while "26" passes (null, null, 0).
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.visiblePhoneSuccess(null, null, 0);
                            }
                        });
                    }
                }
            }
        });
    }
    public void sendCode(final String phone, final String code, final int type){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
            // The result of the send is not read and nothing is posted, so no callback follows
            // this call.
            model.sendCaptcha(phone, code, type);
            }
        });
    }
    public void loginByPhone(final String phone, final String code, final String verifyCode){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = model.captchaLogin(phone, code, verifyCode);
                final LoginActivity activity = getHolder();
                if(activity != null) {
                    // Any failed code login, whatever the status, calls
                    // visibleVerificationError(true).
                    if (!response.isSuccess()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.visibleVerificationError(true);
                            }
                        });
                    } else {
                        // "user" holds the user as a JSON string parsed into User. guestOrderUrl
                        // and guideOrderUrl come from the nested "url" object, and noticeList
                        // stays a raw string.
                        JSONObject object = response.toJsonObject();
                        String userinfo = object.getString("user");
                        JSONObject url = object.getJSONObject("url");
                        final User user = JSON.parseObject(userinfo, User.class);
                        user.infoType = User.INFO_TYPE_LOGIN;
                        user.guestOrderUrl = url.getString("guestOrderUrl");
                        user.guideOrderUrl = url.getString("guideOrderUrl");
                        user.noticeList = object.getString("noticeList");
                        // Written on the background thread before postToMain, so the id is already
                        // saved when initUser runs.
                        PreferenceUtil.put("user_id", (Object) user.userId);
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.initUser(user);
                            }
                        });
                    }
                }
            }
        });

    }
    public void loginByCode(final String phone, final int regType){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // openLogin is given the phone and regType with no verification code. Its failure
                // and success handling match loginByPhone exactly.
                final ApiResponse response = model.openLogin(phone, regType);
                final LoginActivity activity = getHolder();
                if(activity != null) {
                    if (!response.isSuccess()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.visibleVerificationError(true);
                            }
                        });
                    } else {
                        JSONObject object = response.toJsonObject();
                        String userinfo = object.getString("user");
                        JSONObject url = object.getJSONObject("url");
                        final User user = JSON.parseObject(userinfo, User.class);
                        user.infoType = User.INFO_TYPE_LOGIN;
                        user.guestOrderUrl = url.getString("guestOrderUrl");
                        user.guideOrderUrl = url.getString("guideOrderUrl");
                        user.noticeList = object.getString("noticeList");
                        PreferenceUtil.put("user_id", (Object) user.userId);
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.initUser(user);
                            }
                        });
                    }
                }
            }
        });

    }
}
