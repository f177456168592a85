/*
 * Builds the guest login call and turns either outcome into a TokenCheckResult for the typed
 * callback; reasonCode stays 0 unless setReasonCode runs before the URL is built.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Logs a guest in: with the stored open id the backend checks that account, with none it makes a
 * new one. The reason code tells a recheck after the anti-addiction check from a first login.
 */
public class GuestLoginRequest extends BaseRequest {

    public String openId;
    public String regChannel;
    public int reasonCode;
    public ResponseCallback<TokenCheckResult> callback;

    public GuestLoginRequest(String openId, String regChannel, ResponseCallback<TokenCheckResult> callback) {
        super("/auth/guest_login");
        this.openId = openId;
        this.regChannel = regChannel;
        this.callback = callback;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        TokenCheckResult result = new TokenCheckResult();
        result.setResult(statusCode, json);
        callback.onResponse(result);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        TokenCheckResult result = new TokenCheckResult();
        result.setResult(statusCode, error);
        callback.onResponse(result);
    }

    @Override
    public String buildUrl() {
        try {
            // regChannel is URL-encoded, the reason goes in as a plain number, and the open id
            // reaches the backend through the shared Guest-platform parameters.
            return getBaseUrl() + "?regChannel=" + UrlEncoder.encode(regChannel) + "&reason=" + reasonCode
                    + buildCommonParams(ePlatform.Guest, openId);
        } catch (Exception e) {
            // Build errors are logged and give an empty URL.
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }
}
