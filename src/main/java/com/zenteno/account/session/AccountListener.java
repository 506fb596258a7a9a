/*
 * Callbacks AccountManager invokes on the main thread for login, logout and profile updates.
 */
package com.zenteno.account.session;

import com.zenteno.account.data.User;

public interface AccountListener {
    public void onLogin(User user);

    public void onLogout();

    public void onUserInfoUpdated(User user);
}
