package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.user.IYSDKLoginUi;

/**
 * The login that a login screen drives: it hears which screen is up, to close or show it again
 * when a login ends.
 */
public interface IYsdkInnerLoginController {

    void attachLoginUi(IYSDKLoginUi loginUi);
}
