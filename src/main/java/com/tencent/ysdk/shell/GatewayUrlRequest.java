/*
 * Builds the gateway-URL call as a GET whose query holds only the shared parameters, and turns
 * either outcome into a GatewayUrlResult for the callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Asks the backend for the operator gateway URLs of a one-click phone login and the message id
 * that ties the token got from them to this login. Success and failure both reach the callback as
 * a GatewayUrlResult.
 */
public class GatewayUrlRequest extends BaseRequest {

    public final ResponseCallback callback;

    public GatewayUrlRequest(ResponseCallback callback) {
        super("/phone/get_gw_url");
        this.callback = callback;
        isGetMethod = true;
    }

    @Override
    public String buildUrl() {
        try {
            // Other requests append the shared parameters straight after their own fields, so here
            // their first character is dropped to follow the "?" directly.
            return getBaseUrl() + "?" + buildCommonParams(ePlatform.Phone, "").substring(1);
        } catch (Exception e) {
            // Any exception, including the one substring throws on an empty string, gives an empty
            // URL.
            Logger.e("YSDK.Phone", "get gw url fail " + e.getMessage());
            return "";
        }
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        GatewayUrlResult result = new GatewayUrlResult();
        result.setResult(statusCode, json);
        callback.onResponse(result);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        GatewayUrlResult result = new GatewayUrlResult();
        result.setResult(statusCode, error);
        callback.onResponse(result);
    }
}
