/*
 * Sets a password through the same editPassword request used by the edit screen. The call runs on
 * a background thread, and the result is posted on the main thread while getHolder() still returns
 * the screen.
 */
package com.zenteno.account.presenter;

import com.zenteno.account.activity.SettingPasswordActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class SettingPasswordPresenter extends WeakHolder<SettingPasswordActivity> {

    private UserApi model;

    public SettingPasswordPresenter(SettingPasswordActivity holder) {
        super(holder);
        model = new UserApi();
    }

    public void setPassword(final String oldPassword, final String password) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Old and new values go to editPassword in one blocking call made off the main
                // thread.
                final ApiResponse response = model.editPassword(oldPassword, password);
                final SettingPasswordActivity activity = getHolder();
                if (activity != null) {
                    // Success passes the new password to updatePassword, while failure passes an
                    // empty string through the same method.
                    if (response.isSuccess()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.updatePassword(password);
                            }
                        });
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.updatePassword("");
                            }
                        });
                    }
                }
            }

        });
    }
}
