package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * What the login screen tells its host: the screen closed, a login failed (true when the host
 * handled it), and the anti-addiction limits that stop a login or end play time.
 */
public interface IYsdkLoginCallback {

    void onYsdkLoginUiClose(UserLoginRet ret);

    boolean onYsdkLoginFail(UserLoginRet ret);

    void onAntiAddictionLoginLimit(AntiAddictRet ret);

    void onAntiAddictionTimeLimit(AntiAddictRet ret);
}
