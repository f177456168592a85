/*
 * Builds the speed-test view and launches acceleration pages in an external app through deep-link
 * intents. When that app cannot handle them, it opens a download page instead.
 * createAccelerateViewIfSupported checks the function id, and createAccelerateView wires the menu
 * clicks to jumpToYybAccelerate, which hands off to startYybAccInner. That method reads the
 * installed app's version and speed-acceleration support, picks the deep link, checks that some
 * activity can handle it, and returns a YybStatus. The status holds the version string, whether
 * that string is non-empty, and whether the intent was started.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.List;
import java.util.Locale;

/**
 * 应用宝版本加速相关封装
 */
public class YybAccelerateHelper {

    private final static String JUMP_2_YYB_DOWNLOAD = "http://a.app.qq.com/o/myapp-down?g_f=1246886";
    private final static String JUMP_2_YYB_ACCELERATE_SCHEME = "tmast://gameacc/list?back_jump_url=tmast://found";

    /**
     * Replaces the caller's link in startYybAccInner when speed acceleration is unsupported and
     * the version is below that method's threshold.
     */
    private final static String NUTTY_VPN_H5 = "tmast://webview?mode=0&url=https%3A%2F%2Fnutty.qq.com%2Fnutty%2Fssr%2F23906.html";



    /**
     * 应用宝加速功能跳转
     */
    public static YybStatus jumpToYybAccelerate(final String jumpUrl) {

        return startYybAccInner(jumpUrl);
    }

    /**
     * 创建应用宝加速 View
     */
    public static SpeedTestView createAccelerateView(AccelerateConfig viewStyle, Context activity) {

        SpeedTestView accelerateView = new SpeedTestView(activity, viewStyle);
        // Submitted to ThreadPool, so creating the view does not wait for this task.
        ThreadPool.getInstance().execute(new WakeUpTask(2));
        accelerateView.setMenuListener(new MenuListener() {
            @Override
            public void onAccelerateListClick() {
                // Any failure of the list jump is swallowed, so the menu click never throws into
                // the view.
                try {
                    jumpToYybAccelerate(JUMP_2_YYB_ACCELERATE_SCHEME);
                } catch (Throwable t) {
                    // ignore
                }
            }

            @Override
            public void onVpnClick() {
            }

            @Override
            public YybStatus onAccelerateClick() {
                // The host's package name, app label and app id fill the positional slots %1$s to
                // %3$s; a fixed locale keeps the formatting independent of the device settings.
                String jumpToYybUrl = String.format(
                        Locale.CHINA,
                        "tmast://gameacc/speed?back_jump_url=tmast://gameacc/list?back_jump_url=tmast://found&package_name=%1$s&app_name=%2$s&report_context={\"uni_related_appid\":\"%3$s\"}",
                        AppContextHolder.getInstance().getApplication().getPackageName(),
                        getAppName(),
                        AppContextHolder.getInstance().getAppId()
                );

                Logger.debug("YSDK", "JUMP_2_YYB_ACCELERATE_TMAST= " + jumpToYybUrl);
                try {
                    return jumpToYybAccelerate(jumpToYybUrl);

                } catch (Throwable t) {
                    Toast.makeText(activity, "请下载最新应用宝后体验加速功能", Toast.LENGTH_LONG).show();
                }
                return YybStatus.EMPTY;
            }
        });
        return accelerateView;
    }

    /**
     * 创建应用宝加速 View
     */
    public static AccelerateViewHolder createAccelerateViewIfSupported(AccelerateConfig viewStyle, String functionId, Context activity) {
        // Returns null for an empty or null id, a null context, an id other than "accelerate"
        // (matched without regard to case, so "Accelerate" also works), or a failure while
        // building the view.
        if (TextUtils.isEmpty(functionId)) {
            return null;
        }

        if (activity == null) {
            return null;
        }

        String functionName = functionId.toLowerCase();
        switch (functionName) {
            case "accelerate":
                try {
                    return YybAccelerateHelper.createAccelerateView(viewStyle, activity);
                } catch (Throwable t) {
                    Logger.error("YSDK", "generate accelerate view fail " + t.getMessage());
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName() {

        return getAppLabel();
    }

    // 获取当前包名的getAppLabel

    public static String getAppLabel() {
        // Looks up this package's ApplicationInfo through the PackageManager and returns its label
        // cast to String.
        Application app = AppContextHolder.getInstance().getApplication();
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = app.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 跳转应用宝下载
     */
    public static void jumpToYybDownload(Activity activity) {
        // Opens the fixed download URL in a new task with a plain VIEW intent.
        Logger.debug("YSDK", "jump2 yyb download for accelerate");
        // 调起应用宝下载
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(JUMP_2_YYB_DOWNLOAD));
        activity.startActivity(intent);

    }

    public static YybStatus startYybAccInner(String jumpUrl) {
        // Without a current activity nothing is launched, and EMPTY is returned.
        Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity == null) {
            return YybStatus.EMPTY;
        }

        // The version enters the status only when it is positive; for example, 0 or -1 leaves
        // versionStr as "".
        int yybVersion = VersionInfo.getYybVersion();
        String versionStr = "";
        if (yybVersion > 0) {
            versionStr += yybVersion;
        }

        boolean supportSpeed = NetworkSpeedTester.isSpeedAccSupported(AppContextHolder.getInstance().getContext());
        Logger.debug("YSDK", "startYybAccInner speedAccSupport= " + supportSpeed);
        // With no speed support and no known version, the download page opens and the returned
        // status is ("", false, false).
        if (!supportSpeed && TextUtils.isEmpty(versionStr)) {
            /**
             * 无应用宝或应用宝版本不符合，直接跳转应用宝
             */
            jumpToYybDownload(activity);
            return new YybStatus(versionStr, !TextUtils.isEmpty(versionStr), false);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.tencent.android.qqdownloader");
        // For example, with speed support missing and a version of 8000000, which is below the
        // threshold, the caller's link is replaced by NUTTY_VPN_H5. When speed acceleration is
        // supported, the caller's link is kept whatever the version.
        if (!supportSpeed && yybVersion < 8381130) {
            jumpUrl = NUTTY_VPN_H5;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(jumpUrl));
        PackageManager manager = activity.getPackageManager();
        // Intent matching ignores extras, so adding the via bundle after this query does not
        // change the result.
        List<ResolveInfo> infoList = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Bundle bundle = new Bundle();
        String via = "ANDROIDPT.OTHERS.YSDK_XUANFUCHUANG_JIASUDIAOQI";
        bundle.putString("via", via);
        intent.putExtras(bundle);
        // If at least one activity handles the link, it is started and the last status flag is
        // true. Otherwise the download page opens and the flag is false.
        if (infoList != null && !infoList.isEmpty()) {
            /**
             *  应用宝存在，且应用宝版本符合，则跳转应用宝加速
             */
            Logger.debug("YSDK", "jump2 yyb accelerate");
            activity.startActivity(intent);
            return new YybStatus(versionStr, !TextUtils.isEmpty(versionStr), true);
        } else {
            /**
             * 没有可处理跳转的应用宝页面，跳转应用宝下载
             */
            jumpToYybDownload(activity);
            return new YybStatus(versionStr, !TextUtils.isEmpty(versionStr), false);
        }

    }


}
