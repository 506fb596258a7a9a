/*
 * Binds a phone number to the account for the local bind screen. Each network call runs on a
 * background thread, and its result is handed back to the screen on the main thread. Each request
 * method runs a UserApi call inside AppContainer.runInBackground, then fetches the screen with
 * getHolder(). Only when the screen is non-null does it post a callback with
 * AppContainer.postToMain. bindPhone repeats the phone check itself, so it does not depend on
 * validatePhone having run first.
 */
package com.zenteno.account.presenter;

import android.text.TextUtils;

import com.zenteno.account.AccountResources;
import com.zenteno.account.activity.BindPhoneLocalActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class BindPhoneLocalPresenter extends WeakHolder<BindPhoneLocalActivity>{

    /**
     * Created in the constructor and shared by every request method, each of which uses it from a
     * background thread.
     */
    private UserApi model;

    public BindPhoneLocalPresenter(BindPhoneLocalActivity holder) {
        super(holder);
        model = new UserApi();
    }

    /**
     * A null or empty status takes the same error path as "26". For example, "0" reaches
     * validatePhoneSuccess, while null, "" or "26" shows account_error_info_phone. Phone, code and
     * type are passed back unchanged.
     */
    public void validatePhone(final String phone, final String code, final int type){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = model.validatePhone(phone, code);
                // The screen is read only after the network call returns. If getHolder() gives
                // null by then, the result is dropped and no callback is posted.
                final BindPhoneLocalActivity activity = getHolder();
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
                                activity.visibleError(AccountResources.StringIds.account_error_info_phone);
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
                // The response is not inspected and nothing is posted back, so no callback follows
                // this call.
                model.sendCaptcha(phone, code, type);

            }
        });
    }

    public void bindPhone(final String phone, final String code, final String verifyCode){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Validation and binding run one after the other on the same background thread, so
                // model.bindPhone is only called once the status check passes.
                final ApiResponse res = model.validatePhone(phone, code);
                final BindPhoneLocalActivity activity = getHolder();
                if(activity != null) {
                    String status = res.toJsonObject().getString("status");

                    if(!TextUtils.isEmpty(status) && !TextUtils.equals(status, "26")) {
                        final ApiResponse response = model.bindPhone(phone, code, verifyCode);
                        // Any failed bind is reported as a verification-code error, while a
                        // rejected number gets the phone error in the outer else.
                        if(response.isSuccess()){
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    activity.updateUserPhone(phone, code);
                                }
                            });
                        }else{
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    activity.visibleError(AccountResources.StringIds.account_error_info_verification_code);
                                }
                            });
                        }
                    } else{
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.visibleError(AccountResources.StringIds.account_error_info_phone);
                            }
                        });
                    }
                }

            }
        });
    }
}
