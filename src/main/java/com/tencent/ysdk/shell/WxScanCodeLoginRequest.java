/*
 * GET request to /auth/wx_scan_code_login. buildUrl adds openappid, a URL-encoded scope and
 * noncestr to the base URL, then appends the WX common params. Both success and failure are
 * wrapped in a WxScanCodeLoginResponse and given to the callback, but only when a callback is set.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.framework.common.ePlatform;

import java.net.URLEncoder;

/**
 * 微信扫码登录请求
 */
public class WxScanCodeLoginRequest extends BaseRequest {
    public String openAppId;
    public String scope;
    public String nonceStr;
    public ResponseCallback callback;


    public WxScanCodeLoginRequest(String appid, String openAppId, String scope, String nonceStr, String pfKey, ResponseCallback callback) {
        super("/auth/wx_scan_code_login");

        this.openAppId = openAppId;
        this.scope = scope;
        this.nonceStr = nonceStr;

        this.callback = callback;

        isGetMethod = true;
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper response) {
        BaseResponse ret = new WxScanCodeLoginResponse();
        ret.setResult(statusCode, response);
        if (callback != null) {
            callback.onResponse(ret);
        }
    }

    @Override
    public void onFailure(int errCode, String errorMsg) {
        BaseResponse rsp = new WxScanCodeLoginResponse();
        rsp.setResult(errCode, errorMsg);
        if (callback != null) {
            callback.onResponse(rsp);
        }
    }

    @Override
    public String buildUrl() {

        try {
            StringBuilder params = new StringBuilder();

            params.append("?");
            params.append("openappid").append("=").append(openAppId).append("&");
            // Only scope is encoded; openAppId and nonceStr are appended as given. Any exception,
            // such as the one URLEncoder.encode throws for a null scope, makes buildUrl return an
            // empty string.
            params.append("scope").append("=").append(URLEncoder.encode(scope, "UTF-8")).append("&");
            params.append("noncestr").append("=").append(nonceStr);

            Logger.debug(params.toString());

            String commonParams = buildCommonParams(ePlatform.WX, "");

            // The common params are appended straight after noncestr with no separator added here,
            // so any joining character must come from buildCommonParams.
            return getBaseUrl() + params.append(commonParams).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");

            return "";
        }
    }

}
