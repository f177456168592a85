/*
 * Lets a shell module hear every login result before it is passed on to the game.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A shell module's listener for each login result, added with LoginManager.addLoginListener.
 */
public interface LoginNotifyListener {
    void OnLoginNotify(UserLoginRet ret);
}
