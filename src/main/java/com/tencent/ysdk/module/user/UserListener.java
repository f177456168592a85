package com.tencent.ysdk.module.user;

/**
 * The game's listener for login, wakeup and user-info results.
 */
public interface UserListener extends UserRelationListener {
    void OnLoginNotify(UserLoginRet loginRet);

    void OnWakeupNotify(WakeupRet ret);
}
