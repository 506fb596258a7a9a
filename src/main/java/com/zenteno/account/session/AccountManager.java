/*
 * Coordinates the login session: it keeps a list of AccountListener callbacks, opens LoginActivity
 * when login is needed, and routes login, logout and profile-update events through dispatchAction.
 * dispatchAction runs handleAction on the main thread, which updates AccountDao and the user_id
 * preference, notifies every listener, then sends the action as both a global and a local
 * broadcast. Listeners added through requireLogin or logoutWithListener stay registered until
 * removed or cleared.
 */
package com.zenteno.account.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenteno.account.activity.LoginActivity;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.service.UserService;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    /**
     * Entries are never removed automatically, so each requireLogin call adds another entry,
     * duplicates included.
     */
    private List<AccountListener> listeners;
    private static AccountManager instance;

    public AccountManager() {
        listeners = new ArrayList<>();
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }


    /**
     * Does nothing when no top activity is known, so requireLogin may register a listener without
     * any login screen opening.
     */
    public void startLoginActivity() {
        Activity activity = AppContainer.getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }


    public void requireLogin(AccountListener listener) {
        listeners.add(listener);
        startLoginActivity();
    }


    /**
     * Does nothing when no user is stored; otherwise the remote logout runs in the background
     * while local data is cleared right away, and handleAction clears it again and removes
     * user_id.
     */
    public void logout() {
        User user = AccountDao.getInstance().getUser();
        if (user != null) {
            new UserService().logoutRemote(user.userId);
            AccountDao.getInstance().clearUser();
            dispatchAction("cn.zenteno.action.ACTION_LOGOUT", null);

        }
    }

    public void logoutWithListener(AccountListener listener) {
        listeners.add(listener);
        logout();
    }

    /**
     * Passes null when no user is stored, and UserService then returns without a request.
     */
    public void refreshUserInfo() {
        new UserService().refreshUserInfo(AccountDao.getInstance().getUser());
    }


    public void addListener(AccountListener listener) {
        listeners.add(listener);
    }

    public boolean removeListener(AccountListener listener) {
        return listeners.remove(listener);
    }

    public User getCurrentUser() {
        return AccountDao.getInstance().getUser();
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * On the main looper this runs synchronously, so listeners fire before the call returns; from
     * any other thread it posts to main and returns at once.
     */
    public void dispatchAction(final String action, final User user) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleAction(action, user);
        } else {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    handleAction(action, user);
                }
            });
        }
    }

    private void handleAction(String action, User user) {
        if ("cn.zenteno.action.ACTION_LOGIN".equals(action)) {
            AccountDao.getInstance().saveUser(user);
            PreferenceUtil.put("user_id", (Object) user.userId);
            for (AccountListener listener : listeners) {
                listener.onLogin(user);
            }
        } else if ("cn.zenteno.action.ACTION_LOGOUT".equals(action)) {
            AccountDao.getInstance().clearUser();
            PreferenceUtil.remove("user_id");
            for (AccountListener listener : listeners) {
                listener.onLogout();
            }
        } else if ("cn.zenteno.action.ACTION_UPDATE_USER_INFO".equals(action)) {
            //当前用户资料更新了
            AccountDao.getInstance().saveUser(user);
            PreferenceUtil.put("user_id", (Object) user.userId);
            for (AccountListener listener : listeners) {
                listener.onUserInfoUpdated(user);
            }
        }
        // The intent carries only the action string, no user data, and is sent for every action,
        // unknown ones included.
        Intent intent = new Intent(action);
        AppContainer.appContext.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(AppContainer.appContext).sendBroadcast(intent);
    }
}
