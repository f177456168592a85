/*
 * Decides whether the login screen may open, by comparing an account key with the platform of the
 * current login as text.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Keeps the login screen from showing over a live login: the account key is a platform's value,
 * and the screen is refused while a login of that platform is current.
 */
public class LoginGuard {

    private static final LoginGuard instance = new LoginGuard();

    public static LoginGuard getInstance() {
        return instance;
    }

    public boolean canShowLogin(String accountKey) {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        // Example: with no current login this is true. With a current login whose platform value
        // is 8, the key "8" gives false and any other key gives true.
        return login == null || !accountKey.equals(String.valueOf(login.platform));
    }
}
