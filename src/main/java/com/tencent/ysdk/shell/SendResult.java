/*
 * Holds the two values of an SMS send answer; parseResponse fills both fields from the JSON keys
 * of the same names, and the getters return them unchanged.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's answer to an SMS code request: the verify key and id that the code's check sends
 * back.
 */
public class SendResult extends BaseResponse {

    public String verifyKey;
    public String verifyId;

    @Override
    public void parseResponse(JsonWrapper json) {
        verifyKey = json.optString("verifyKey");
        verifyId = json.optString("verifyId");
    }

    public String getVerifyKey() {
        return verifyKey;
    }

    public String getVerifyId() {
        return verifyId;
    }
}
