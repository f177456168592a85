/*
 * Supplies default bodies for the login callback interface's UI-close, failure and anti-addiction
 * events, so a subclass overrides only the ones it needs; each default just writes a debug log
 * line of its result.
 */
package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

public abstract class SimpleYsdkLoginCallback implements IYsdkLoginCallback {
    public static final String TAG = "YSDK." + SimpleYsdkLoginCallback.class.getSimpleName();

    @Override
    public void onYsdkLoginUiClose(UserLoginRet ret) {
        // The result must be non-null, since every handler here calls toString on it.
        Logger.d(TAG, "onLoginUiClose " + ret.toString());
    }

    @Override
    public boolean onYsdkLoginFail(UserLoginRet ret) {
        Logger.d(TAG, "onYsdkLoginFail " + ret.toString());
        // Logs, then answers false for every failure unless a subclass overrides this.
        return false;
    }

    @Override
    public void onAntiAddictionLoginLimit(AntiAddictRet ret) {
        Logger.d(TAG, "onAntiAddictionLoginLimit " + ret.toString());
    }

    @Override
    public void onAntiAddictionTimeLimit(AntiAddictRet ret) {
        Logger.d(TAG, "onAntiAddictionTimeLimit " + ret.toString());
    }
}
