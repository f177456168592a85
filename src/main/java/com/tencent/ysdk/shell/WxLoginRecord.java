/*
 * Holds one WX login in the form WxLoginStore loads and saves, and updateTokens folds a
 * WxTokenResponse into it. The constructor fixes the platform to the WX id. The string fields
 * start as "" rather than null, and the expiries start at 0.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A WeChat login: the tokens with their expiry times (seconds since 1970), the code of a login
 * reply still to be checked, and errorCode for the backend's flag of a failed check.
 */
public class WxLoginRecord extends UserLoginRet {

    public String code = "";
    public String accessToken = "";
    public String refreshToken = "";
    public long accessTokenExpiration;
    public long refreshTokenExpiration;
    public int errorCode;

    public WxLoginRecord() {
        platform = ePlatform.PLATFORM_ID_WX;
    }

    /**
     * Whatever the response's own ret was, this sets ret and flag to 0 and the success message. It
     * clears code because the login reply has now been traded. The response's first field lands in
     * user_type.
     */
    public void updateTokens(WxTokenResponse response) {
        open_id = response.openId;
        accessToken = response.accessToken;
        refreshToken = response.refreshToken;
        accessTokenExpiration = response.accessTokenExpiration;
        refreshTokenExpiration = response.refreshTokenExpiration;
        reg_channel = response.regChannel;
        user_type = response.first;
        pf = response.pf;
        pf_key = response.pfKey;
        code = "";
        ret = 0;
        flag = 0;
        msg = "wx login succ";
    }

    @Override
    public String toString() {
        return super.toString() + " atkExpire=" + accessTokenExpiration + " rtkExpire=" + refreshTokenExpiration;
    }
}
