package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shell's current login: null until a login succeeds.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public volatile UserLoginRet currentLogin;
    /** The shell modules that hear each login result. */
    public static final List<LoginNotifyListener> loginListeners = new CopyOnWriteArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public static void addLoginListener(LoginNotifyListener listener) {
        loginListeners.add(listener);
    }

    public UserLoginRet getCurrentLogin() {
        return currentLogin;
    }
}
