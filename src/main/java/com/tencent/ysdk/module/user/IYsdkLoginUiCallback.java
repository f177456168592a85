package com.tencent.ysdk.module.user;

/**
 * What the login screen tells the activity that hosts it.
 */
public interface IYsdkLoginUiCallback {

    void onLoginUiVisibleChanged(boolean isVisible);
}
