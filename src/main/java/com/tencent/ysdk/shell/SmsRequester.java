/*
 * Sends a GET to the check_sms_code path with the phone, the typed code, and the verify key and id
 * from the earlier send answer, then parses the reply into a CheckSmsCodeResponse. Success,
 * refusal and transport failure all end in a call on the shared DialogCallback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Checks the SMS code the user typed against the backend; the answer goes to the
 * {@link DialogCallback}: the phone account's open id, or the failure.
 */
public class SmsRequester {

    public final DialogCallback callback;

    public SmsRequester(DialogCallback callback) {
        this.callback = callback;
    }

    public void verify(final String phone, final String code, final String verifyKey, final String verifyId) {
        RequestDispatcher.getInstance().enqueue(new BaseRequest("/phone/check_sms_code") {
            {
                // This is set in an instance initializer because the anonymous request has no
                // constructor; the values travel in the query string that buildUrl builds.
                isGetMethod = true;
            }

            @Override
            public String buildUrl() {
                try {
                    // Each value is URL-encoded, so a null one becomes empty, and
                    // buildCommonParams appends the parameters shared by phone requests.
                    return getBaseUrl() + "?phone=" + UrlEncoder.encode(phone) + "&code=" + UrlEncoder.encode(code)
                            + "&verifyKey=" + UrlEncoder.encode(verifyKey) + "&verifyId=" + UrlEncoder.encode(verifyId)
                            + buildCommonParams(ePlatform.Phone, "");
                } catch (Exception e) {
                    Logger.e("YSDK.Phone", "check sms url fail " + e.getMessage());
                    // When building fails, the error is logged and an empty URL is returned.
                    return "";
                }
            }

            @Override
            public void onSuccess(int statusCode, JsonWrapper json) {
                CheckSmsCodeResponse response = new CheckSmsCodeResponse();
                response.setResult(statusCode, json);
                // A ret of 0 is success; any other ret hands the backend's ret, flag and msg to
                // onVerifyFail.
                if (response.ret == 0) {
                    SmsRequester.this.callback.onVerifySuccess(response);
                } else {
                    SmsRequester.this.callback.onVerifyFail(response.ret, response.flag, response.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A transport failure reports ret 1, with the HTTP status in the flag's place and
                // the error text as the message.
                SmsRequester.this.callback.onVerifyFail(1, statusCode, error);
            }
        });
    }
}
