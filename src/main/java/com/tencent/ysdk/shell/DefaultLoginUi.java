/*
 * Login UI that shows a LoginDialog on the activity given to startLogin and passes work to a
 * DefaultLoginPresenter created in the constructor. restartLogin re-shows a hidden dialog,
 * launches YSDKLoginActivity when no live activity is held, or builds a new dialog whose platform
 * buttons come from resolvePlatforms. Platforms form a bit mask: 4 for ePlatform.QQ, 8 for
 * ePlatform.WX and 16 for phone. Visibility changes go to the optional uiCallback, and a close by
 * the user reports a cancel result to LoginManager before teardown.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;
import com.tencent.ysdk.module.user.IYsdkLoginUiCallback;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.YSDKLoginActivity;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.lang.ref.WeakReference;

public class DefaultLoginUi implements IYSDKLoginUi {

    public static final String TAG = "YSDK." + DefaultLoginUi.class.getSimpleName();
    public IYsdkLoginUiCallback uiCallback;
    /**
     * A weak reference does not keep the activity alive; when it has been cleared, restartLogin
     * launches YSDKLoginActivity instead.
     */
    public WeakReference<Activity> activityRef;
    public IYsdkLoginPresenter presenter;
    public YsdkLoginConfig loginConfig;
    public LoginDialog loginDialog;

    public DefaultLoginUi() {
        presenter = new DefaultLoginPresenter();
        presenter.attachUi(this);
    }

    /**
     * Without a config the mask is 0. In a cloud environment a non-zero cloud mask wins, with bit
     * 16 cleared unless the config also asks for phone. With the platform switch on, the local
     * YSDK_LOGIN_CONFIG_PLATFORM mask is ANDed with the configured mask, and the local mask is
     * used if the result is 0; with no local value it is the configured mask OR 12. With the
     * switch off it is the configured mask, or 12 if that is 0. For example, configured 28 with
     * local 4 gives 4, and configured 16 with local 12 gives 12.
     */
    private LoginPlatformMask resolvePlatforms() {
        if (loginConfig == null) {
            return new LoginPlatformMask(0);
        }
        int result = 12; //后台配置初始值为QQ+WX的组合

        int mcwPlatform = getConfiguredPlatforms();

        //云游戏运行环境中会以云游戏提供的平台为准
        if (CloudEnvManager.getInstance().isCloudEnv()) {
            int cloudConfig = CloudEnvManager.getInstance().getSupportLoginPlatforms();
            if (cloudConfig != 0) {
                // XOR clears bit 16 here because the check guarantees it is set: cloud 28 with
                // configured 12 becomes 12.
                if ((mcwPlatform & 16) != 16 && (cloudConfig & 16) == 16) {
                    cloudConfig = cloudConfig ^ 16;
                }
                return new LoginPlatformMask(cloudConfig);
            }
        }

        if (LoginSwitchManager.getInstance().isPlatformConfigEnabled()) {
            int localConfig = ConfigManager.getInt(
                    "YSDK_LOGIN_CONFIG_PLATFORM", -1);
            if (localConfig == -1) {
                result = mcwPlatform | 12;
            } else {
                result = mcwPlatform & localConfig;
                if (result == 0) {
                    result = localConfig;
                }
            }
        } else {
            if (mcwPlatform != 0) {
                result = mcwPlatform;
            }
        }

        return new LoginPlatformMask(result);
    }

    private void notifyLoginUiVisibility(boolean visible) {
        IYsdkLoginUiCallback uiCallback = this.uiCallback;
        if (uiCallback != null) {
            uiCallback.onLoginUiVisibleChanged(visible);
        }
    }

    @Override
    public void attachLoginUiConfig(YsdkLoginConfig config) {
        this.loginConfig = config;
    }

    /**
     * Dismisses the dialog and then finishes the held activity. Any Throwable is caught and
     * logged, so teardown does not propagate exceptions to the caller.
     */
    @Override
    public void dismissLoginUi() {
        Logger.i(TAG, "dismissLoginUi "
                + (loginDialog == null) + " "
                + (activityRef == null));
        try {
            if (loginDialog != null) {
                loginDialog.dismiss();
                loginDialog = null;
            }
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.finish();

        } catch (Throwable e) {
            Logger.e(TAG, "dismissLoginUi " + e.getMessage());
        }
        Logger.i(TAG, "dismissLoginUi finish");
    }

    @Override
    public void hideLoading() {
        DialogStateManager.getInstance().hideLoading();
    }

    /**
     * Hides the dialog by making its decor view invisible rather than dismissing it, so
     * restartLogin can show the same dialog again.
     */
    @Override
    public void hideLoginUi() {
        Logger.i(TAG, "hideLoginUi");
        Dialog dialog = loginDialog;
        if (dialog != null) {
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            notifyLoginUiVisibility(false);
        }
        Logger.i(TAG, "hideLoginUi finish");
    }

    @Override
    public void onActivityDestroy() {
        Logger.i(TAG, "onActivityDestroy");
        dismissLoginUi();
    }

    /**
     * Reports ret 1 with flag 10002 and the message "user cancel login" to LoginManager before
     * dismissing.
     */
    @Override
    public void onLoginUiClose() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 10002;
        ret.msg = "user cancel login";
        LoginManager.getInstance().notifyLoginResult(ret);
        dismissLoginUi();
    }

    @Override
    public void restartLogin() {
        Logger.i(TAG, "restartLogin");
        DialogStateManager.getInstance().hideLoading();
        try {
            if (loginDialog != null) {
                Logger.i(TAG, "login dialog is showing");
                // When a dialog exists, only its visibility is restored. The callback fires only
                // if the dialog was not already visible.
                if (loginDialog.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
                    loginDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
                    notifyLoginUiVisibility(true);
                }
                return;
            }
            Activity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            // With no live activity, YSDKLoginActivity is started with FLAG_ACTIVITY_NEW_TASK,
            // which lets the start work from a non-activity context.
            if (activity == null) {
                Logger.i(TAG, "weak activity is null");
                Intent intent = new Intent(AppContextHolder.getInstance().getContext(), YSDKLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContextHolder.getInstance().getContext().startActivity(intent);
                return;
            }
            DialogStateManager.getInstance().hideLoading();
            LoginPlatformMask platforms = resolvePlatforms();
            // The dialog is stored before the presenter restarts, so a later call takes the
            // visibility branch instead of building a second dialog.
            loginDialog = new LoginDialog(activity, platforms);
            UiThreadHelper.showDialog(loginDialog);
            presenter.restartLogin(activity);
            notifyLoginUiVisibility(true);
            ReportEventManager.reportEvent(
                    "YSDK_Login_Interface_Show",
                    0, "login ui show", ePlatform.PLATFORM_ID_NONE, "", null,
                    System.currentTimeMillis(), true, LoginCategory.Default, ""
            );
        } catch (Throwable e) {
            Logger.e(TAG, "restartLogin fail " + e.getMessage());
        }
    }

    /**
     * ePlatform.QQ sets 4, WX sets 8 and Phone sets 16, and isShowPhoneLoginPlatform also sets 16.
     * None of this happens when the platform array is null. Duplicate entries change nothing
     * because bits are ORed, so [QQ, WX] gives 12.
     */
    private int getConfiguredPlatforms() {
        int configPlatforms = 0;
        if (loginConfig == null) {
            return configPlatforms;
        }

        if (loginConfig.getePlatforms() != null) {
            ePlatform[] platforms = loginConfig.getePlatforms();
            for (ePlatform item : platforms) {
                if (item == ePlatform.QQ) {
                    configPlatforms |= 4;
                } else if (item == ePlatform.WX) {
                    configPlatforms |= 8;
                } else if (item == ePlatform.Phone) {
                    configPlatforms |= 16;
                }
            }
            if (loginConfig.isShowPhoneLoginPlatform()) {
                configPlatforms |= 16;
            }
        }

        return configPlatforms;
    }

    @Override
    public void setLoginUiCallback(IYsdkLoginUiCallback callback) {
        this.uiCallback = callback;
    }

    @Override
    public void showLoading() {
        DialogStateManager.getInstance().showLoading();
    }

    /**
     * Records the activity that restartLogin later uses to host the dialog, then hands control to
     * the presenter.
     */
    @Override
    public void startLogin(Activity activity) {
        Logger.i(TAG, "startLogin");
        activityRef = new WeakReference<>(activity);
        presenter.startLogin(activity);
    }
}
