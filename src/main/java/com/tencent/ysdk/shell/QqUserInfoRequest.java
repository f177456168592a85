/*
 * Fetches user info from the "/relation/qq_userinfo" path for the fixed ePlatform.QQ platform. The
 * reply or the error is wrapped in a QqUserInfoResponse built with this request's openId and
 * passed to the optional callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.framework.common.ePlatform;

public class QqUserInfoRequest extends BaseRequest{
    public ResponseCallback listener;

    public String openId;
    public String openKey;

    public QqUserInfoRequest(String openId, String openKey, ResponseCallback listener) {
        super("/relation/qq_userinfo");
        this.openId = openId;
        this.openKey = openKey;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int resCode, JsonWrapper json) {
        BaseResponse response = new QqUserInfoResponse(openId);
        response.setResult(resCode, json);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        BaseResponse response = new QqUserInfoResponse(openId);
        response.setResult(errCode, errMsg);
        if (listener != null) {
            listener.onResponse(response);
        }
    }


    @Override
    public String buildUrl() {
        String commonParams;
        try {
            commonParams = buildCommonParams(ePlatform.QQ, this.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty string stands for "no URL" when the common parameters fail.
            return "";
        }
        // The query starts with the encoded openkey, followed by the common-parameters string
        // exactly as returned.
        return getBaseUrl() + "?openkey=" +
                UrlEncoder.encode(openKey) + commonParams;
    }

}
