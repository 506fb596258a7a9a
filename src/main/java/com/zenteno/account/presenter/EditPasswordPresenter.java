/*
 * Changes the password from an old and a new value on a background thread. It reports the outcome
 * on the main thread through handleEditPasswordResult, but only if getHolder() still returns the
 * screen.
 */
package com.zenteno.account.presenter;

import com.zenteno.account.activity.EditPasswordActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class EditPasswordPresenter extends WeakHolder<EditPasswordActivity> {

    private UserApi model;

    public EditPasswordPresenter(EditPasswordActivity holder) {
        super(holder);
        model = new UserApi();
    }

    public void resetPassword(final String oldPassword, final String newPassword){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Blocking request made off the main thread; its result decides which value the
                // callback receives.
                final ApiResponse response = model.editPassword(oldPassword, newPassword);
                final EditPasswordActivity activity = getHolder();
                if (activity != null) {
                    // Success passes the new password and failure passes null, so the single
                    // callback distinguishes outcomes only by null.
                    if (response.isSuccess()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.handleEditPasswordResult(newPassword);
                            }
                        });
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.handleEditPasswordResult(null);
                            }
                        });
                    }
                }
            }

        });
    }
}
