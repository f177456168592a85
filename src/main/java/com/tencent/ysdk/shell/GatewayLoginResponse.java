/*
 * Reads "openid" and "phone" from an answer into fields that start as "".
 */
package com.tencent.ysdk.shell;

/**
 * The one-click login's answer: the phone account's open id and its number, masked, for the user
 * to confirm.
 */
public class GatewayLoginResponse extends BaseResponse {

    public String openId = "";
    public String phone = "";

    @Override
    public void parseResponse(JsonWrapper json) {
        // Both fields are read on every parse, whatever the ret.
        openId = json.optString("openid");
        phone = json.optString("phone");
    }
}
