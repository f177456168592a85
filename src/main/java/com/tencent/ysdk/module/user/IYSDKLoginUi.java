package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.login.YsdkLoginConfig;

/**
 * A login screen shown in {@link YSDKLoginActivity}; registered in {@link YSDKLoginManager}.
 */
public interface IYSDKLoginUi {

    void attachLoginUiConfig(YsdkLoginConfig config);

    void setLoginUiCallback(IYsdkLoginUiCallback callback);

    void startLogin(Activity activity);

    /** Shows the screen again, or for the first time. */
    void restartLogin();

    void hideLoginUi();

    void dismissLoginUi();

    void showLoading();

    void hideLoading();

    /** The user closed the screen without logging in. */
    void onLoginUiClose();

    void onActivityDestroy();
}
