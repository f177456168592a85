/*
 * QQ-platform UserModule. initModule creates the QQ SDK client, and login starts QQ's flow on the
 * UI thread with this module as listener. The SDK's onComplete, onCancel and onError become
 * UserLoginRet results for userListener. A success is stored in ysdk_qq_login with its expiry, so
 * getLoginRecord and loginWithLocalRecord can replay it. queryUserInfo fetches the profile of the
 * stored account through RequestDispatcher. initModule and setUserListener must both run before
 * login.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import org.json.JSONObject;

/**
 * QQ login through the QQ SDK: QQ's answer comes back to the activity's onActivityResult, which
 * LoginManager hands on here. QQ not installed fails with flag 1004, a cancel with 1001, an error
 * with 1002. The login is kept in the shell's preferences until logout.
 */
public class QqUserModule extends ModuleBase implements UserModule, IUiListener {

    /**
     * Created in initModule. login and onActivityResult dereference it, so neither may run before
     * initModule.
     */
    public Tencent tencent;
    public UserListener userListener;

    public QqUserModule() {
        this.name = "user_qq";
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getApplicationContext()
                .getSharedPreferences("ysdk_qq_login", Context.MODE_PRIVATE);
    }

    /**
     * Builds one token entry. Throughout this class, type 1 holds the access token and type 2 the
     * pay token.
     */
    private static UserToken token(int type, String value, long expiration) {
        UserToken token = new UserToken();
        token.type = type;
        token.value = value;
        token.expiration = expiration;
        return token;
    }

    @Override
    public void initModule() {
        tencent = Tencent.createInstance(AppContextHolder.getInstance().getAppId(), AppContextHolder.getInstance().getContext());
    }

