/*
 * Fields start as empty strings, so a result read before parsing holds no nulls; parseResponse
 * overwrites all six from the JSON answer.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's answer to a guest login: the account's open id, its token and where it was
 * registered.
 */
public class TokenCheckResult extends BaseResponse {

    public String openId = "";
    public String token = "";
    public String regChannel = "";
    public int userType;
    public String pf = "";
    public String pfKey = "";

    @Override
    public void parseResponse(JsonWrapper json) {
        openId = json.optString("openid");
        token = json.optString("token");
        regChannel = json.optString("regChannel");
        // userType is read from the key "first", not from a key of its own name.
        userType = json.optInt("first");
        pf = json.optString("pf");
        pfKey = json.optString("pfKey");
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
