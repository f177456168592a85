package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The shell's current login: null until a login succeeds.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public volatile UserLoginRet currentLogin;

    public static LoginManager getInstance() {
        return instance;
    }

    public UserLoginRet getCurrentLogin() {
        return currentLogin;
    }
}
