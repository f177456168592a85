/*
 * Carries a guest login's outcome; the constructor marks the platform as guest, and fillFrom
 * copies a TokenCheckResult across.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A guest login: the guest token next to the fields of {@link UserLoginRet}; errorCode keeps the
 * backend's flag of a failed login.
 */
public class GuestLoginRet extends UserLoginRet {

    public String accessToken = "";
    public int errorCode;

    public GuestLoginRet() {
        platform = ePlatform.PLATFORM_ID_GUEST;
    }

    public void fillFrom(TokenCheckResult result) {
        // ret, flag and msg are copied too, so a failed check yields a failed record; errorCode is
        // not touched here and stays for the caller to set.
        ret = result.ret;
        flag = result.flag;
        msg = result.msg;
        open_id = result.openId;
        accessToken = result.token;
        reg_channel = result.regChannel;
        user_type = result.userType;
        pf = result.pf;
        pf_key = result.pfKey;
    }
}
