package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;
import android.os.Build;

/**
 * The device description sent with each stat item.
 */
public class AccountInfoProvider {

    public static String getDeviceInfo(Context context) {
        return "brand=" + UrlEncoder.encode(Build.BRAND)
                + "&model=" + UrlEncoder.encode(Build.MODEL)
                + "&os=" + Build.VERSION.SDK_INT
                + "&pkg=" + UrlEncoder.encode(context.getPackageName());
    }

    /** The stored values' key for an app: the MD5 of its app id and package name, in hex. */
    public static String deriveKey(String appId) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(StringUtils.getBytes(
                appId + AppContextHolder.getInstance().getApplicationContext().getPackageName()));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    /** The QQ open id of the current login, "" when it is not a QQ login. */
    public static String getQId() {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        return login != null && login.platform == ePlatform.PLATFORM_ID_QQ ? login.open_id : "";
    }
}
