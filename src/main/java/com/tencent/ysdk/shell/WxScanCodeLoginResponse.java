/*
 * Reads the signature and timestamp from a parsed answer. Both stay "" when ret is non-zero, and
 * toString prints them after the base fields.
 */
package com.tencent.ysdk.shell;

/**
 * The signature and timestamp the WeChat QR-code login needs, signed by the backend.
 */
public class WxScanCodeLoginResponse extends BaseResponse {

    public String signature = "";
    public String timestamp = "";

    @Override
    public void parseResponse(JsonWrapper json) {
        if (ret == 0) {
            signature = json.optString("signature");
            timestamp = json.optString("timestamp");
        }
    }

    @Override
    public String toString() {
        return super.toString() + " signature=" + signature + " timestamp=" + timestamp;
    }
}
