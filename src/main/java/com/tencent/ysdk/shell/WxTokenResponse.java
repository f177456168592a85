/*
 * Filled by WxCodeRequest and WxLoginRequest on either path. The failure overload of setResult
 * copies the HTTP status into errorCode, while parseResponse takes errorCode from the base flag
 * and reads the account fields. WxLoginRecord.updateTokens later copies these fields into the
 * stored login.
 */
package com.tencent.ysdk.shell;

/**
 * The backend's answer to a WeChat code or token check: the account and its tokens, with their
 * expiry times in seconds since 1970. errorCode is the answer's flag, or the HTTP status when the
 * call failed.
 */
public class WxTokenResponse extends BaseResponse {

    public int errorCode;
    public String openId = "";
    public String userId = "";
    public String userToken = "";
    public String accessToken = "";
    public String refreshToken = "";
    public long accessTokenExpiration;
    public long refreshTokenExpiration;
    public String regChannel = "";
    public int first;
    public String pf = "";
    public String pfKey = "";

    @Override
    public void setResult(int statusCode, String error) {
        super.setResult(statusCode, error);
        errorCode = statusCode;
    }

    @Override
    public void parseResponse(JsonWrapper json) {
        errorCode = flag;
        // openid is read before the ret check, so even a rejected answer names the account. Every
        // other field keeps its "" or 0 default unless ret is 0.
        openId = json.optString("openid");
        if (ret == 0) {
            userId = json.optString("userid");
            userToken = json.optString("usertoken");
            accessToken = json.optString("atk");
            refreshToken = json.optString("rtk");
            accessTokenExpiration = json.optLong("atk_expire");
            refreshTokenExpiration = json.optLong("rtk_expire");
            regChannel = json.optString("regChannel");
            first = json.optInt("first");
            pf = json.optString("pf");
            pfKey = json.optString("pfKey");
        }
    }
}
