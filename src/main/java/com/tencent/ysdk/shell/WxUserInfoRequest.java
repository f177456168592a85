/*
 * Requests user info from the /relation/wx_userinfo endpoint with an open id and access token.
 * Both success and failure are wrapped into a WxQueryInfoResponse and delivered through one
 * callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.framework.common.ePlatform;

public class WxUserInfoRequest extends BaseRequest {

    public String accessToken = "";
    public String openId = "";
    public ResponseCallback callback;

    public WxUserInfoRequest(String openId, String accessToken, ResponseCallback callback) {
        super("/relation/wx_userinfo");
        this.openId = openId;
        this.accessToken = accessToken;
        // callback may be null, in which case responses are built but not delivered.
        this.callback = callback;
    }

    /**
     * Success and error both produce a WxQueryInfoResponse through the same onResponse, so callers
     * check its ret and flag to tell them apart.
     */
    @Override
    public void onSuccess(int retCode, JsonWrapper json) {
        BaseResponse response = new WxQueryInfoResponse();
        response.setResult(retCode, json);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        BaseResponse response = new WxQueryInfoResponse();
        // Built from the error code and message, while onSuccess builds it from the return code
        // and JSON.
        response.setResult(errorCode, message);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    public String buildUrl() {
        String commonParams;
        try {
            // Common parameters are built for the ePlatform.WX platform and this open id.
            commonParams = buildCommonParams(ePlatform.WX, openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // A failure here yields an empty URL instead of throwing.
            return "";
        }
        // The token is URL-encoded so reserved characters cannot break the query, and the common
        // params are appended after it.
        return getBaseUrl() + "?atk=" + UrlEncoder.encode(accessToken) + commonParams;
    }
}
