/*
 * Handles WX sign-in for the user module: it starts authorization through the WX open SDK or a
 * QR-code screen, turns the app's callback intents into a pending login record, exchanges codes or
 * re-checks stored tokens through RequestDispatcher, and tells the registered UserListener and the
 * event reporter the outcome. The public entry points only post messages: login goes to
 * loginHandler on looper 0, while local, launch, guest and user-info work go to dispatchHandler on
 * looper 1, which call the private async methods. lastLoginRecord caches the stored record, and
 * pendingLoginRecord carries handleIntent's result until loginWithLaunchRecord consumes it, so
 * handleIntent must run first or the launch login reports failure. Token replies pass through
 * LoginTokenCallback, which saves, runs the visitor anti-addiction check via AddictCheckCallback
 * and reports, while user-info replies pass through QueryInfoCallback. initModule must run before
 * any entry point because it creates wxApi and both handlers.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class WxUserModule extends ModuleBase implements UserModule {
    /**
     * Maps a request type (the ticket or action number used throughout this class) to the
     * login-type code and category used in reports; reportLoginResult and reportTokenResponse fall
     * back to code "0" with the Default category for any type not listed.
     */
    public static final Map loginConfigs = new HashMap();
    /**
     * Built in initModule on looper 1; it carries messages 2 (local or auto login, chosen by
     * arg1), 3 (launch login), 4 (user info) and 5 (guest login) to dispatchMessage.
     */
    public Handler dispatchHandler;

    static {
        // Keys 1 and 12 come from login(); 2, 3 and 5 are local-record logins, whose code "2"
        // reportLoginResult rewrites to "7" or "8"; 6, 7 and 8 come from launch and code logins;
        // 9, 10 and 11 from auto logins.
        loginConfigs.put(1, new LoginConfig("YSDK_User_Login_FirstLogin_WX", "1", LoginCategory.Click));
        loginConfigs.put(12, new LoginConfig("YSDK_User_Login_FirstScanLogin_WX", "1", LoginCategory.Default));
        loginConfigs.put(2, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2", LoginCategory.Default));
        loginConfigs.put(3, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2", LoginCategory.Default));
        loginConfigs.put(5, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2", LoginCategory.Default));
        loginConfigs.put(6, new LoginConfig("YSDK_User_Login_LauncherLogin_WX", "4", LoginCategory.Default));
        loginConfigs.put(7, new LoginConfig("YSDK_User_Login_LauncherLogin_WX", "4", LoginCategory.Default));
        loginConfigs.put(8, new LoginConfig("YSDK_User_Login_LauncherLogin_WX", "4", LoginCategory.Default));
        loginConfigs.put(9, new LoginConfig("YSDK_User_Login_TimerLogin_WX", "3", LoginCategory.Default));
        loginConfigs.put(10, new LoginConfig("YSDK_User_Login_TimerLogin_WX", "3", LoginCategory.Default));
        loginConfigs.put(11, new LoginConfig("YSDK_User_Login_TimerLogin_WX", "3", LoginCategory.Default));
    }

    /**
     * Epoch seconds of the last refresh sent by refreshWxToken; starting at 0 lets the first
     * refresh through.
     */
    public long lastRefreshTime;
    public IWXAPI wxApi;
    /**
     * In-memory copy of the stored record; getWxLoginRecord loads it lazily and rewrites its ret,
     * flag and msg on every call, and saveLoginRecord replaces it.
     */
    public WxLoginRecord lastLoginRecord;
    /**
     * Result of the latest handled callback intent; launchLoginAsync consumes and clears it, and
     * logout clears it.
     */
    public WxLoginRecord pendingLoginRecord;
    public Handler loginHandler;
    public UserListener userListener;
    /**
     * Set by handleLoginIntent; it makes code exchanges use request type 1 instead of 6 and keeps
     * a failed launch login typed 1 instead of 8.
     */
    public boolean wakeupFlag;

    public WxUserModule() {
        this.wxApi = null;
        this.lastLoginRecord = null;
        this.pendingLoginRecord = null;
        this.wakeupFlag = false;
        this.lastRefreshTime = 0L;
        this.name = "user_wx";
    }

    /**
     * Returns 2000 when the WX app is not installed and 0 otherwise, reading the install state
     * from wxApi.
     */
    private int checkWxEnv() {
        Logger.d("YSDK_USER_WX", "checkWXEnv");
        if (!this.wxApi.isWXAppInstalled()) {
            Logger.d("weixin not install");
            return 2000;
        }
        return 0;
    }

    /**
     * Classifies the cached record by expiry in epoch seconds: a refresh token within one day
     * (86400 s) of expiry gives ret 1, flag 3100; otherwise an access token within 30 minutes
     * (1800 s) gives ret 1, flag 102002; otherwise ret 0. Example: refresh expiry 1,000,000,
     * access expiry 900,000, now 899,000: 899,000 is not above 913,600 but is above 898,200, so
     * flag 102002, which callers answer with a token refresh. Any exception while loading or
     * reading yields a new record flagged 102002.
     */
    private WxLoginRecord getWxLoginRecord() {
        Logger.d("YSDK_USER_WX", "getWXUserLoginRet");
        try {
            if (this.lastLoginRecord == null) {
                this.lastLoginRecord = this.loadLastRecord();
            }

            long t = System.currentTimeMillis() / 1000L;
            if (t > this.lastLoginRecord.refreshTokenExpiration - 86400L) {
                // Both branches set the same ret and flag and differ only in msg, chosen by
                // whether a refresh token is stored.
                if (!StringUtils.isEmpty(this.lastLoginRecord.refreshToken)) {
                    Logger.d("YSDK_USER_WX",
                            "UserLoginRet flag：102003;wx refresh token expired！");
                    this.lastLoginRecord.ret = 1;
                    this.lastLoginRecord.flag = 3100;
                    this.lastLoginRecord.msg = "wx refresh token expired!";
                } else {
                    Logger.d("YSDK_USER_WX",
                            "UserLoginRet flag：3100;get login ret failed, on login recrod in db! ");
                    this.lastLoginRecord.ret = 1;
                    this.lastLoginRecord.flag = 3100;
                    this.lastLoginRecord.msg = "get login ret failed, on login recrod in db!";
                }
            } else if (t > this.lastLoginRecord.accessTokenExpiration - 1800L) {
                this.lastLoginRecord.ret = 1;
                this.lastLoginRecord.flag = 102002;
                this.lastLoginRecord.msg = "wx access token expired！";
            } else {
                this.lastLoginRecord.ret = 0;
                this.lastLoginRecord.flag = 0;
                this.lastLoginRecord.msg = "wx login succ！";
            }

            return this.lastLoginRecord;
        } catch (Exception e) {
            Logger.e("YSDK_USER_WX", "getWXUserLoginRet " + e.getMessage());
            WxLoginRecord loginRecord = new WxLoginRecord();
            loginRecord.ret = 1;
            loginRecord.flag = 102002;
            loginRecord.msg = "wx access token expired！";
            return loginRecord;
        }
    }

    /**
     * Consumes pendingLoginRecord. A record holding both tokens is checked as request type 7;
     * otherwise one holding a code is exchanged as type 1 after a login callback (wakeupFlag) or 6
     * otherwise; otherwise the game is told of the failure and it is reported. Only the presence
     * of tokens or a code picks the branch; the ret and flag set by handleIntent are not checked
     * first. Example: a cancelled login carries flag 2002 and, with no code, reaches the failure
     * branch typed 1.
     */
    private void launchLoginAsync() {
        Logger.d("YSDK_USER_WX", "launchLoginAsync");
        Logger.d("YSDK_LOGIN_WX", "wx launch login");
        int loginType = 1;
        WxLoginRecord loginRecord = this.pendingLoginRecord;

        if (loginRecord != null && !StringUtils.isEmpty(loginRecord.accessToken) && !StringUtils.isEmpty(loginRecord.refreshToken)) {
            String openId = loginRecord.open_id;
            String accessToken = loginRecord.accessToken;
            String refreshToken = loginRecord.refreshToken;
            String regChannel = loginRecord.getRegChannel();
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check token");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRecord = loginRecord;
            loginRequest.startTime = System.currentTimeMillis();
            loginRequest.requestType = 7;
            LoginTokenCallback loginTokenCallback = new LoginTokenCallback(loginRequest);
            WxLoginRequest wxLoginRequest = new WxLoginRequest(loginRequest.requestType, openId, accessToken, refreshToken, regChannel, 0, loginTokenCallback);
            RequestDispatcher.getInstance().enqueue(wxLoginRequest);
        } else if (loginRecord != null && !StringUtils.isEmpty(loginRecord.code)) {
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check first token");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.startTime = System.currentTimeMillis();
            int ticket = 6;
            if (this.wakeupFlag) {
                ticket = 1;
            }

            loginRequest.requestType = ticket;
            loginRequest.loginRecord = loginRecord;
            LoginTokenCallback loginTokenCallback = new LoginTokenCallback(loginRequest);
            WxCodeRequest wxCodeRequest = new WxCodeRequest("", loginRecord.code, loginRequest.requestType, loginTokenCallback);
            RequestDispatcher.getInstance().enqueue(wxCodeRequest);
        } else {
            // An existing record keeps the flag and msg set by handleIntent; only ret and platform
            // are forced here.
            if (loginRecord != null) {
                Logger.d("YSDK_USER_WX", "wx login failed");
                loginRecord.ret = 1;
                loginRecord.platform = ePlatform.PLATFORM_ID_WX;
            } else {
                Logger.d("YSDK_USER_WX", "wake up login failed, token is not good!");
                loginRecord = new WxLoginRecord();
                loginRecord.ret = 1;
                loginRecord.platform = ePlatform.PLATFORM_ID_WX;
                loginRecord.msg = "wake up login failed, token is not good!";
            }

            // Without a prior login callback the failure is typed 8, reported with code "4",
            // instead of 1 with code "1"; notifyGameLogin tags both as wakeup logins.
            if (!this.wakeupFlag) {
                loginType = 8;
            }

            this.notifyGameLogin(loginRecord, loginType);
            long startTime = System.currentTimeMillis();
            this.reportLoginResult(loginType, loginRecord, null, startTime, true);
        }
        // Cleared on every path so a later launch login cannot reuse this callback's result.
        this.pendingLoginRecord = null;
    }

    /**
     * Runs on loginHandler's looper. A missing WX app reports type 12 and opens the QR-code
     * screen; otherwise a SendAuth request goes out, and the app's reply comes back through
     * handleIntent and launchLoginAsync. Only a failed send notifies the game at once; after a
     * successful send the game hears nothing until that reply is handled.
     */
    private void loginAsync() {
        Logger.d("YSDK_USER_WX", "loginAsync");
        LoginStateManager.onLoginStart();
        //判断是否安装微信
        int checkResult = this.checkWxEnv();
        WxLoginRecord record = new WxLoginRecord();
        record.platform = ePlatform.PLATFORM_ID_WX;
        Logger.d("YSDK_USER_WX", "code :" + checkResult);
        if (checkResult == 2000) {
            Logger.d("YSDK_LOGIN_WX", "wx not install");
            //未安装微信进入微信二维码登录
            Logger.d("YSDK_USER_WX", "WX NotInstall Enter QRCode");
            record.flag = 2000;
            record.msg = "Weixin NOT Installed";
            long startTime = System.currentTimeMillis();
            // ret is not set on this path and the game is not notified, because the login
            // continues in the QR-code screen.
            reportLoginResult(12, record, null, startTime, true);
            launchQrCodeActivity();
        } else if (checkResult == 2001) {
            Logger.d("YSDK_LOGIN_WX", "wx not supportApi");
            record.ret = 1;
            record.flag = 2001;
            record.msg = "Weixin API NOT Support";
            //通知游戏登录失败
            notifyGameLogin(record, 1);
            long startTime = System.currentTimeMillis();
            //上报登录信息
            reportLoginResult(1, record, null, startTime, true);
            LoginReporter.report(-1, "1", ePlatform.WX);
        } else {
            //安装了微信并且api兼容
            SendAuth.Req req = new SendAuth.Req();

            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
            req.state = "none";
            // handleIntent ignores login replies whose wx_transaction differs from this value
            // (onReq callbacks excepted), so the two must change together.
            req.transaction = "YSDKAuthLogin";
            //调起微信登录
            Logger.d("YSDK_USER_WX", "wexin sendReq");
            boolean sendReqRet = this.wxApi.sendReq(req);
            Logger.d("YSDK_USER_WX", "lauchWXPlatForm wx SendReqRet: " + sendReqRet);
            Logger.d("YSDK_LOGIN_WX", "wx sendReq " + sendReqRet);
            if (!sendReqRet) {
                record.ret = 1;
                record.flag = 2004;
                record.msg = "Weixin login fail, sendReq false";
                notifyGameLogin(record, 1);
                long startTime = System.currentTimeMillis();
                reportLoginResult(1, record, null, startTime, true);

            }

            // Reported on both outcomes: 0 when sendReq returned true, -1 otherwise.
            LoginReporter.report(sendReqRet ? 0 : -1, "1", ePlatform.WX);

        }
    }

    private WxLoginRecord loadLastRecord() {
        Logger.d("YSDK_USER_WX", "read Last WXUserLoginRet Form DB");
        return WxLoginStore.loadRecord();
    }

    /**
     * Updates the in-memory cache and the store together; the cache holds this same object, so
     * later field changes on it show in memory.
     */
    private void saveLoginRecord(WxLoginRecord record) {
        Logger.d("YSDK_USER_WX", "save WXUserLoginRet To DB");
        this.lastLoginRecord = record;
        WxLoginStore.saveRecord(record);
    }

    /**
     * Wraps the record with two tokens, type 3 for access and type 4 for refresh, each with its
     * expiry. A flag of 102002 becomes 3102 for the game and starts a refresh of lastLoginRecord
     * rather than the argument, throttled by refreshWxToken, so getLoginRecord and any
     * notifyGameLogin on such a record can start a refresh.
     */
    private UserLoginRet toUserLoginRet(WxLoginRecord record) {
        Logger.d("YSDK_USER_WX", "WXUserLoginRet2UserLoginRet");
        UserLoginRet userLoginRet = new UserLoginRet(record);
        userLoginRet.platform = ePlatform.PLATFORM_ID_WX;
        // A null record returns the wrapper with only the platform set and no tokens.
        if (record == null) {
            return userLoginRet;
        } else {
            UserToken token = new UserToken();
            token.type = 3;
            token.value = record.accessToken;
            token.expiration = record.accessTokenExpiration;
            userLoginRet.token.add(token);

            token = new UserToken();
            token.type = 4;
            token.value = record.refreshToken;
            token.expiration = record.refreshTokenExpiration;
            userLoginRet.token.add(token);

            if (102002 == record.flag) {
                Logger.d("YSDK_USER_WX", "getWXUserLoginRet, access token expired, ysdk auto refresh");
                userLoginRet.flag = 3102;
                userLoginRet.msg = record.msg + "ysdk Login_CheckingToken now";
                this.refreshWxToken(3, this.lastLoginRecord);
            }

            return userLoginRet;
        }
    }

    /**
     * Opens the QR-code screen on the activity held by AppContextHolder and reports code "5" with
     * result 0 as soon as it is opened.
     */
    private void launchQrCodeActivity() {
        Logger.d("YSDK_USER_WX", "lauchQRCodeActivity ");
        Logger.d("YSDK_LOGIN_WX", "wx scanLogin");
        QRActivity.enterActivity(AppContextHolder.getInstance().getActivity());
        LoginReporter.report(0, "5", ePlatform.WX);
    }

    /**
     * Returns 0 only when a type 9 token check is enqueued for a record with ret 0. A record
     * flagged 102002 gets a type 10 refresh and still returns -1, so autoLoginAsync reports the
     * attempt as -1; any other record, null included, is notified and reported as a type 11
     * failure with flag 3100.
     */
    private int autoLoginWithLocalRecord(WxLoginRecord record) {
        if (record != null && record.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "local auto login");
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_AUTO_LOGIN");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.startTime = System.currentTimeMillis();
            loginRequest.requestType = 9;
            loginRequest.loginRecord = record;
            LoginTokenCallback loginTokenCallback = new LoginTokenCallback(loginRequest);
            WxLoginRequest wxLoginRequest = new WxLoginRequest(loginRequest.requestType, record.open_id, record.accessToken, record.refreshToken, record.getRegChannel(), 1, loginTokenCallback);
            RequestDispatcher.getInstance().enqueue(wxLoginRequest);
            return 0;
        } else {
            if (record != null && 102002 == record.flag) {
                this.refreshWxToken(10, record);
            } else {
                Logger.d("YSDK_LOGIN_WX", "local auto login fail");
                WxLoginRecord failRecord = new WxLoginRecord();
                failRecord.platform = ePlatform.PLATFORM_ID_WX;
                failRecord.ret = 1;
                failRecord.flag = 3100;
                failRecord.msg = "wx local token invalid";
                this.notifyGameLogin(failRecord, 11);
                long startTime = System.currentTimeMillis();
                this.reportLoginResult(11, failRecord, null, startTime, true);
            }
            return -1;
        }
    }

    /**
     * Turns a SendAuth reply into pendingLoginRecord: errCode 0 gives ret 0, while -5, -4 and -2
     * give flags 2001, 2003 and 2002, and any other code gives 2004, each with ret 1. The code and
     * openId are stored whatever the errCode, with null turned into an empty string. The returned
     * WakeupRet has ret 0 and flag 103002 in every case; the outcome is acted on only when
     * loginWithLaunchRecord runs launchLoginAsync.
     */
    private WakeupRet handleLoginIntent(int errCode, String errMsg, Bundle bundle) {
        Logger.d("YSDK_USER_WX", "handleLoginIntent errCode: " + errCode);
        // Set before parsing so the following launch login uses request type 1 for the code
        // exchange.
        this.wakeupFlag = true;
        String openId = bundle.getString("wx_openId");
        String code = bundle.getString("wx_code");
        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = ePlatform.PLATFORM_ID_WX;
        wakeupRet.open_id = openId == null ? "" : openId;
        wakeupRet.flag = 103002;
        WxLoginRecord loginRecord = new WxLoginRecord();
        loginRecord.open_id = openId == null ? "" : openId;
        loginRecord.code = code == null ? "" : code;
        switch (errCode) {
            case -5:
                loginRecord.ret = 1;
                loginRecord.flag = 2001;
                loginRecord.msg = "login api unsupport:;errCode: " + errCode + ";errMsg: " + errMsg;
                break;
            case -4:
                loginRecord.ret = 1;
                loginRecord.flag = 2003;
                loginRecord.msg = "user deny this login:;errCode: " + errCode + ";errMsg: " + errMsg;
                break;
            case -2:
                loginRecord.ret = 1;
                loginRecord.flag = 2002;
                loginRecord.msg = "user cancle this login:;errCode: " + errCode + ";errMsg: " + errMsg;
                break;
            case 0:
                loginRecord.ret = 0;
                loginRecord.flag = 0;
                loginRecord.msg = "wc code:" + code;
                break;
            default:
                loginRecord.ret = 1;
                loginRecord.flag = 2004;
                loginRecord.msg = "login failed:;errCode: " + errCode + ";errMsg: " + errMsg;
        }

        this.pendingLoginRecord = loginRecord;
        return wakeupRet;
    }

    /**
     * Runs on dispatchHandler's looper. Because it uses getWxLoginRecord, a record near
     * access-token expiry (ret 1, flag 102002) is refused here rather than refreshed. With ret 0
     * it requests user info with the stored access token and QueryInfoCallback routes the reply to
     * handleQueryUserInfo; otherwise it answers with flag 3100 and reports ticket 0.
     */
    private void queryUserInfoAsync(UserRelationListener listener) {
        Logger.d("YSDK_USER_WX", "queryUserInfoAsync");
        RelationQueryParams params = new RelationQueryParams();
        params.listener = listener;
        WxLoginRecord loginRecord = this.getWxLoginRecord();
        if (loginRecord.ret == 0) {
            params.openId = loginRecord.open_id;
            QueryInfoCallback callback = new QueryInfoCallback(params);
            WxUserInfoRequest request = new WxUserInfoRequest(loginRecord.open_id, loginRecord.accessToken, callback);
            RequestDispatcher.getInstance().enqueue(request);
        } else {
            Logger.d("YSDK_USER_WX", "get local wechat record failed");
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = 3100;
            relationRet.msg = "get local wechat record failed";
            relationRet.info_type = 1;
            relationRet.platform = ePlatform.PLATFORM_ID_WX;
            // A listener passed to queryUserInfo takes precedence; only without one does the
            // result go to the game's UserListener.
            if (listener != null) {
                Logger.d("notify relation to :" + listener.toString());
                listener.OnRelationNotify(relationRet);
            } else {
                this.notifyGameRelation(relationRet);
            }

            // Ticket 0 is also the success ticket in handleQueryUserInfo; the flag tells the two
            // apart.
            this.reportUserInfo(0, relationRet.flag, relationRet.msg, loginRecord.open_id, null, System.currentTimeMillis());
        }

    }

    /**
     * Types 9, 10 and 11, the auto logins, are not normal; handleTokenSuccess saves and reports
     * those before the anti-addiction check instead of after it.
     */
    private boolean isNormalLoginRequest(LoginRequest request) {
        int requestType = request.requestType;
        return requestType != 9 && requestType != 10 && requestType != 11;
    }

    /**
     * Re-checks the record's tokens as a login request of the given type: 3 from local login or
     * toUserLoginRet, 10 from auto login. Null records are ignored. Times are epoch seconds: with
     * lastRefreshTime 1,000, a call at 1,059 is dropped and one at 1,060 is sent. A dropped call
     * sends nothing and notifies no one.
     */
    private void refreshWxToken(int action, WxLoginRecord record) {
        Logger.d("YSDK_USER_WX", "refreshWXToken");
        if (record == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000L;
        // at most one refresh request per minute
        if (now - this.lastRefreshTime < 60L) {
            Logger.d("YSDK_USER_WX", "a refreshWXToken send less than one minute, this one is abandoned");
            return;
        }
        // Stamped before the request is enqueued, so even a refresh that later fails holds off the
        // next one for 60 seconds.
        this.lastRefreshTime = System.currentTimeMillis() / 1000L;
        LoginRequest request = new LoginRequest();
        request.startTime = System.currentTimeMillis();
        request.requestType = action;
        request.loginRecord = record;
        LoginTokenCallback callback = new LoginTokenCallback(request);
        WxLoginRequest loginRequest = new WxLoginRequest(request.requestType, record.open_id, record.accessToken, record.refreshToken, record.getRegChannel(), 0, callback);
        RequestDispatcher.getInstance().enqueue(loginRequest);
    }

    /**
     * Looks up the config for action, defaulting to code "0" and the Default category, fills extra
     * with the login fields and sends a success event when record.flag is 0 and a fail event
     * otherwise. Local-login code "2" becomes "7" when AppContextHolder reports auto login and "8"
     * otherwise, keeping the category. Example: action 5 with auto login on gives loginType "7"
     * and the Default category.
     */
    public void reportLoginResult(int action, WxLoginRecord record, Map extra, long startTime, boolean urgent) {
        LoginConfig params = loginConfigs.containsKey(action) ? (LoginConfig) loginConfigs.get(action) : null;
        if (params == null) {
            params = new LoginConfig("YSDK_User_Login_FirstLogin_WX", "0", LoginCategory.Default);
        }

        if ("2".equals(params.loginTypeCode)) {
            Logger.d("YSDK_USER_WX", "auto login");
            // A new config is built so that changing loginTypeCode does not alter the shared entry
            // in loginConfigs.
            params = new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2", params.category);
            params.loginTypeCode = AppContextHolder.getInstance().isAutoLogin() ? "7" : "8";
        }

        if (extra == null) {
            extra = new HashMap();
        }

        this.reportLoginEvent(action, record, params.loginTypeCode, extra);
        this.reportLoginOutcome(record, startTime, urgent, params.category, extra);
    }

    /**
     * Adds the ticket to extra and reports one user-info event with replyCode as its code; the
     * tickets used are 0 (success or no valid local record), 1 (served from cache), 2 (cache miss)
     * and 4 (server error or empty person).
     */
    private void reportUserInfo(int ticket, int replyCode, String displayMsg, String openId, Map extra, long startTime) {
        if (extra == null) {
            extra = new HashMap();
        }

        extra.put("ticket", "" + ticket);
        ReportEventManager.reportEvent("YSDK_User_UserInfo_WX", replyCode, displayMsg, ePlatform.PLATFORM_ID_WX, openId, extra, startTime, true);
    }

    /**
     * Builds the relation result: ret 0 with a person succeeds, and ret 0 without one gives flag
     * 3201. A failure whose error code is outside 100000, 100101, 100102 and -65 gives flag
     * 100105, while those four codes fall back to the cached PersonInfo for the queried openId,
     * which counts only with a non-empty openId. Delivery uses the same listener-first rule as
     * queryUserInfoAsync.
     */
    private void handleQueryUserInfo(WxQueryInfoResponse response, RelationQueryParams query) {
        Logger.d("YSDK_USER_WX", response.toString());
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.info_type = 1;
        relationRet.platform = ePlatform.PLATFORM_ID_WX;
        if (response.ret == 0) {
            PersonInfo person = response.person;
            if (person == null) {
                relationRet.ret = 1;
                relationRet.flag = 3201;
                relationRet.msg = response.toString();
                this.reportUserInfo(4, relationRet.flag, relationRet.msg, query.openId, null, System.currentTimeMillis());
            } else {
                relationRet.ret = 0;
                relationRet.flag = 0;
                relationRet.msg = "wx query user info succ!";
                relationRet.persons.add(person);
                this.reportUserInfo(0, relationRet.flag, relationRet.msg, query.openId, null, System.currentTimeMillis());
            }
        } else if (100000 != response.errorCode && 100101 != response.errorCode && 100102 != response.errorCode && -65 != response.errorCode) {
            relationRet.ret = 1;
            relationRet.flag = 100105;
            relationRet.msg = response.toString();
            this.reportUserInfo(4, relationRet.flag, relationRet.msg, query.openId, null, System.currentTimeMillis());
        } else {
            // network-type failures fall back to the locally cached user info
            PersonInfo cachedInfo = WxLoginStore.getPersonInfo(query.openId);
            if (cachedInfo != null && !StringUtils.isEmpty(cachedInfo.openId)) {
                relationRet.ret = 0;
                relationRet.flag = 0;
                relationRet.msg = "wx query user info succ from local cache!";
                relationRet.persons.add(cachedInfo);
                this.reportUserInfo(1, relationRet.flag, relationRet.msg, query.openId, null, System.currentTimeMillis());
            } else {
                relationRet.ret = 1;
                relationRet.flag = 100105;
                relationRet.msg = "wx query user info from local cache failed!" + response.toString();
                this.reportUserInfo(2, relationRet.flag, relationRet.msg, query.openId, null, System.currentTimeMillis());
            }
        }

        if (query.listener != null) {
            Logger.d("notify relation to :" + query.listener.toString());
            query.listener.OnRelationNotify(relationRet);
        } else {
            this.notifyGameRelation(relationRet);
        }

    }

    /**
     * Delivers to the game's UserListener; a null result becomes ret 1 with flag -1, and with no
     * listener set the result is only logged.
     */
    private void notifyGameRelation(UserRelationRet relationRet) {
        if (relationRet == null) {
            relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = -1;
            relationRet.msg = "notify game relation ret is null";
        }

        Logger.d("YSDK_USER_WX", "notifyGameRelation:" + relationRet.toString());
        if (this.userListener != null) {
            this.userListener.OnRelationNotify(relationRet);
            Logger.d("YSDK_USER_WX", "mWXUserListener.OnRelationNotify");
        } else {
            Logger.w("YSDK_USER_WX", "mWXUserListener not set");
        }

    }

    /**
     * Handles an onReq callback, where the WX app sent a request to this app. The WakeupRet
     * carries errCode as its flag, the media tag, messageExt, country and lang when non-empty, and
     * every bundle pair in ext_info. It also replaces pendingLoginRecord with a record on which
     * this method sets only openId, ret, flag and msg, with no tokens or code.
     */
    private WakeupRet handleOnReqIntent(int errCode, String errMsg, Bundle bundle) {
        Logger.d("YSDK_USER_WX", "handleOnReqIntent errCode: " + errCode);
        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = ePlatform.PLATFORM_ID_WX;
        wakeupRet.flag = errCode;
        String openId = bundle.getString("wx_openId");
        wakeupRet.open_id = openId == null ? "" : openId;
        WxLoginRecord loginRecord = new WxLoginRecord();
        loginRecord.open_id = openId == null ? "" : openId;
        if (errCode == 0) {
            Logger.d("YSDK_USER_WX", "wc onQrcode,code:" + errCode);
            loginRecord.ret = 0;
            loginRecord.flag = 0;
            loginRecord.msg = "wc onQrcode,code:" + errMsg;
        } else {
            loginRecord.ret = 1;
            loginRecord.flag = 2004;
            loginRecord.msg = "wc onQrcode error, errCode: " + errCode + ";errMsg: " + errMsg;
            Logger.d("YSDK_USER_WX", loginRecord.msg);
        }

        String mediaTagName = bundle.getString("wx_mediaTagName");
        if (!StringUtils.isEmpty(mediaTagName)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName : " + mediaTagName);
            wakeupRet.media_tag_name = mediaTagName;
        } else {
            Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName null or empty");
        }

        String value = bundle.getString("messageExt");
        if (!StringUtils.isEmpty(value)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback messageExt : " + value);
            wakeupRet.message_ext = value;
        }

        value = bundle.getString("country");
        if (!StringUtils.isEmpty(value)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback country : " + value);
            wakeupRet.country = value;
        }

        value = bundle.getString("lang");
        if (!StringUtils.isEmpty(value)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback lang : " + value);
            wakeupRet.lang = value;
        }

        wakeupRet.ext_info = BundleExtractor.toKVPairs(bundle);
        this.pendingLoginRecord = loginRecord;
        return wakeupRet;
    }

    /**
     * Runs on dispatchHandler for loginWithLocalRecord(false). A stored record with ret 0 is
     * checked as type 2; one flagged 102002 is refreshed as type 3; anything else is notified and
     * reported as a type 5 failure with flag 3100. result stays -1 on the refresh path, so the
     * closing report counts it as -1, tagged "7" or "8" by the auto-login setting.
     */
    public void localLoginAsync() {
        Logger.d("YSDK_USER_WX", "localLoginAsync");
        int result = -1;
        WxLoginRecord loginRecord = this.getWxLoginRecord();
        if (loginRecord != null && loginRecord.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "wx local login async");
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");
            result = 0;
            LoginRequest request = new LoginRequest();
            request.startTime = System.currentTimeMillis();
            request.requestType = 2;
            request.loginRecord = loginRecord;
            LoginTokenCallback callback = new LoginTokenCallback(request);
            WxLoginRequest wxLoginRequest = new WxLoginRequest(request.requestType, loginRecord.open_id, loginRecord.accessToken, loginRecord.refreshToken, loginRecord.getRegChannel(), 1, callback);
            RequestDispatcher.getInstance().enqueue(wxLoginRequest);
        } else if (loginRecord != null && 102002 == loginRecord.flag) {
            this.refreshWxToken(3, loginRecord);
        } else {
            Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
            WxLoginRecord failRecord = new WxLoginRecord();
            failRecord.platform = ePlatform.PLATFORM_ID_WX;
            failRecord.ret = 1;
            failRecord.flag = 3100;
            failRecord.msg = "wx local token invalid";
            this.notifyGameLogin(failRecord, 5);
            long startTime = System.currentTimeMillis();
            this.reportLoginResult(5, failRecord, null, startTime, true);
        }

        LoginReporter.report(result, AppContextHolder.getInstance().isAutoLogin() ? "7" : "8", ePlatform.WX);
    }

    /**
     * Entry from loginWithUserLoginRet. A record without a code (TextUtils treats null as empty)
     * goes to autoLoginWithLocalRecord and is checked only if its ret is already 0; with a code it
     * is exchanged as type 1 after a login callback or 6 otherwise, as in launchLoginAsync.
     */
    private void checkWxLoginCode(WxLoginRecord loginRecord) {
        if (TextUtils.isEmpty(loginRecord.code)) {
            autoLoginWithLocalRecord(loginRecord);
            return;
        }
        LoginRequest request = new LoginRequest();
        request.startTime = System.currentTimeMillis();
        request.requestType = wakeupFlag ? 1 : 6;
        request.loginRecord = loginRecord;
        LoginTokenCallback callback = new LoginTokenCallback(request);
        WxCodeRequest wxCodeRequest = new WxCodeRequest("", loginRecord.code, request.requestType, callback);
        RequestDispatcher.getInstance().enqueue(wxCodeRequest);
    }

    /**
     * Reached through message 5, which AddictCheckCallback.onRequestLogin posts. Re-sends
     * the token check as type 2 with visitorLogin set, so a later unhandled failure resets the
     * visitor. A null record is dropped.
     */
    private void loginAsGuest(WxLoginRecord record, int guestSwitch) {
        if (record != null) {
            // Logs whether the QId is empty, not the QId itself.
            Logger.d("YSDK_LOGIN_GUEST",
                    "wx guest login visitorSwitch " +
                            guestSwitch +
                            " , qId " +
                            TextUtils.isEmpty(AccountInfoProvider.getQId()));
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.startTime = System.currentTimeMillis();
            loginRequest.requestType = 2;
            loginRequest.loginRecord = record;
            loginRequest.visitorLogin = true;

            LoginTokenCallback callback = new LoginTokenCallback(loginRequest);
            WxLoginRequest request = new WxLoginRequest(loginRequest.requestType,
                    record.open_id,
                    record.accessToken,
                    record.refreshToken,
                    record.getRegChannel(),
                    1,
                    callback);
            // The visitor switch from the anti-addiction callback travels on the request;
            // otherwise this check matches localLoginAsync's type 2 request.
            request.setVisitorSwitch(guestSwitch);
            RequestDispatcher.getInstance().enqueue(request);
        }
    }

    /**
     * Runs on dispatchHandler for loginWithLocalRecord(true); reports code "3" with 0 only when a
     * type 9 check was enqueued.
     */
    public void autoLoginAsync() {
        Logger.d("YSDK_USER_WX", "autoLoginAsync");
        WxLoginRecord loginRecord = this.getWxLoginRecord();
        int ret = autoLoginWithLocalRecord(loginRecord);
        LoginReporter.report(ret, "3", ePlatform.WX);

    }

    /**
     * Tags the record's login type from the request type: 0 for wakeup types 1, 6, 7, 8; 1 for
     * local types 2, 3, 5; 2 for auto types 9, 10, 11; other types such as 12 keep whatever was
     * set. A null record becomes ret 1, flag 2004. Conversion through toUserLoginRet, which may
     * start a token refresh, happens only when a listener is set; otherwise the result is just
     * logged.
     */
    public void notifyGameLogin(WxLoginRecord loginRecord, int loginType) {
        if (loginRecord == null) {
            loginRecord = new WxLoginRecord();
            loginRecord.ret = 1;
            loginRecord.flag = 2004;
            loginRecord.msg = "notify game login ret is null";
        }

        if (this.isWakeupLoginType(loginType)) {
            loginRecord.setLoginType(0);
        } else if (this.isLocalLoginType(loginType)) {
            loginRecord.setLoginType(1);
        } else if (this.isAutoLoginType(loginType)) {
            loginRecord.setLoginType(2);
        }

        Logger.d("YSDK_USER_WX", "notifyGameLogin:" + loginRecord.toString());
        if (this.userListener != null) {
            Logger.d("YSDK_LOGIN_WX", "notify login ret " + loginRecord.ret + " , flag " + loginRecord.flag);
            UserLoginRet userLoginRet = this.toUserLoginRet(loginRecord);
            this.userListener.OnLoginNotify(userLoginRet);
            Logger.d("YSDK_USER_WX", "mWXUserListener.OnLoginNotify");
        } else {
            Logger.w("YSDK_USER_WX", "mWXUserListener not set");
        }

    }

    /**
     * Fills extra with the report fields; an exception, for example from a null record, is logged
     * and leaves in place only the keys put so far.
     */
    public void reportLoginEvent(int ticket, WxLoginRecord record, String loginType, Map extra) {
        try {
            extra.put("ticket", "" + ticket);
            extra.put("isFirst", String.valueOf(record.getUserType()));
            extra.put("channel", AppContextHolder.getInstance().getChannel());
            extra.put("regChannel", record.getRegChannel());
            extra.put("offerid", AppContextHolder.getInstance().getOfferId());
            extra.put("loginPlatform", "wx");
            extra.put("loginType", loginType);
            extra.put("loginErrorCode", String.valueOf(record.flag));
            extra.put("loginResponseErrorCode", String.valueOf(record.errorCode));
            extra.put("loginIsVisitor", VisitorManager.getInstance().isVisitor() ? "1" : "0");
            Logger.d("loginIsVisitor" + (VisitorManager.getInstance().isVisitor() ? "1" : "0"));
        } catch (Exception e) {
            Logger.e("YSDK_USER_WX", e);
        }

    }

    /**
     * Flag 0 means success whatever ret holds; any other flag, such as 2000 on the QR-code path,
     * is reported as a failure.
     */
    public void reportLoginOutcome(WxLoginRecord loginRecord, long startTime, boolean flush, LoginCategory category, Map extras) {
        int flag = loginRecord.flag;
        String msg = loginRecord.msg;
        String openId = loginRecord.open_id;
        if (flag == 0) {
            ReportEventManager.reportSuccessEvent(flag, msg, ePlatform.PLATFORM_ID_WX, openId, extras, startTime, flush, category, "");
        } else {
            ReportEventManager.reportFailEvent(flag, msg, ePlatform.PLATFORM_ID_WX, openId, extras, startTime, flush, category, "");
        }

    }

    /**
     * Returns null for a missing intent or extras, for intents without wx_callback, and for login
     * replies whose wx_transaction is not "YSDKAuthLogin"; onReq callbacks skip the transaction
     * check. A copy failure is printed and parsing goes on with whatever was copied. Bundle.getInt
     * gives 0 when wx_errCode is absent, which handleLoginIntent treats as success.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "WX handleIntent");
        Bundle bundle = new Bundle();

        try {
            if (intent == null || intent.getExtras() == null) {
                Logger.w("YSDK_USER_WX", "WX handleIntent Bundle EMPTY");
                Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
                return null;
            }

            bundle.putAll(intent.getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bundle.containsKey("wx_callback")) {
            String callbackFlag = bundle.getString("wx_callback");
            String transaction = bundle.getString("wx_transaction");
            int errCode = bundle.getInt("wx_errCode");
            String errStr = bundle.getString("wx_errStr");
            Logger.d("YSDK_USER_WX", "handleWXCallback flag: " + errCode);
            Logger.d("YSDK_USER_WX", "handleWXCallback wxCallbackFlag: " + callbackFlag);
            Logger.d("YSDK_USER_WX", "handleWXCallback transaction: " + transaction);
            if ("onReq".equals(callbackFlag)) {
                WakeupRet onReqRet = this.handleOnReqIntent(errCode, errStr, bundle);
                Logger.d("YSDK_LOGIN_WX", "wx handleIntent " + onReqRet.ret);
                return onReqRet;
            } else if (!"YSDKAuthLogin".equals(transaction)) {
                return null;
            } else {
                return this.handleLoginIntent(errCode, errStr, bundle);
            }
        } else {
            return null;
        }
    }

    /**
     * Clears the stored records and both in-memory records; lastRefreshTime and wakeupFlag keep
     * their values.
     */
    @Override
    public void logout() {
        Logger.d("YSDK_USER_WX", "logout");
        int userNum = WxLoginStore.clearLoginRecord();
        this.lastLoginRecord = null;
        this.pendingLoginRecord = null;
        Logger.d("logoutAsync userNum:" + userNum);
    }

    /**
     * Delegates cleanup to WxSessionCleaner; wxApi and both handlers stay set.
     */
    @Override
    public void releaseModule() {
        WxSessionCleaner.clear();
    }

    /**
     * Called on looper 1 by DispatchHandler. Message 2 picks auto login when arg1 is positive; 3
     * runs the launch login; 5 runs a guest login only when obj is a WxLoginRecord; 4 queries user
     * info with obj as the listener, or with null so the result goes to the game listener. Message
     * 1 belongs to LoginHandler, and other codes are ignored.
     */
    public void dispatchMessage(Message message) {
        switch (message.what) {
            case 2:
                if (message.arg1 > 0) {
                    Logger.w("YSDK_USER_WX", "localLoginAsync is auto!!!");
                    this.autoLoginAsync();
                } else {
                    Logger.w("YSDK_USER_WX", "localLoginAsync is not auto!!!");
                    this.localLoginAsync();
                }
                break;
            case 3:
                this.launchLoginAsync();
                break;
            case 5:
                Logger.d("YSDK_LOGIN_GUEST", "wx guest login");
                Object guestObj = message.obj;
                if (guestObj instanceof WxLoginRecord) {
                    final WxLoginRecord loginRecord = (WxLoginRecord) guestObj;
                    loginAsGuest(loginRecord, message.arg1);
                }
                break;
            case 4:
                Object listenerObj = message.obj;
                UserRelationListener listener = null;
                if (listenerObj instanceof UserRelationListener) {
                    listener = (UserRelationListener) listenerObj;
                } else {
                    Logger.w("YSDK_USER_WX", "queryUserInfoAsync listener is null");
                }

                this.queryUserInfoAsync(listener);
        }

    }

    @Override
    public Object getWxApi() {
        return this.wxApi;
    }

    /**
     * Returns the WX record type, so records made here pass loginWithUserLoginRet's instanceof
     * check.
     */
    @Override
    public UserLoginRet newLoginRet() {
        return new WxLoginRecord();
    }

    @Override
    public Object getPlatformId() {
        return ePlatform.PLATFORM_ID_WX;
    }

    /**
     * Creates and registers wxApi only when an app id is set, builds both handlers, and loads and
     * classifies the stored record into lastLoginRecord.
     */
    @Override
    public void initModule() {
        Logger.d("YSDK_USER_WX", "WXUserModule init start");
        String appId = AppContextHolder.getInstance().getAppId();
        if (!StringUtils.isEmpty(appId)) {
            this.wxApi = WXAPIFactory.createWXAPI(AppContextHolder.getInstance().getContext(), appId);
            this.wxApi.registerApp(appId);
        } else {
            Logger.e("appid may be null");
        }

        Logger.d("YSDK_USER_WX", "WeixinSDKVersionName: " + "android 5.1.6");
        Logger.d("YSDK_USER_WX", "WeixinSDKVersionCode: " + "620824064");
        Logger.d("YSDK_USER_WX", "WeixinClient: " + AppContextHolder.getInstance().getPlatformClient(ePlatform.WX));
        // Logins from login run on looper 0 and everything else on looper 1. queryUserInfo
        // and the login entry points post to these handlers, so initModule must run first.
        Looper looper = AppContextHolder.getInstance().getLooper(0);
        this.loginHandler = new LoginHandler(looper);
        Looper postLooper = AppContextHolder.getInstance().getLooper(1);
        this.dispatchHandler = new DispatchHandler(postLooper);
        this.lastLoginRecord = this.getWxLoginRecord();
        Logger.d("YSDK_USER_WX", "WXUserModule init start");
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");
        this.userListener = listener;
    }

    /**
     * Posts message 4 so the query runs on looper 1; a null listener sends the result to the
     * game's UserListener.
     */
    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d("YSDK_USER_WX", "WX OK-queryUserInfo");
        Message message = this.dispatchHandler.obtainMessage(4);
        message.obj = listener;
        this.dispatchHandler.sendMessage(message);
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d("YSDK_USER_WX", "WX OK-getLoginRecord");
        WxLoginRecord loginRecord = this.getWxLoginRecord();
        return this.toUserLoginRet(loginRecord);
    }

    /**
     * Any other UserLoginRet type is answered at once with ret -1 and flag 8002 through the game
     * listener, with no report sent.
     */
    @Override
    public void loginWithUserLoginRet(UserLoginRet ret) {
        if (!(ret instanceof WxLoginRecord)) {
            Logger.e("YSDK_CG_LOGIN", "userLoginRet type error");
            WxLoginRecord loginError = new WxLoginRecord();
            loginError.ret = -1;
            loginError.flag = 8002;
            userListener.OnLoginNotify(loginError);
        }else {
            checkWxLoginCode((WxLoginRecord) ret);
        }
    }

    @Override
    public void onLoginNotSupported() {
        Logger.d("YSDK_DOCTOR", "WX not support this kind of login");
    }

    /**
     * Message 1 goes to loginHandler, so loginAsync runs on looper 0.
     */
    @Override
    public void login() {
        Logger.d("YSDK_DOCTOR", "WX OK-login");
        Message message = new Message();
        message.what = 1;
        this.loginHandler.sendMessage(message);
    }

    /**
     * arg1 of 1 selects autoLoginAsync and 0 selects localLoginAsync in dispatchMessage.
     */
    @Override
    public void loginWithLocalRecord(boolean auto) {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
        int autoFlag = 0;
        if (auto) {
            autoFlag = 1;
        }

        Message message = new Message();
        message.what = 2;
        message.arg1 = autoFlag;
        this.dispatchHandler.sendMessage(message);
    }

    /**
     * Acts on pendingLoginRecord from the latest handleIntent; without one, launchLoginAsync
     * reports a failure.
     */
    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
        Message message = new Message();
        message.what = 3;
        this.dispatchHandler.sendMessage(message);
    }

    /**
     * The three type checks share no value, so notifyGameLogin's order among them does not change
     * the result.
     */
    public boolean isWakeupLoginType(int loginType) {
        return loginType == 1 ||
                loginType == 6 ||
                loginType == 7 ||
                loginType == 8;
    }

    public boolean isLocalLoginType(int loginType) {
        return loginType == 5 ||
                loginType == 2 ||
                loginType == 3;
    }

    public boolean isAutoLoginType(int loginType) {
        return loginType == 11 ||
                loginType == 9 ||
                loginType == 10;
    }

    /**
     * Returns false for every request, leaving activity results to other handlers.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Carries the queried openId and optional listener from queryUserInfoAsync to
     * handleQueryUserInfo; openId stays empty unless the local record had ret 0.
     */
    public static class RelationQueryParams {
        public String openId = "";
        public UserRelationListener listener = null;
    }

    /**
     * Finishes one LoginRequest after checkVisitorLogin chose to answer asynchronously: a visitor
     * login or an instruction saves, notifies and reports; the two real-name cases fail with 3101
     * or 3103 without saving; onRequestLogin retries as a guest through message 5.
     */
    public class AddictCheckCallback implements AntiAddictCallback {
        public LoginRequest loginRequest;

        public AddictCheckCallback(LoginRequest request) {
            loginRequest = request;
        }

        @Override
        public void onVisitorLogin() {
            // Overrides whatever the token response left, marking the login as successful.
            WxLoginRecord loginRecord = loginRequest.loginRecord;
            loginRecord.ret = 0;
            loginRecord.flag = 0;
            loginRecord.msg = "visitor login";
            saveLoginRecord(loginRecord);
            notifyGameLogin(loginRecord, loginRequest.requestType);
            reportLoginResult(loginRequest.requestType, loginRecord, null, loginRequest.startTime, true);
        }

        @Override
        public void onRequestLogin(int visitorSwitch) {
            // Posted rather than called so the guest login runs on looper 1 like the other
            // dispatch work.
            Message loginMessage = new Message();
            loginMessage.what = 5;
            loginMessage.arg1 = visitorSwitch;
            loginMessage.obj = loginRequest.loginRecord;
            dispatchHandler.sendMessage(loginMessage);
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet ret) {
            // Saved before hasAddictInstructions is set; lastLoginRecord holds the same object, so
            // the in-memory copy still carries the flag.
            saveLoginRecord(loginRequest.loginRecord);
            WxLoginRecord loginRecord = loginRequest.loginRecord;
            loginRecord.hasAddictInstructions = true;
            notifyGameLogin(loginRecord, loginRequest.requestType);
            reportLoginResult(loginRequest.requestType, loginRecord, null, loginRequest.startTime, true);
        }

        @Override
        public void onRealNameCheckFailed() {
            WxLoginRecord loginRecord = loginRequest.loginRecord;
            loginRecord.ret = 1;
            loginRecord.flag = 3101;
            loginRecord.msg = "user not register realname";
            notifyGameLogin(loginRecord, loginRequest.requestType);
            reportLoginResult(loginRequest.requestType, loginRecord, null, loginRequest.startTime, true);
        }

        @Override
        public void onRegisterRealName() {
            WxLoginRecord loginRecord = loginRequest.loginRecord;
            loginRecord.ret = 1;
            loginRecord.flag = 3103;
            loginRecord.msg = "user need register realname";
            notifyGameLogin(loginRecord, loginRequest.requestType);
            reportLoginResult(loginRequest.requestType, loginRecord, null, loginRequest.startTime, true);
        }
    }

    /**
     * Completes one token check or code exchange for its LoginRequest: every response is reported
     * first, then success goes to handleTokenSuccess and failure to handleTokenCheckError.
     */
    public class LoginTokenCallback implements ResponseCallback {
        public LoginRequest request;

        public LoginTokenCallback(LoginRequest request) {
            this.request = request;
        }

        /**
         * Reports the raw response with the request record and the seconds left on each token; for
         * example access expiry 900,000 at now 899,000 gives "1000", and an expired token gives a
         * negative number. Errors are logged so reporting does not stop onTokenResult.
         */
        private void reportTokenResponse(WxTokenResponse response) {
            try {
                HashMap params = new HashMap();
                params.put("wx_login_request", request.loginRecord.toString());
                params.put("wx_login_response_errcode", String.valueOf(response.errorCode));
                params.put("loginType", String.valueOf(request.loginRecord.getLoginType()));
                long now = System.currentTimeMillis() / 1000L;
                params.put("wx_login_atk_expire_second",
                        String.valueOf(request.loginRecord.accessTokenExpiration - now));
                params.put("wx_login_rtk_expire_second",
                        String.valueOf(request.loginRecord.refreshTokenExpiration - now));
                LoginConfig loginConfig = loginConfigs.containsKey(request.requestType)
                        ? (LoginConfig) loginConfigs.get(request.requestType)
                        : null;
                if (loginConfig == null) {
                    loginConfig = new LoginConfig(
                            "YSDK_User_Login_FirstLogin_WX",
                            "0",
                            LoginCategory.Default);
                }
                ReportEventManager.reportEvent("YSDK_Wx_Login_Response",
                        response.errorCode,
                        response.msg,
                        ePlatform.PLATFORM_ID_WX,
                        response.openId,
                        params,
                        request.startTime,
                        true,
                        loginConfig.category,
                        "");
            } catch (Exception e) {
                Logger.e("YSDK_USER_WX", e);
            }
        }

        @Override
        public void onResponse(Object obj) {
            WxTokenResponse res = (WxTokenResponse) obj;
            onTokenResult(res);
        }

        /**
         * updateTokens runs first so the save, the report and the visitor check all see the new
         * tokens. When checkVisitorLogin returns true, AddictCheckCallback finishes the login and
         * this method stops, so for normal requests nothing is saved, reported or notified here.
         */
        private void handleTokenSuccess(WxTokenResponse tokenRes) {
            // Update login record
            request.loginRecord.updateTokens(tokenRes);
            if (!isNormalLoginRequest(request)) {
                // Caching login record
                saveLoginRecord(request.loginRecord);
                // notify YSDK logger
                reportLoginResult(request.requestType, request.loginRecord, null, request.startTime, true);
            }

            boolean bNeedWaitAsyncAntiAddiction = VisitorManager.getInstance()
                    .checkVisitorLogin(tokenRes.userId, tokenRes.userToken, new AddictCheckCallback(request), request.visitorLogin);
            if (bNeedWaitAsyncAntiAddiction)
                return;

            // Auto-logins were saved and reported above.
            if (isNormalLoginRequest(request)) {
                // Caching login record
                saveLoginRecord(request.loginRecord);
                // notify YSDK logger
                reportLoginResult(request.requestType, request.loginRecord, null, request.startTime, true);
            }
            // notify game
            notifyGameLogin(request.loginRecord, request.requestType);
        }

        /**
         * For auto-login types 9 and 10, the four error codes handleQueryUserInfo falls back on
         * cancel the "YSDKAutoLogin" task and return true without notifying or reporting. Every
         * other failure, type 11 and code exchanges included, is reported and notified as flag
         * 100105 with the server's errorCode and msg, and returns false.
         */
        private boolean handleTokenCheckError(WxTokenResponse response) {
            boolean handled = false;
            int requestType = this.request.requestType;
            if (9 == requestType || 10 == requestType) {
                int errorCode = response.errorCode;
                if (100000 == errorCode || 100101 == errorCode || 100102 == errorCode || -65 == errorCode) {
                    handled = true;
                    LoginTask task = LoginTaskRegistry.getInstance().getTask("YSDKAutoLogin");
                    if (task != null) {
                        task.cancel();
                    }

                    return handled;
                }
            }

            WxLoginRecord record = new WxLoginRecord();
            record.ret = 1;
            record.flag = 100105;
            record.errorCode = response.errorCode;
            record.msg = response.msg;
            record.open_id = response.openId;
            reportLoginResult(this.request.requestType, record, null, this.request.startTime, true);
            notifyGameLogin(record, this.request.requestType);
            return handled;
        }

        /**
         * A false return from handleTokenCheckError resets the visitor only for guest requests,
         * which only loginAsGuest marks.
         */
        public void onTokenResult(WxTokenResponse response) {
            Logger.d("YSDK_USER_WX", "loginType:" + this.request.requestType);
            Logger.d("YSDK_USER_WX", response.toString());
            this.reportTokenResponse(response);
            Logger.d("YSDK_LOGIN_WX", "wx check token " + response.ret + " , flag " + response.errorCode);
            if (response.ret == 0) {
                this.handleTokenSuccess(response);
            } else if (!this.handleTokenCheckError(response)) {
                if (this.request.visitorLogin) {
                    VisitorManager.getInstance().resetVisitor();
                }
            }

        }
    }

    /**
     * Handles only message 1, posted by login(), on looper 0.
     */
    public class LoginHandler extends Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                Logger.d("YSDK_USER_WX", "loginAsync");
                loginAsync();
            }

        }
    }

    /**
     * Forwards every message to dispatchMessage on looper 1.
     */
    public class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            WxUserModule.this.dispatchMessage(message);
        }
    }

    /**
     * Binds one user-info request to its query so handleQueryUserInfo gets the openId and
     * listener.
     */
    public class QueryInfoCallback implements ResponseCallback {
        public RelationQueryParams query;

        public QueryInfoCallback(RelationQueryParams query) {
            this.query = query;
        }

        public void onUserInfoResult(WxQueryInfoResponse response) {
            handleQueryUserInfo(response, this.query);
        }

        @Override
        public void onResponse(Object obj) {
            WxQueryInfoResponse response = (WxQueryInfoResponse) obj;
            this.onUserInfoResult(response);
        }
    }

    /**
     * Stores only loginTypeCode, written to reports as loginType and swapped for local logins by
     * reportLoginResult, and category, which selects the report category.
     */
    public static class LoginConfig {
        public String loginTypeCode;
        public LoginCategory category;

        public LoginConfig(String eventCode, String loginType, LoginCategory category) {
            this.loginTypeCode = loginType;
            this.category = category;
        }
    }

    /**
     * Per-request state shared by the callbacks: startTime is passed to each report, requestType
     * drives config lookup and notify tagging, and visitorLogin marks guest retries. Each creator
     * in this class replaces the default loginRecord.
     */
    public class LoginRequest {
        public long startTime;
        public WxLoginRecord loginRecord = new WxLoginRecord();
        public int requestType = 0;
        public boolean visitorLogin = false;
    }
}
