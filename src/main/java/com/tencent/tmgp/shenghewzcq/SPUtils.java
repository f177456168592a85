/*
 * Gives cached access to the private "demo_sp_data" preferences file for boolean flags, such as
 * the two notch keys read by MainActivity.fitNotch. The first call's context opens the file, and
 * later calls reuse it.
 */
package com.tencent.tmgp.shenghewzcq;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    public static final String SP_NAME = "demo_sp_data";
    public static final String KEY_APP_IS_SUPPORT_NOTCH = "KEY_APP_IS_SUPPORT_NOTCH";
    public static final String KEY_YSDK_SUPPORT_NOTCH = "KEY_YSDK_SUPPORT_NOTCH";

    public static SharedPreferences sSp;

    public static SharedPreferences getSp(Context context) {
        if (sSp != null) {
            return sSp;
        }
        sSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sSp;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes in the background, but the cached instance returns the new value at once.
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
