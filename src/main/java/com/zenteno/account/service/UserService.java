/*
 * Runs the account network calls from UserApi on AppContainer's background thread and turns
 * successful responses into User objects. Login and refresh read the same response shape: a user
 * JSON string, a url object holding guestOrderUrl and guideOrderUrl, and a noticeList string.
 * Results reach the rest of the app through AccountManager.dispatchAction, which moves handling to
 * the main thread, saves the user and notifies listeners.
 */
package com.zenteno.account.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.account.api.UserApi;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.PreferenceUtil;

public class UserService {
    /**
     * AccountManager creates a new service, and so a new UserApi, for each call it makes.
     */
    UserApi api;

    public UserService() {
        api = new UserApi();
    }

    //刷新用户信息
    public void refreshUserInfo(final User sourceUser) {
        if (sourceUser == null) {
            return;
        }
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The request uses the id of the user passed in, but the result is merged into
                // whatever row the database holds when the response arrives.
                ApiResponse response = api.getUser(sourceUser.userId);
                if (response.isOk()) {
                    JSONObject dataJson = response.toJsonObject();
                    String userJson = dataJson.getString("user");
                    JSONObject urlJson = dataJson.getJSONObject("url");
                    User user = JSON.parseObject(userJson, User.class);
                    // Reloads the stored login user instead of using sourceUser, and stops if none
                    // is stored any longer, for example after a logout during the request.
                    User currentLoginUser = AccountDao.getInstance().getUser();
                    if (currentLoginUser == null) {
                        return;
                    }
                    // Only the fields below are copied from the server; other stored fields such
                    // as pd, gender or label keep their saved values.
                    currentLoginUser.infoType = User.INFO_TYPE_LOGIN;
                    currentLoginUser.userId = user.userId;
                    currentLoginUser.name = user.name;
                    currentLoginUser.logo = user.logo;
                    currentLoginUser.type = user.type;
                    currentLoginUser.verifyStatus = user.verifyStatus;
                    currentLoginUser.balance = user.balance;
                    currentLoginUser.encashStatus = user.encashStatus;
                    currentLoginUser.encashMessage = user.encashMessage;
                    currentLoginUser.replyRate = user.replyRate;
                    currentLoginUser.orderRate = user.orderRate;
                    currentLoginUser.yxToken = user.yxToken;
                    currentLoginUser.hasPhone = user.hasPhone;
                    currentLoginUser.phone = user.phone;
                    currentLoginUser.phoneCode = user.phoneCode;
                    currentLoginUser.hasPassword = user.hasPassword;
                    // The URLs and the notice list come from the outer data object, not from the
                    // user JSON.
                    currentLoginUser.guestOrderUrl = urlJson.getString("guestOrderUrl");
                    currentLoginUser.guideOrderUrl = urlJson.getString("guideOrderUrl");

                    currentLoginUser.noticeList = dataJson.getString("noticeList");

                    // The main-thread handler then saves the merged user, rewrites user_id and
                    // calls onUserInfoUpdated on each listener.
                    AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_UPDATE_USER_INFO", currentLoginUser);
                }
            }
        });
    }


    /**
     * Sends the username and password to loginWithUsername; a failed response returns without
     * notifying anyone.
     */
    public void loginWithToken(final String username, final String password) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = api.loginWithUsername(username, password);
                if (!response.isOk()) {
                    return;
                }
                JSONObject dataJson = response.toJsonObject();
                String userJson = dataJson.getString("user");
                JSONObject urlJson = dataJson.getJSONObject("url");
                User user = JSON.parseObject(userJson, User.class);
                user.infoType = User.INFO_TYPE_LOGIN;
                user.guestOrderUrl = urlJson.getString("guestOrderUrl");
                user.guideOrderUrl = urlJson.getString("guideOrderUrl");
                user.noticeList = dataJson.getString("noticeList");

                // The ACTION_LOGIN handler repeats both this preference write and saveUser on the
                // main thread.
                PreferenceUtil.put("user_id", (Object) user.userId);
                AccountDao.getInstance().saveUser(user);

                AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGIN", user);
            }
        });
    }


    /**
     * Null or empty ids return at once; the server result is not checked, and local state is
     * cleared by AccountManager.logout.
     */
    public void logoutRemote(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                api.logout(userId);
            }
        });
    }

}
