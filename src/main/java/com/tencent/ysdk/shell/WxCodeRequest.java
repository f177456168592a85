/*
 * Builds the query URL for trading a login reply's code at /auth/wx_first_login and turns whatever
 * comes back into a WxTokenResponse for the callback. Success and failure both produce a
 * WxTokenResponse, so the callback always receives one type. The fields are set once in the
 * constructor and only read afterwards.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Trades the code of a WeChat login reply for the account and its tokens; the answer is a
 * {@link WxTokenResponse}. An empty app id stands for the app's own.
 */
public class WxCodeRequest extends BaseRequest {

    public String appId;
    public String code;
    public int requestType;
    public ResponseCallback callback;

    public WxCodeRequest(String appId, String code, int requestType, ResponseCallback callback) {
        super("/auth/wx_first_login");
        this.appId = appId;
        this.code = code;
        this.requestType = requestType;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        WxTokenResponse response = new WxTokenResponse();
        response.setResult(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        // The HTTP status and error text go to the failure overload of setResult, which in
        // WxTokenResponse also copies the status into errorCode.
        WxTokenResponse response = new WxTokenResponse();
        response.setResult(statusCode, error);
        callback.onResponse(response);
    }

    @Override
    public String buildUrl() {
        try {
            // The wxappid parameter is omitted entirely when appId is empty; for example, code abc
            // and requestType 1 give ?code=abc&ticket=1 followed by the common params. The strings
            // are URL-encoded, and the int is appended as it is.
            return getBaseUrl() + "?code=" + UrlEncoder.encode(code) + "&ticket=" + requestType
                    + (StringUtils.isEmpty(appId) ? "" : "&wxappid=" + UrlEncoder.encode(appId))
                    + buildCommonParams(ePlatform.WX, "");
        } catch (Exception e) {
            // Any exception from encoding or from the common params gives an empty URL instead of
            // propagating.
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }
}
