/*
 * Builds a GET query from the ticket, the random string and the common signed parameters, then
 * wraps every outcome in one response type so the caller has a single path to handle.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Checks the captcha page's ticket and random string on the backend; a pass carries the SMS
 * session (smsSeq). Success and failure both reach the callback as a SmsCaptchaVerifyResponse.
 */
public class CaptchaVerifyRequest extends BaseRequest {

    public final String ticket;
    public final String randStr;
    public final ResponseCallback<SmsCaptchaVerifyResponse> callback;

    public CaptchaVerifyRequest(String ticket, String randStr, ResponseCallback<SmsCaptchaVerifyResponse> callback) {
        super("/phone/captcha_verify");
        this.ticket = ticket;
        this.randStr = randStr;
        this.callback = callback;
        // The parameters travel in the URL that buildUrl makes, so no body is sent.
        isGetMethod = true;
    }

    @Override
    public String buildUrl() {
        try {
            // The query is "?ticket=..&randstr=.." followed by the common parameters, which start
            // with "&". The openid is empty because no user is known at this step.
            return getBaseUrl() + "?ticket=" + UrlEncoder.encode(ticket) + "&randstr=" + UrlEncoder.encode(randStr)
                    + buildCommonParams(ePlatform.Phone, "");
        } catch (Exception e) {
            // Building the common parameters can fail, for example when MD5 is unavailable; the
            // error is logged and "" is returned as the URL.
            Logger.e("YSDK.Phone", "captcha verify url fail " + e.getMessage());
            return "";
        }
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        SmsCaptchaVerifyResponse response = new SmsCaptchaVerifyResponse();
        // The response's ret decides success; a missing ret means failure.
        response.setResult(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        SmsCaptchaVerifyResponse response = new SmsCaptchaVerifyResponse();
        // A transport failure gives ret 1 and puts the HTTP status in flag.
        response.setResult(statusCode, error);
        callback.onResponse(response);
    }
}
