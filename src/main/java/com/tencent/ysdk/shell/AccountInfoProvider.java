package com.tencent.ysdk.shell;

import android.content.Context;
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
}
