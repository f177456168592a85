package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The outcome of {@link VisitorManager}'s anti-addiction check of a login.
 */
public interface AntiAddictCallback {

    /** The check passed with nothing to show. */
    void onVisitorLogin();

    /** The login must be made again, with the given visitor switch. */
    void onRequestLogin(int visitorSwitch);

    /** The check passed and the game must carry out ret. */
    void onExecuteInstruction(AntiAddictRet ret);

    /** The account has no real name (flag 3101). */
    void onRealNameCheckFailed();

    /** The account must register its real name first (flag 3103). */
    void onRegisterRealName();
}
