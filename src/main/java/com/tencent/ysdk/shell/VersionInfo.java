/*
 * Reads another app's versionCode through the application context's PackageManager, passing no
 * flags.
 */
package com.tencent.ysdk.shell;

import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * Versions of other apps on the device.
 */
public class VersionInfo {

    public static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";

    /** The app store's version code, 0 when it is not installed. */
    public static int getYybVersion() {
        try {
            // NameNotFoundException is the only case caught, and the result is the integer version
            // code, not the version name.
            return AppContextHolder.getInstance().getApplicationContext().getPackageManager()
                    .getPackageInfo(YYB_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
