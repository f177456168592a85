/*
 * Process-wide holder of the login UI: configLoginUi stores the IYSDKLoginUi, and showLoginUi
 * gives it a config, attaches it to the controller and launches YSDKLoginActivity, which reads the
 * same UI back through getInstance. configLoginUi must run first, or showLoginUi only logs and
 * returns.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;

public class YSDKLoginManager {
    public static volatile YSDKLoginManager instance = null;

    public IYSDKLoginUi loginUi;

    /**
     * Lazily created; the second null check under the class lock keeps concurrent first calls from
     * building two instances.
     */
    public static YSDKLoginManager getInstance() {
        if (instance == null) {
            synchronized (YSDKLoginManager.class) {
                if (instance == null) {
                    instance = new YSDKLoginManager();
                }
            }
        }
        return instance;
    }

    public void configLoginUi(IYSDKLoginUi loginUi) {
        synchronized (YSDKLoginManager.class) {
            this.loginUi = loginUi;
        }
    }

    public IYSDKLoginUi getLoginUi() {
        return loginUi;
    }

    public void showLoginUi(YsdkLoginConfig config, Activity activity, IYsdkInnerLoginController controller) {
        IYSDKLoginUi loginUi = getLoginUi();
        if (loginUi == null) {
            Logger.e("YSDK_LOGIN", "需要在YSDK初始化完成后才能调用登录接口!");
            return;
        }
        loginUi.attachLoginUiConfig(config);
        controller.attachLoginUi(loginUi);
        Intent loginIntent = new Intent(activity, YSDKLoginActivity.class);
        activity.startActivity(loginIntent);
    }


}
