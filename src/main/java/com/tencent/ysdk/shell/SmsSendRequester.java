/*
 * Sends a GET to the send_sms path with the phone and the captcha session id, then parses the
 * reply into a SendResult. Its verify key and id go on through onSendSuccess, while refusals and
 * transport failures go to onSmsSendError.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Asks the backend to send an SMS code to a phone number, with the session the captcha check
 * gave; the answer goes to the {@link ISmsSendReqCallback}.
 */
public class SmsSendRequester {

    public final ISmsSendReqCallback callback;

    public SmsSendRequester(ISmsSendReqCallback callback) {
        this.callback = callback;
    }

    public void send(final String phone, final String sessionId) {
        RequestDispatcher.getInstance().enqueue(new BaseRequest("/phone/send_sms") {
            {
                // This is set in an instance initializer, as the anonymous request has no
                // constructor.
                isGetMethod = true;
            }

            @Override
            public String buildUrl() {
                try {
                    // The session id travels as smsSeq, and null values encode as empty.
                    return getBaseUrl() + "?phone=" + UrlEncoder.encode(phone) + "&smsSeq=" + UrlEncoder.encode(sessionId)
                            + buildCommonParams(ePlatform.Phone, "");
                } catch (Exception e) {
                    Logger.e("YSDK.Phone", "send sms url fail " + e.getMessage());
                    // A failed build logs the error and yields an empty URL.
                    return "";
                }
            }

            @Override
            public void onSuccess(int statusCode, JsonWrapper json) {
                SendResult result = new SendResult();
                result.setResult(statusCode, json);
                if (result.ret == 0) {
                    SmsSendRequester.this.callback.onSendSuccess(result);
                } else {
                    // A refusal passes the backend's ret and flag plus the HTTP status.
                    SmsSendRequester.this.callback.onSmsSendError(result.ret, result.flag, statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A transport failure passes ret 1 and the HTTP status as both the flag and the
                // status; the error text is not passed on.
                SmsSendRequester.this.callback.onSmsSendError(1, statusCode, statusCode);
            }
        });
    }
}
