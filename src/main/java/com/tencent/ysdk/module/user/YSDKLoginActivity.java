/*
 * Hosts the login screen: onCreate inflates the layout by resource name, wires the close button,
 * then starts login through the IYSDKLoginUi held by YSDKLoginManager, which has to be configured
 * beforehand. The activity registers itself as that UI's callback so the close button follows the
 * UI's visibility, forwards activity results to YSDKApi, and reports close and destroy events back
 * to the same UI. A new intent to a running instance starts login again.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.ResourceUtils;

public class YSDKLoginActivity extends Activity implements IYsdkLoginUiCallback {

    public static final String TAG = "YSDK." + YSDKLoginActivity.class.getSimpleName();
    public static final String LAYOUT_YSDK_LOGIN = "com_tencent_ysdk_activity_login";
    public static final String ID_LOGIN_ACTIVITY_CLOSE = "com_tencent_ysdk_login_activity_close";

    public View closeBtn;

    /**
     * The work is posted to the decor view so it runs on the main thread after onCreate returns;
     * if posting throws, the UI is told it was closed and the activity finishes rather than
     * staying on an empty screen.
     */
    private void loginInner() {
        try {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    YSDKLoginManager manager = YSDKLoginManager.getInstance();
                    IYSDKLoginUi loginUi = manager.getLoginUi();
                    // Without a configured UI nothing can drive login, so the activity closes
                    // itself.
                    if (loginUi == null) {
                        Logger.e(TAG, "登录之前需要先调用YSDKApi.init进行初始化!");
                        YSDKLoginActivity.this.finish();
                        return;
                    }
                    loginUi.setLoginUiCallback(YSDKLoginActivity.this);
                    loginUi.startLogin(YSDKLoginActivity.this);
                }
            });
        } catch (Exception e) {
            YSDKLoginManager manager = YSDKLoginManager.getInstance();
            IYSDKLoginUi loginUi = manager.getLoginUi();
            if (loginUi != null) {
                loginUi.onLoginUiClose();
            }
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult requestCode= " + requestCode + " , resultCode= " + resultCode);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.d(TAG, "onBackPressed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "create");
        setContentView(ResourceUtils.getLayoutId(LAYOUT_YSDK_LOGIN));

        closeBtn = findViewById(ResourceUtils.getId(ID_LOGIN_ACTIVITY_CLOSE));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            // The click only notifies the login UI; it does not finish the activity itself.
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "activity close");
                YSDKLoginManager manager = YSDKLoginManager.getInstance();
                IYSDKLoginUi loginUi = manager.getLoginUi();
                if (loginUi != null) {
                    loginUi.onLoginUiClose();
                }
            }
        });
        loginInner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YSDKLoginManager manager = YSDKLoginManager.getInstance();
        IYSDKLoginUi loginUi = manager.getLoginUi();
        if (loginUi != null) {
            loginUi.onActivityDestroy();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        loginInner();
    }


    @Override
    public void onLoginUiVisibleChanged(boolean isVisible) {
        if (closeBtn == null) {
            return;
        }
        // The close button is shown only while the login UI is hidden, and hidden while the UI is
        // visible.
        closeBtn.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }
}
