/*
 * Binds a phone number to the account from the settings screen. Each UserApi call runs on a
 * background thread, and its outcome is posted to the screen on the main thread through showInfo
 * messages or success callbacks. Every method posts only when getHolder() still returns the
 * screen. bindPhone performs its own phone validation before binding, so it can be called without
 * a prior validatePhone.
 */
package com.zenteno.account.presenter;

import android.text.TextUtils;

import com.zenteno.account.AccountResources;
import com.zenteno.account.activity.BindPhoneSettingActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class BindPhoneSettingPresenter extends WeakHolder<BindPhoneSettingActivity>{

    /**
     * A single UserApi, made in the constructor and used by all three methods from background
     * threads.
     */
    private UserApi model;

    public BindPhoneSettingPresenter(BindPhoneSettingActivity holder) {
        super(holder);
        model = new UserApi();
    }

    /**
     * Null, empty and "26" status values all lead to account_error_info_phone via showInfo. Any
     * other value, such as "0", calls validatePhoneSuccess with the original phone, code and type.
     */
    public void validatePhone(final String phone, final String code, final int type){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = model.validatePhone(phone, code);
                // Read after the request finishes; a null holder means the response is discarded
                // without any callback.
                final BindPhoneSettingActivity activity = getHolder();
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
                                activity.showInfo(AccountResources.StringIds.account_error_info_phone);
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
                // The response is not read and no result is posted, so the screen receives no
                // confirmation from this call.
                model.sendCaptcha(phone, code, type);

            }
        });
    }

    public void bindPhone(final String phone, final String code, final String verifyCode){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {

                // The status is read before getHolder() here, so the response is parsed even when
                // the screen is already gone.
                final ApiResponse res = model.validatePhone(phone, code);
                String status = res.toJsonObject().getString("status");
                final BindPhoneSettingActivity activity = getHolder();
                if(activity != null) {
                    if(!TextUtils.isEmpty(status) && !TextUtils.equals(status, "26")) {
                        // Reached only when the status is non-empty and not "26". The bind request
                        // runs on the same background thread right after validation.
                        final ApiResponse response = model.bindPhone(phone, code, verifyCode);
                        // A failed bind shows account_error_info_verification_code whatever the
                        // cause. A rejected number shows account_error_info_phone instead.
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
                                    activity.showInfo(AccountResources.StringIds.account_error_info_verification_code);
                                }
                            });
                        }
                    } else{
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.showInfo(AccountResources.StringIds.account_error_info_phone);
                            }
                        });
                    }
                }

            }
        });
    }
}
