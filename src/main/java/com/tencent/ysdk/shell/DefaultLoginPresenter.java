/*
 * Routes the login screen's events to the UI given to attachUi, which must run before the other
 * methods because each of them calls into ui.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;

/**
 * The default login screen's logic: a tap on a platform hides the screen behind the loading
 * spinner and starts that login; {@link LoginManager} closes the screen when the login succeeds
 * and shows it again when it fails.
 */
public class DefaultLoginPresenter implements IYsdkLoginPresenter {

    public IYSDKLoginUi ui;

    @Override
    public void attachUi(IYSDKLoginUi ui) {
        this.ui = ui;
    }

    @Override
    public void startLogin(Activity activity) {
        // Starting goes through the UI's own restartLogin rather than a separate show step.
        ui.restartLogin();
    }

    @Override
    public void restartLogin(Activity activity) {
        ui.hideLoading();
    }

    @Override
    public void login(ePlatform platform) {
        // The screen is hidden and the spinner shown before the login starts, so whatever
        // LoginManager does next finds the UI in that state.
        ui.hideLoginUi();
        ui.showLoading();
        LoginManager.getInstance().login(platform);
    }
}