    /** Runs on the main thread, as the QQ SDK's login and the game's failure toasts need. */
    @Override
    public void login() {
        Logger.d("YSDK_USER_QQ", "QQ OK-login");
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The install check comes first, so without QQ the listener hears flag 1004 at
                // once and the SDK login never starts.
                if (!tencent.isQQInstalled(AppContextHolder.getInstance().getContext())) {
                    userListener.OnLoginNotify(new UserLoginRet(1, 1004, "QQ NOT Installed", ePlatform.QQ.val()));
                    return;
                }
                // Needs the current activity from AppContextHolder. Because this module is the
                // listener, the outcome arrives in onComplete, onCancel or onError.
                tencent.login(AppContextHolder.getInstance().getActivity(), "all", QqUserModule.this);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes this module as the listener, so a QQ result parsed here ends in onComplete,
        // onCancel or onError. The boolean returned is whatever the SDK returns.
        return tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    /** QQ's answer: the open id and the access and pay tokens, both lasting expires_in seconds. */
    @Override
    public void onComplete(Object response) {
        // The SDK's success payload is cast to a JSONObject. Missing keys give "" from optString
        // and 0 from optLong.
        JSONObject json = (JSONObject) response;
        UserLoginRet ret = new UserLoginRet(0, 0, "qq login succ", ePlatform.QQ.val());
        ret.open_id = json.optString("openid");
        ret.pf = json.optString("pf");
        ret.pf_key = json.optString("pfkey");
        // The expiry is absolute, in epoch seconds: with a clock of 1000 s and expires_in 7200 it
        // is 8200. A missing expires_in gives the current second, which getLoginRecord already
        // treats as expired.
        long expiration = System.currentTimeMillis() / 1000L + json.optLong("expires_in");
        ret.token.add(token(1, json.optString("access_token"), expiration));
        ret.token.add(token(2, json.optString("pay_token"), expiration));
        loginWithUserLoginRet(ret);
    }

    @Override
    public void onCancel() {
        userListener.OnLoginNotify(new UserLoginRet(1, 1001, "user cancel qq login", ePlatform.QQ.val()));
    }

    @Override
    public void onError(UiError error) {
        userListener.OnLoginNotify(new UserLoginRet(1, 1002, "qq login fail " + error.errorCode + " " + error.errorMessage, ePlatform.QQ.val()));
    }

    @Override
    public void onWarning(int code) {
    }

    /** Keeps the login, then tells the listener. */
    @Override
    public void loginWithUserLoginRet(UserLoginRet ret) {
        // All six values go through one editor, so the record is replaced as a whole.
        // getTokenByType(1) is the access-token entry set in onComplete or getLoginRecord.
        prefs().edit()
                .putString("open_id", ret.open_id)
                .putString("access_token", ret.getAccessToken())
                .putString("pay_token", ret.getPayToken())
                .putLong("expiration", ret.getTokenByType(1).expiration)
                .putString("pf", ret.pf)
                .putString("pf_key", ret.pf_key)
                .apply();
        // The listener is told after the record is applied, so a getLoginRecord call made from
        // inside the callback already sees it.
        userListener.OnLoginNotify(ret);
    }

    /** The stored login; flag 3100 when there is none or its tokens have expired. */
    @Override
    public UserLoginRet getLoginRecord() {
        SharedPreferences prefs = prefs();
        long expiration = prefs.getLong("expiration", 0);
        // A missing expiration reads as 0 and fails this test just like a real expiry, so never
        // logged in, logged out and expired all give flag 3100. Example: a stored 8200 checked at
        // clock 8200 is already expired.
        if (expiration <= System.currentTimeMillis() / 1000L) {
            return new UserLoginRet(1, 3100, "no valid qq login record", ePlatform.QQ.val());
        }
        UserLoginRet ret = new UserLoginRet(0, 0, "qq local login", ePlatform.QQ.val());
        ret.open_id = prefs.getString("open_id", "");
        ret.pf = prefs.getString("pf", "");
        ret.pf_key = prefs.getString("pf_key", "");
        // Both tokens get the single stored expiry, because they were saved with one.
        ret.token.add(token(1, prefs.getString("access_token", ""), expiration));
        ret.token.add(token(2, prefs.getString("pay_token", ""), expiration));
        return ret;
    }

    /** Tells the listener the stored login again: as it was, or flag 3100 once it has expired. */
    @Override
    public void loginWithLocalRecord(boolean auto) {
        UserLoginRet ret = getLoginRecord();
        ret.setLoginType(auto ? UserLoginRet.LOGIN_TYPE_TIMER : UserLoginRet.LOGIN_TYPE_AUTO);
        userListener.OnLoginNotify(ret);
    }

    @Override
    public void logout() {
        // Removes every stored field, so the next getLoginRecord reads expiration 0 and returns
        // 3100.
        prefs().edit().clear().apply();
    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /** The profile of the stored login's account, from the backend; flag 3201 when it has none. */
    @Override
    public void queryUserInfo(final UserRelationListener listener) {
        // Uses the open id and access token of the stored login, so an unexpired login must be
        // stored for the query to name an account.
        UserLoginRet login = getLoginRecord();
        RequestDispatcher.getInstance().enqueue(new QqUserInfoRequest(login.open_id, login.getAccessToken(),
                new ResponseCallback<QqUserInfoResponse>() {
                    @Override
                    public void onResponse(QqUserInfoResponse response) {
                        // info_type 1 and the QQ platform are set whether or not a profile came
                        // back. A success adds exactly one person.
                        UserRelationRet ret = new UserRelationRet();
                        ret.platform = ePlatform.QQ.val();
                        ret.info_type = 1;
                        if (response.person == null) {
                            ret.ret = 1;
                            ret.flag = 3201;
                        } else {
                            ret.persons.add(response.person);
                        }
                        listener.OnRelationNotify(ret);
                    }
                }));
    }

    @Override
    public void loginWithLaunchRecord() {
    }

    @Override
    public void onLoginNotSupported() {
        Logger.d("YSDK_DOCTOR", "QQ not support this kind of login");
    }

    /** QQ answers through onActivityResult, never through an intent. */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        return null;
    }

    @Override
    public UserLoginRet newLoginRet() {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = ePlatform.QQ.val();
        return ret;
    }

    @Override
    public Object getPlatformId() {
        return ePlatform.QQ.val();
    }

    @Override
    public Object getWxApi() {
        return null;
    }
}
