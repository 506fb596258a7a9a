/*
 * Logs in with an account name and password on a background thread. A successful response is
 * turned into a User and handed to the screen on the main thread via handleLoginResult. The user
 * id is written to preferences on the background thread before the callback is posted, so it is
 * already stored when handleLoginResult runs. If getHolder() returns null, nothing is posted.
 */
package com.zenteno.account.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.AccountResources;
import com.zenteno.account.activity.LoginMailActivity;
import com.zenteno.account.api.UserApi;
import com.zenteno.account.data.User;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.controller.WeakHolder;

public class LoginMailPresenter extends WeakHolder<LoginMailActivity>{

    private UserApi model;

    public LoginMailPresenter(LoginMailActivity holder) {
        super(holder);
        model = new UserApi();
    }

    public void loginByMail(final String account, final String password){
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = model.loginWithUsername(account, password);
                final LoginMailActivity activity = getHolder();
                if(activity != null) {
                    // Status code 25 is tested before isSuccess(), so it always gets the password
                    // toast. Any other unsuccessful response gets the same toast.
                    if (response.getStatusCode() == 25) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.showErrorToast(AccountResources.StringIds.account_error_info_password);
                            }
                        });
                    } else if (!response.isSuccess()) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.showErrorToast(AccountResources.StringIds.account_error_info_password);
                            }
                        });
                    } else {
                        // "user" holds the user as a JSON string that is parsed into User. The two
                        // order URLs are copied from the nested "url" object, and noticeList is
                        // kept as a raw string.
                        JSONObject object = response.toJsonObject();
                        String userinfo = object.getString("user");
                        JSONObject url = object.getJSONObject("url");
                        final User user = JSON.parseObject(userinfo, User.class);
                        user.infoType = User.INFO_TYPE_LOGIN;
                        user.guestOrderUrl = url.getString("guestOrderUrl");
                        user.guideOrderUrl = url.getString("guideOrderUrl");
                        user.noticeList = object.getString("noticeList");
                        // Saved before postToMain, so the id is in preferences by the time the
                        // login callback runs.
                        PreferenceUtil.put("user_id", (Object) user.userId);
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                activity.handleLoginResult(user);
                            }
                        });
                    }
                }
            }
        });
    }
}
