package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The login screen's logic: what a tap on a platform does.
 */
public interface IYsdkLoginPresenter {

    void attachUi(IYSDKLoginUi ui);

    void startLogin(Activity activity);

    void restartLogin(Activity activity);

    void login(ePlatform platform);
}
