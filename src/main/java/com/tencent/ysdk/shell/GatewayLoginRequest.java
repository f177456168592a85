/*
 * Builds the phone gateway login call as a GET and turns either outcome into a
 * GatewayLoginResponse handed to the callback; token and message id are fixed at construction.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Logs in with the operator's token for the phone number and the message id the gateway URLs
 * came with. Success and failure both reach the callback as a GatewayLoginResponse.
 */
public class GatewayLoginRequest extends BaseRequest {

    public final String token;
    public final String msgId;
    public final ResponseCallback callback;

    public GatewayLoginRequest(String token, String msgId, ResponseCallback callback) {
        super("/phone/gw_login");
        this.token = token;
        this.msgId = msgId;
        this.callback = callback;
        // isGetMethod makes HttpConnection send a GET with no body, so all the data travels in the
        // URL.
        isGetMethod = true;
    }

    @Override
    public String buildUrl() {
        try {
            // Both values are URL-encoded, and the shared parameters are built for the Phone
            // platform with an empty open id, since the account is what this call returns.
            return getBaseUrl() + "?token=" + UrlEncoder.encode(token) + "&msgId=" + UrlEncoder.encode(msgId)
                    + buildCommonParams(ePlatform.Phone, "");
        } catch (Exception e) {
            // A failure to build is logged with its message and yields an empty URL.
            Logger.e("YSDK.Phone", "gw login url fail " + e.getMessage());
            return "";
        }
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        GatewayLoginResponse response = new GatewayLoginResponse();
        response.setResult(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        GatewayLoginResponse response = new GatewayLoginResponse();
        response.setResult(statusCode, error);
        callback.onResponse(response);
    }
}
