/*
 * Static helpers that query PackageManager for version code, version name, app label and install
 * state, plus a cached package name. Lookup errors are caught, and the lookup then returns 0, an
 * empty string or false instead.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils
{

    /**
     * Empty means not yet cached; the first getPackageName call fills it.
     */
    public static String cachedPackageName="";

    /**
     * 获取应用版本号
     */
    public static int getVersionCode(Context context, String packageName)
    {

        // Returns 0 when PackageManager is null, the package is unknown (the lookup throws) or no
        // info comes back.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = null;
            if(packageManager != null)
                info = packageManager.getPackageInfo(packageName, 0);

            if (info != null) {
                return info.versionCode;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAppLabel(Context context)
    {
        String label = "";
        try {
            // Any Throwable along this call chain, including a null pointer, leaves the label
            // empty.
            label = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Throwable e) {
        }
        return label;
    }

    public static String getVersionName(Context context)
    {
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String pkgName)
    {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = null;
            if (packageManager != null) {
                info = packageManager.getPackageInfo(
                        pkgName, 0);
            }
            if (info != null) {
                return info.versionName;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getPackageName(Context context)
    {
        // After the first call, the given context is ignored and the cached name is returned.
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        } else {
            cachedPackageName = context.getPackageName();
            return cachedPackageName;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkgName)
    {
        try {
            PackageManager pm = context.getPackageManager();
            // An unknown package makes getPackageInfo throw, which is caught and yields false.
            return pm.getPackageInfo(pkgName, 0) != null;
        } catch (Exception e) {

        }
        return false;
    }
}
