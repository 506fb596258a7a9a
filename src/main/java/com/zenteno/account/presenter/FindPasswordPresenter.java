/*
 * Drives password recovery by phone: checking the number, sending a verification code, and
 * resetting the password with that code. Each method runs its UserApi call through
 * AppContainer.runInBackground. It posts the outcome with AppContainer.postToMain, only while
 * getHolder() returns the screen. The methods share only the UserApi instance, so nothing here
 * enforces their order; each can be called on its own.
 */
package com.zenteno.account.presenter;

import android.text.TextUtils;

import com.zenteno.account.AccountResources;
import com.zenteno.account.activity.FindPasswordActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class FindPasswordPresenter extends WeakHolder<FindPasswordActivity>{

    /**
     * Created once in the constructor and used by all three methods from background threads.
     */
    private UserApi model;

    public FindPasswordPresenter(FindPasswordActivity holder) {
        super(holder);
        model = new UserApi();
    }

    public void validatePhone(final String phone, final String code, final int type){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null, empty or "26" status leads to account_error_info_phone_format. Any other
                // value, such as "0", calls validatePhoneSuccess with the inputs unchanged.
                final ApiResponse response = model.validatePhone(phone, code);
                final FindPasswordActivity activity = getHolder();
                if (activity != null){
                    String status = response.toJsonObject().getString("status");

                    // status "26" marks a rejected phone number
                    if(!TextUtils.isEmpty(status) && !TextUtils.equals(status, "26")){
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.validatePhoneSuccess(phone, code, type);
                            }
                        });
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
    public void sendVerificationCode(final String phone, final String code, final int type){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Here the send result is checked. Failure shows
                // account_error_info_send_verification_code, while success calls initCapture with
                // the same phone, code and type.
                final ApiResponse response = model.sendCaptcha(phone, code, type);
                final FindPasswordActivity activity = getHolder();
                if (activity != null) {
                    if (!response.isSuccess()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.visibleError(AccountResources.StringIds.account_error_info_send_verification_code);
                            }
                        });
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.initCapture(phone, code, type);
                            }
                        });
                    }
                }
            }
        });
    }
    public void findPassword(final String phone, final String code, final String verifyCode,final String password){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Phone, code, verification code and new password go in one request. The outcome
                // reaches the screen only as a boolean through findSuccess.
                final ApiResponse response = model.resetPassword(phone,code,verifyCode,password);
                final FindPasswordActivity activity = getHolder();
                if(activity != null) {
                    if (response.isSuccess()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.findSuccess(true);
                            }
                        });
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.findSuccess(false);
                            }
                        });
                    }
                }
            }
        });
    }
}
