/*
 * Parses a captcha-verification reply: the common fields are read first, and the captcha fields
 * and smsSeq are filled only when ret is 0.
 */
package com.tencent.ysdk.shell;

public class SmsCaptchaVerifyResponse extends BaseResponse {

    public int captchaResponse;

    public int captchaEvilLevel;

    public String captchaErrMsg;

    public String smsSeq;

    public int getCaptchaResponse() {
        return captchaResponse;
    }

    public String getSmsSeq() {
        return smsSeq;
    }

    @Override
    public void parseResponse(JsonWrapper jsonWrapper) {
        super.parseCommonFields(jsonWrapper);
        // On a nonzero ret, a fresh instance keeps its defaults (0 and null), so isCaptchaPassed
        // reports false.
        if (ret != 0) {
            return;
        }
        captchaResponse = jsonWrapper.optInt("response");
        captchaEvilLevel = jsonWrapper.optInt("evilLevel");
        captchaErrMsg = jsonWrapper.optString("errMsg");
        smsSeq = jsonWrapper.optString("smsSeq");
    }

    public boolean isCaptchaPassed() {
        // Only the value 1 counts as passed; any other value, including an unparsed 0, does not.
        return captchaResponse == 1;
    }

    @Override
    public String toString() {
        // Adds the common ret, flag and msg after the captcha fields, so one log line shows the
        // whole reply.
        return new StringBuilder().append("SmsCaptchaVerifyResponse{captchaResponse=")
                .append(captchaResponse)
                .append(", captchaEvilLevel=")
                .append(captchaEvilLevel)
                .append(", captchaErrMsg='")
                .append(captchaErrMsg)
                .append('\'')
                .append(", smsSeq='")
                .append(smsSeq)
                .append('\'')
                .append(", ret=")
                .append(ret)
                .append(", flag=")
                .append(flag)
                .append(", msg='")
                .append(msg)
                .append('\'')
                .append('}')
                .toString();
    }
}
