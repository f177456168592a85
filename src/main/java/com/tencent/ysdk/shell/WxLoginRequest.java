/*
 * Sends the stored tokens, the registration channel and the check mode to /auth/wx_check_token,
 * and wraps the answer in a WxTokenResponse for the callback. The constructor fixes every query
 * field except visitorSwitch. visitorSwitch stays 0 unless setVisitorSwitch is called before the
 * URL is built. Success and failure both reach the same callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Checks a stored WeChat login with the backend. With checkOnly 1 the backend only checks the
 * access token; with 0 it also refreshes it with the refresh token. The answer is a
 * {@link WxTokenResponse}.
 */
public class WxLoginRequest extends BaseRequest {

    public int requestType;
    public String openId;
    public String accessToken;
    public String refreshToken;
    public String regChannel;
    public int checkOnly;
    public int visitorSwitch;
    public ResponseCallback callback;

    public WxLoginRequest(int requestType, String openId, String accessToken, String refreshToken, String regChannel,
                          int checkOnly, ResponseCallback callback) {
        super("/auth/wx_check_token");
        this.requestType = requestType;
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.regChannel = regChannel;
        this.checkOnly = checkOnly;
        this.callback = callback;
    }

    public void setVisitorSwitch(int visitorSwitch) {
        this.visitorSwitch = visitorSwitch;
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        WxTokenResponse response = new WxTokenResponse();
        response.setResult(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        WxTokenResponse response = new WxTokenResponse();
        response.setResult(statusCode, error);
        // No body is parsed on failure, so the request's own openId is copied in. This way the
        // callback still knows which account's check failed.
        response.openId = openId;
        callback.onResponse(response);
    }

    @Override
    public String buildUrl() {
        try {
            // Every string is URL-encoded and the ints are appended as they are. openId goes into
            // buildCommonParams rather than into its own parameter. For example, checkOnly 1,
            // requestType 2 and visitorSwitch 0 give &checkOnly=1&ticket=2&visitorSwitch=0 ahead
            // of the common params.
            return getBaseUrl() + "?atk=" + UrlEncoder.encode(accessToken) + "&rtk=" + UrlEncoder.encode(refreshToken)
                    + "&regChannel=" + UrlEncoder.encode(regChannel) + "&checkOnly=" + checkOnly + "&ticket=" + requestType
                    + "&visitorSwitch=" + visitorSwitch + buildCommonParams(ePlatform.WX, openId);
        } catch (Exception e) {
            // A failure while building the URL gives an empty string rather than an exception.
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }
}
