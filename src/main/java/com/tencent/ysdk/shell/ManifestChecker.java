/*
 * Checks at runtime that the manifest declares the auth and assist activities the login flow
 * needs. AuthActivity must be singleTask with noHistory, and AssistActivity must pass the
 * base-class checks. An intent with the app-id scheme must resolve to AuthActivity both as a bare
 * data intent and as a VIEW intent with the DEFAULT and BROWSABLE categories. Every problem is
 * logged through reportManifestError, which pairs the error with a configuration warning; nothing
 * is thrown to the caller.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.AppContextHolder;

public class ManifestChecker extends CheckerBase {
    /** 待检测清单文件信息 start */
    public static void checkManifest() {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        final String packageName = context.getPackageName();
        ActivityInfo authActivityInfo;
        ActivityInfo assistActivityInfo;
        try {
            // If AuthActivity is not declared, control jumps to the catch below and skips the
            // launch-mode and flag checks, but the AssistActivity block still runs.
            authActivityInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, "com.tencent.tauth.AuthActivity"),
                    PackageManager.GET_META_DATA);
            if (authActivityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                String error = "AndroidMainfest: the launchMode of com.tencent.tauth.AuthActivity "
                        + "should be singleTask, now is:"
                        + authActivityInfo.launchMode;
                reportManifestError(error);
            }
            // Tests only the noHistory bit of the flags mask, so other flags do not affect the
            // result.
            if ((authActivityInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != ActivityInfo.FLAG_NO_HISTORY) {
                reportManifestError("AndroidMainfest: the noHistory of com.tencent.tauth.AuthActivity must be true");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            reportManifestError("AndroidMainfest: "
                    + "activity: com.tencent.tauth.AuthActivity"
                    + "has not been declared in AndroidMainfest.xml !"
                    );
        }
        try {
            assistActivityInfo = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, "com.tencent.connect.common.AssistActivity"),
                    PackageManager.GET_META_DATA);

            // These two failures only log the generic warning, without a specific error message.
            if (!isActivityValid(assistActivityInfo, "com.tencent.connect.common.AssistActivity")) {
                logConfigWarning();
            }
            if (!hasRequiredFlags(assistActivityInfo, "com.tencent.connect.common.AssistActivity")) {
                logConfigWarning();
            }

            // The URI scheme is a fixed prefix followed by the app id. Resolving to AuthActivity
            // shows that the manifest's scheme matches the configured id. These scheme checks sit
            // inside the AssistActivity try block, so they are skipped when AssistActivity is not
            // declared.
            Intent intent = new Intent();
            intent.setData(Uri.parse("tencent" +
                    AppContextHolder.getInstance().getAppId() + "://"));
            if (!canResolveIntent(intent,
                    "com.tencent.tauth.AuthActivity")) {
                String error = "AndroidMainfest: QQ AppID in ysdkconf.ini "
                        + " must be the same as configed in AndroidMainfest.xml";
                reportManifestError(error);
            }

            // The same intent is reused with the action and categories added, so this stricter
            // second check fails on its own when only the categories are missing.
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");

            if (!canResolveIntent(intent,
                    "com.tencent.tauth.AuthActivity")) {
                String error = "AndroidMainfest: AuthActivity Category Error";
                reportManifestError(error);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            String error = "AndroidMainfest: activity: "
                    + "com.tencent.connect.common.AssistActivity"
                    + "has not been declared in AndroidMainfest.xml !";
            reportManifestError(error);
        }

    }
    /** 待检测清单文件信息 end */
    public static void logConfigWarning() {
        Logger.e("YSDK_CHECK",
                "* 注意：YSDK配置检测模块检测到您QQ接入相关配置错误,请通过下面的链接检查确认：");
        Logger.e("YSDK_CHECK",
                "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.1_.E6.89.8BQ.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");

    }

    /**
     * Logs the specific error first, then the generic warning.
     */
    public static void reportManifestError(final String error) {
        logError(error);
        logConfigWarning();
    }
}
