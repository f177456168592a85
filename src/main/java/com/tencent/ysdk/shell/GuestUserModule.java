/*
 * Guest login flow. login() posts message 1 to a handler on an app looper, which sends a
 * token-check request built from the stored guest record. GuestLoginCallback turns the response
 * into a GuestLoginRet and runs the visitor and real-name check through VisitorManager, then saves
 * the record, notifies the game's UserListener and reports the event. The cached guestLoginRet is
 * loaded lazily from GuestLoginStore, replaced on every save and cleared on logout. initModule
 * must run before login, because it creates the handler that login and the callbacks post to. A
 * recheck request from the anti-addiction flow comes back as message 2, which repeats the token
 * check with needRealnameCheck set.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends ModuleBase implements UserModule {
    /**
     * Cached last guest record. Null means it has not been loaded yet or was cleared by logout,
     * and getGuestLoginRet then reads it from the store again.
     */
    public GuestLoginRet guestLoginRet = null;

    public UserListener userListener;
    /**
     * Created in initModule on looper 0 from AppContextHolder. login and onRequestLogin post to
     * it, so it must exist before either runs.
     */
    public Handler handler;

    /**
     * Returns the cached record and reads the store only when the cache is null. Later calls reuse
     * the same object until logout clears it or a save replaces it.
     */
    private GuestLoginRet getGuestLoginRet() {
        Logger.debug("YSDK_USER_GUEST", "getGuestLoginRet");
        if (guestLoginRet == null) {
            guestLoginRet = readGuestLoginRetFromDb();
        }
        return guestLoginRet;
    }

    private void loginAsync() {
        Logger.debug("YSDK_DOCTOR", "Guest OK-loginAsync");

        Logger.debug("YSDK_LOGIN_GUEST", "request guest login");
        // Seconds since the epoch. The callback carries it, and it is later passed to
        // reportGuestLogin as the login start time.
        long currTime = System.currentTimeMillis() / 1000;
        // false: this first check does not force a real-name check. The recheck path in
        // notifyLoginWithCode passes true instead.
        GuestLoginCallback callback = new GuestLoginCallback(currTime, false);
        UserLoginRet lastLoginRet = getGuestLoginRet();
        // The open id and registration channel come from the stored guest record, not from any
        // caller input.
        GuestLoginRequest request = new GuestLoginRequest(lastLoginRet.open_id, lastLoginRet.getRegChannel(), callback);
        RequestDispatcher.getInstance().enqueue(request);

        // Reported as soon as the request is queued, before any response arrives.
        LoginReporter.report(0, "1", ePlatform.Guest);
    }

    private GuestLoginRet readGuestLoginRetFromDb() {
        Logger.debug("YSDK_USER_GUEST", "read Last GuestUserLoginRet Form DB");
        return GuestLoginStore.load();
    }

    /**
     * The platform is always set to guest. A token of type 5 holding the access token is added
     * only when ret is non-null, so a null ret gets no token entry here.
     */
    private UserLoginRet toUserLoginRet(GuestLoginRet ret) {
        Logger.debug("YSDK_USER_GUEST", "GuestUserLoginRet2UserLoginRet");
        UserLoginRet userLoginRet = new UserLoginRet(ret);

        userLoginRet.platform = ePlatform.PLATFORM_ID_GUEST;
        if (ret != null) {
            UserToken guestToken = new UserToken();
            guestToken.type = 5;
            guestToken.value = ret.accessToken;
            userLoginRet.token.add(guestToken);
        }

        return userLoginRet;
    }

    /**
     * Handles message 2 from onRequestLogin. It starts a new token check with needRealnameCheck true
     * and the recheck type as reason code. ret only acts as a null guard; the request takes
     * open_id and channel from the stored record, not from ret.
     */
    private void notifyLoginWithCode(GuestLoginRet ret, int loginReasonCode) {
        if (ret != null) {
            long currTime = System.currentTimeMillis() / 1000;
            GuestLoginCallback callback = new GuestLoginCallback(currTime, true);
            UserLoginRet preLoginRet = getGuestLoginRet();
            GuestLoginRequest request = new GuestLoginRequest(preLoginRet.open_id, preLoginRet.getRegChannel(), callback);
            request.setReasonCode(loginReasonCode);
            RequestDispatcher.getInstance().enqueue(request);
        }
    }

    /**
     * The map is filled inside a try, so if filling fails the event is still sent with the entries
     * put before the exception. A flag of 0 picks the success event and any other flag picks the
     * fail event.
     */
    private void reportGuestLogin(GuestLoginRet ret, long loginStartTime) {
        Logger.debug("reportGuestLogin");
        Map<String, String> loginReportMap = new HashMap<>();
        try {
            loginReportMap.put("isFirst", String.valueOf(ret.getUserType()));
            loginReportMap.put("channel", AppContextHolder.getInstance().getChannel());
            loginReportMap.put("regChannel", ret.getRegChannel());
            loginReportMap.put("offerid", AppContextHolder.getInstance().getOfferId());
            // 游戏登录平台
            loginReportMap.put("loginPlatform", "guest");
            loginReportMap.put("loginType", "6");
            // loginErrorCode carries the flag. loginResponseErrorCode carries the server's own
            // flag, which the failure branch of GuestLoginCallback stores in errorCode.
            loginReportMap.put("loginErrorCode", String.valueOf(ret.flag));
            loginReportMap.put("loginResponseErrorCode", String.valueOf(ret.errorCode));
            loginReportMap.put("loginIsVisitor", VisitorManager.getInstance().isVisitor() ? "1" : "0");
            Logger.debug("loginIsVisitor" + (VisitorManager.getInstance().isVisitor() ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int errCode = ret.flag;
        String errorMsg = ret.msg;
        String openId = ret.open_id;
        LoginCategory loginCategory = LoginCategory.Click;
        if (errCode == 0) {
            ReportEventManager.reportSuccessEvent(errCode, errorMsg, ePlatform.PLATFORM_ID_GUEST, openId, loginReportMap, loginStartTime, true, loginCategory, "");
        } else {
            ReportEventManager.reportFailEvent(errCode, errorMsg, ePlatform.PLATFORM_ID_GUEST, openId, loginReportMap, loginStartTime, true, loginCategory, "");
        }
    }

    @Override
    public UserLoginRet newLoginRet() {
        return new GuestLoginRet();
    }


    @Override
    public void initModule() {
        // The base init runs first. Then the handler is bound to looper 0, so every message below
        // is handled on that looper's thread.
        super.initModule();

        Logger.debug("YSDK_USER_GUEST", "GuestUserModule init start");

        // 创建Looper
        Looper looper = AppContextHolder.getInstance().getLooper(0);
        // new一个handler
        handler = new GuestHandler(looper);
        Logger.debug("YSDK_USER_GUEST", "GuestUserModule init end");

    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.debug("YSDK_DOCTOR", "Guest OK-handleIntent");
        // Guest login has no intent-based wake-up, so null is returned.
        return null;
    }

    @Override
    public void logout() {
        Logger.debug("YSDK_USER_GUEST", "Guest OK-logout");
        // Clears the stored records and the cache together, so the next getGuestLoginRet reads the
        // cleared store. The count that clear returns is only logged.
        int logoutUserNum = GuestLoginStore.clear();
        guestLoginRet = null;
        Logger.debug("logoutAsync userNum:" + logoutUserNum);
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.debug("YSDK_DOCTOR", "Guest OK-setUserListener");
        userListener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.debug("YSDK_DOCTOR", "Guest OK-queryUserInfo");
        // Guest accounts have no relation data. A fixed failure result (ret 1, flag 3201) goes to
        // the given listener, or to the module's userListener when none is given.
        final UserRelationRet ret = new UserRelationRet();
        ret.info_type = 1;
        ret.platform = ePlatform.PLATFORM_ID_GUEST;
        ret.ret = 1;
        ret.flag = 3201;
        if (listener != null) {
            Logger.debug("notify relation to :" + listener.toString());
            listener.OnRelationNotify(ret);
        } else {
            userListener.OnRelationNotify(ret);
        }
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.debug("YSDK_DOCTOR", "Guest OK-getLoginRecord");
        // Goes through the lazy loader, so it can return a stored record even before any login in
        // this process.
        return toUserLoginRet(getGuestLoginRet());
    }

    @Override
    public void loginWithUserLoginRet(UserLoginRet ret) {
        Logger.debug("YSDK_DOCTOR", "Guest not support loginWithCloudRecord");
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.debug("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
    }

    @Override
    public void loginWithLocalRecord(boolean needSaveToCloud) {
        Logger.debug("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
    }

    @Override
    public void onLoginNotSupported() {
        Logger.debug("YSDK_DOCTOR", "Guest WX not support this kind of login");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void login() {
        Logger.debug("YSDK_DOCTOR", "Guest OK-login");

        Message message = new Message();
        // Message 1 makes GuestHandler call loginAsync on the handler's looper, so the request is
        // built there rather than in the caller.
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public Object getPlatformId() {
        return ePlatform.PLATFORM_ID_GUEST;
    }

    @Override
    public UserLoginRet getLastLoginRet() {
        // Returns the field directly with no load. It is null until a load or a save has happened,
        // and null again after logout.
        return guestLoginRet;
    }

    @Override
    public Object getWxApi() {
        return null;
    }

    /**
     * A null ret is replaced by a failure record (ret 1, flag 3000). The login type is set to 0 on
     * every call, and nothing is sent when no UserListener is set.
     */
    private void notifyGameLogin(GuestLoginRet ret) {
        if (ret == null) {
            ret = new GuestLoginRet();
            ret.ret = 1;
            ret.flag = 3000;    // 游客登录未知错误
            ret.msg = "notify game login ret is null";
        }
        ret.setLoginType(0);

        if (userListener != null) {
            Logger.debug("YSDK_LOGIN_GUEST", "login notify ret " + ret.ret + " , flag " + ret.flag);
            UserLoginRet userLoginRet = toUserLoginRet(ret);
            userListener.OnLoginNotify(userLoginRet);
        }
    }

    /**
     * The cache is updated before the write, so getLastLoginRet shows the new record even if the
     * store write returns false.
     */
    private boolean saveGuestLoginRetToDb(GuestLoginRet loginRet) {
        Logger.debug("YSDK_USER_GUEST", "save saveGuestLoginRetToDB To DB");
        guestLoginRet = loginRet;
        return GuestLoginStore.save(loginRet);
    }

    /**
     * Sends message 1 to loginAsync and message 2 to notifyLoginWithCode. Other codes are ignored,
     * and a message 2 whose obj is not a GuestLoginRet is dropped.
     */
    public class GuestHandler extends Handler {
        public GuestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 游客账号模式 请求登录
                    Logger.debug("YSDK_USER_GUEST", "loginAsync");
                    loginAsync();
                    break;
                case 2: // 游客账号模式 实名检查
                    if (msg.obj instanceof GuestLoginRet) {
                        GuestLoginRet loginRet = (GuestLoginRet) msg.obj;
                        notifyLoginWithCode(loginRet, msg.arg1);
                    }
                    break;
            }

        }
    }

    /**
     * Handles one token-check response. loginTime is the request's start time in seconds, used for
     * reporting. needRealnameCheck is true only for rechecks started by notifyLoginWithCode.
     */
    public class GuestLoginCallback implements ResponseCallback<TokenCheckResult> {
        public long loginTime = 0;
        public boolean needRealnameCheck = false;

        public GuestLoginCallback(long loginTimeParam, boolean needRealnameCheckParam) {
            loginTime = loginTimeParam;
            needRealnameCheck = needRealnameCheckParam;
        }

        @Override
        public void onResponse(TokenCheckResult result) {
            Logger.debug("YSDK_LOGIN_GUEST", "check token ret " + result.ret + " , flag " + result.flag);

            // ret 0: fill a record from the response and let VisitorManager decide whether the
            // anti-addiction flow takes over.
            if (result.ret == 0) {
                final GuestLoginRet loginRet = new GuestLoginRet();
                loginRet.fillFrom(result);

                // When checkVisitorLogin returns true, the callbacks below decide the outcome and
                // this method returns. When it returns false, the code after the call saves,
                // notifies and reports directly.
                boolean needRealname = VisitorManager.getInstance().checkVisitorLogin(result.getOpenId(), result.getToken(), new AntiAddictCallback() {
                    @Override
                    public void onVisitorLogin() {
                        // 认证成功，按登录成功处理
                        loginRet.ret = 0;
                        loginRet.flag = 0;
                        loginRet.msg = "visitor login";

                        // 保存用户登录信息
                        saveGuestLoginRetToDb(loginRet);
                        notifyGameLogin(loginRet);

                        // 游客登录上报
                        reportGuestLogin(loginRet, loginTime);
                    }

                    @Override
                    public void onRequestLogin(int type) {
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = type;
                        message.obj = loginRet;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onExecuteInstruction(AntiAddictRet ret) {
                        // 认证成功，按登录成功处理

                        // 保存用户登录信息
                        saveGuestLoginRetToDb(loginRet);
                        notifyGameLogin(loginRet);

                        // 游客登录上报
                        reportGuestLogin(loginRet, loginTime);
                    }

                    @Override
                    public void onRealNameCheckFailed() {
                        // 认证失败，按登录失败处理
                        loginRet.ret = 1;
                        loginRet.flag = 3101;
                        loginRet.msg = "user not register realname";
                        notifyGameLogin(loginRet);

                        // 游客登录上报
                        reportGuestLogin(loginRet, loginTime);
                    }

                    @Override
                    public void onRegisterRealName() {
                        // 认证失败，按登录失败处理
                        loginRet.ret = 1;
                        loginRet.flag = 3103;
                        loginRet.msg = "user need register realname";
                        notifyGameLogin(loginRet);

                        // 游客登录上报
                        reportGuestLogin(loginRet, loginTime);
                    }
                }, needRealnameCheck);
                if (needRealname) return;

                // 保存用户登录信息
                saveGuestLoginRetToDb(loginRet);
                notifyGameLogin(loginRet);

                // 游客登录上报
                reportGuestLogin(loginRet, loginTime);

            } else {
                // Non-zero ret: the game sees flag 100105, and the server's flag moves to
                // errorCode. For example, a response flag of 7 gives flag 100105 and errorCode 7.
                final GuestLoginRet loginRet = new GuestLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 100105;
                loginRet.errorCode = result.flag;
                loginRet.msg = result.msg;

                notifyGameLogin(loginRet);
                // 游客登录上报
                reportGuestLogin(loginRet, loginTime);

                // Only a failed recheck clears VisitorManager's state. A failed first login leaves
                // that state untouched.
                if (needRealnameCheck) VisitorManager.getInstance().clearState();
            }
        }
    }
}
