/*
 * Files a login-start report event that carries the login type as its only parameter.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports that a login was started: result 0 when the request went out, -1 when it could not.
 */
public class LoginReporter {

    public static void report(int result, String loginType, ePlatform platform) {
        Map<String, String> params = new HashMap<>();
        params.put("loginType", loginType);
        // The event is stamped with the current time, and the platform is sent as its numeric
        // value.
        ReportEventManager.reportEvent("YSDK_User_Login_Start", result, "", platform.val(), "", params,
                System.currentTimeMillis(), false);
    }
}
