/*
 * Phone-platform UserModule. login picks a strategy by environment and registers this module as
 * its error callback. onErrorCode switches to the SMS dialog, whose results come back through the
 * DialogCallback methods. The only state kept is the open id in the ysdk_phone_login preferences,
 * which getLoginRecord reads back and logout clears. Every result goes to userListener, so
 * setUserListener must be called before any login.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * Phone login: one-click first (through the cloud-game host in a cloud environment, else the
 * operator client); when that fails, or the user picks another way, the SMS dialogs. Either ends
 * in {@link #loginWithUserLoginRet}, which stores the login for {@link #getLoginRecord}. Closing
 * the SMS dialog fails the login with flag 10002.
 */
public class PhoneUserModule extends ModuleBase implements UserModule, PhoneLoginStrategy.ErrorCallback, DialogCallback {

    /**
     * Receives every login result from this module. It is null until setUserListener runs, and
     * each notify dereferences it.
     */
    public UserListener userListener;

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getApplicationContext()
                .getSharedPreferences("ysdk_phone_login", Context.MODE_PRIVATE);
    }

    @Override
    public void login() {
        // The cloud-game strategy is chosen only when CloudEnvManager reports a cloud environment;
        // otherwise GatewayTokenFetcher is used.
        PhoneLoginStrategy strategy = CloudEnvManager.getInstance().isCloudEnv() ? new CgPhoneLoginStrategy() : new GatewayTokenFetcher();
        strategy.setListener(this);
    }

    @Override
    public void onErrorCode(int errorCode) {
        Logger.debug("YSDK.Phone", "one-click login unavailable " + errorCode + ", SMS login");
        // The loading indicator is hidden before the SMS dialog is shown, and both happen on the
        // UI thread, where views must be touched.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogStateManager.getInstance().hideLoading();
                DialogManager.showDialog(new SendPhoneSmsDialog(PhoneUserModule.this));
            }
        });
    }

    @Override
    public void onVerifySuccess(CheckSmsCodeResponse result) {
        // A verified SMS code yields a bare result carrying only the phone platform and the open
        // id. It is then stored and reported like any other login.
        loginWithUserLoginRet(loginRet(result.getOpenId()));
    }

    @Override
    public void onVerifyFail(int ret, int flag, String msg) {
        if (flag == 10002) {
            userListener.OnLoginNotify(new UserLoginRet(ret, flag, msg, ePlatform.Phone.val()));
        }
    }

    @Override
    public void loginWithUserLoginRet(UserLoginRet ret) {
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getLoginRecord at once.
        prefs().edit().putString("open_id", ret.open_id).apply();
        userListener.OnLoginNotify(new UserLoginRet(ret));
    }

    /** The stored phone login; flag 3100 when there is none. */
    @Override
    public UserLoginRet getLoginRecord() {
        // A missing key returns null, which means never logged in or logged out, because logout
        // clears the whole file.
        String openId = prefs().getString("open_id", null);
        if (openId == null) {
            return new UserLoginRet(1, 3100, "no login record", ePlatform.Phone.val());
        }
        return loginRet(openId);
    }

    /** The phone login of the account openId. */
    public static UserLoginRet loginRet(String openId) {
        // Only platform and open_id are set; every other field keeps the default that
        // UserLoginRet's no-argument constructor gives.
        UserLoginRet ret = new UserLoginRet();
        ret.platform = ePlatform.Phone.val();
        ret.open_id = openId;
        return ret;
    }

    @Override
    public void logout() {
        // Clears every key in the file, not only open_id, so getLoginRecord then returns flag
        // 3100.
        prefs().edit().clear().apply();
    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /** Phone accounts have no profile to query: ret 1, flag 3201, as for guests. */
    @Override
    public void queryUserInfo(UserRelationListener listener) {
        UserRelationRet ret = new UserRelationRet();
        ret.platform = ePlatform.Phone.val();
        ret.ret = 1;
        ret.flag = 3201;
        listener.OnRelationNotify(ret);
    }

    @Override
    public void loginWithLaunchRecord() {
    }

    /** Logs in again with the stored login (the timed login when auto); flag 3100 when there is none. */
    @Override
    public void loginWithLocalRecord(boolean auto) {
        UserLoginRet ret = getLoginRecord();
        ret.setLoginType(auto ? UserLoginRet.LOGIN_TYPE_TIMER : UserLoginRet.LOGIN_TYPE_AUTO);
        userListener.OnLoginNotify(ret);
    }

    @Override
    public void onLoginNotSupported() {
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public UserLoginRet newLoginRet() {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = ePlatform.Phone.val();
        return ret;
    }

    @Override
    public Object getPlatformId() {
        return ePlatform.Phone.val();
    }

    @Override
    public Object getWxApi() {
        return null;
    }
}
