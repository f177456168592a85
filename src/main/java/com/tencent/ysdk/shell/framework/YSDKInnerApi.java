/*
 * Static entry points that forward the game's calls to the shell's managers. Login calls go to
 * LoginManager, anti-addiction calls to VisitorManager, and reports to ReportEventManager. The
 * two-argument init fills ConfigManager and AppContextHolder and registers the modules; recharge,
 * for one, reads the activity from AppContextHolder. recharge and setBuglyListener add behaviour
 * of their own: a hop to the main thread with a login check, and a chained crash handler.
 */
package com.tencent.ysdk.shell.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.CloudEnvManager;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.shell.H5GameModule;
import com.tencent.ysdk.shell.H5PayDialog;
import com.tencent.ysdk.shell.ImmersiveIconModule;
import com.tencent.ysdk.shell.LoginManager;
import com.tencent.ysdk.shell.ManifestChecker;
import com.tencent.ysdk.shell.ModuleRegistry;
import com.tencent.ysdk.shell.MsgBoxModule;
import com.tencent.ysdk.shell.ReportEventManager;
import com.tencent.ysdk.shell.ReportModule;
import com.tencent.ysdk.shell.VisitorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The shell's side of the SDK's calls: YSDKDynamicUtil.invoke reaches these static methods by
 * name when no core plug-in is loaded.
 */
public class YSDKInnerApi {

    /**
     * Called by YSDKInitProvider as the app starts: reads the settings, fills the shell's context
     * and starts its modules. info is null when no plug-in was loaded.
     */
    public static void init(Context context, LoadedPluginInfo info) {
        Logger.d("YSDK_SHELL", "shell init, plug-in " + (info == null ? "none" : "loaded"));
        // ConfigManager is initialised before AppContextHolder.init, which reads the app ids and
        // the flags from it.
        ConfigManager.init(context);
        AppContextHolder.getInstance().init(context);
        CloudEnvManager.getInstance().init();
        ModuleRegistry registry = ModuleRegistry.getInstance();
        registry.register(new ReportModule());
        registry.register(new H5GameModule());
        registry.register(new MsgBoxModule());
        registry.register(new ImmersiveIconModule());
        LoginManager.getInstance().init();
    }

    /**
     * The game's YSDKApi.init: checks that the app's manifest declares what the SDK needs.
     */
    public static void init() {
        ManifestChecker.checkManifest();
    }

    public static void reportStatError(String tag, Throwable e) {
        ReportEventManager.reportError(tag, e);
    }

    public static void reportApiEventWithDeviceInfo(String eventName, int flag, String retDetail, Map params) {
        // Events sent this way carry PLATFORM_ID_NONE, an empty open id and the current time, and
        // pass false as the last flag. The crash report and reportGameRoleInfo pass true there.
        ReportEventManager.reportEvent(eventName, flag, retDetail, ePlatform.PLATFORM_ID_NONE, "", params, System.currentTimeMillis(), false);
    }

    public static void login(ePlatform platform) {
        LoginManager.getInstance().login(platform);
    }

    public static void logout() {
        LoginManager.getInstance().logout();
    }

    public static void getLoginRecord(UserLoginRet ret) {
        LoginManager.getInstance().getLoginRecord(ret);
    }

    public static void handleIntent(Intent intent) {
        LoginManager.getInstance().handleIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static String getPf() {
        // Read from the current login at the moment of the call. With nobody logged in, both
        // getters return "" rather than null.
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        return login == null ? "" : login.pf;
    }

    public static String getPfKey() {
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        return login == null ? "" : login.pf_key;
    }

    public static void setUserListener(UserListener listener) {
        // A plain field write, so it replaces any listener set earlier.
        LoginManager.getInstance().gameListener = listener;
    }

    /**
     * A crash is reported with the listener's extra message before the app's own handler gets it.
     */
    public static void setBuglyListener(final BuglyListener listener) {
        // The handler in place now is captured before the new one is installed, so the chain still
        // reaches it.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // OnCrashExtMessageNotify is called at crash time, so its message reflects the
                // game's state then. The report runs first and the captured handler second; if
                // none was captured, nothing else handles the exception here.
                ReportEventManager.reportEvent("YSDK_Crash", -1, listener.OnCrashExtMessageNotify(), 0, "", null,
                        System.currentTimeMillis(), true);
                if (next != null) {
                    next.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * The game's recharge: the pay page (H5PayDialog) over the activity in front, for the user
     * logged in, with saveValue as the amount; the page's result reaches listener. With no login
     * the listener gets flag 3100 (log in again).
     */
    public static void recharge(final String zoneId, final String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExtInfo, final PayListener listener) {
        // Posted to the main looper, so the login check and the dialog run on the UI thread
        // whatever thread the game calls from. recharge itself returns before either of them runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, so it sees the login state at dispatch time
                // rather than at the time of the call.
                if (LoginManager.getInstance().getCurrentLogin() == null) {
                    PayRet ret = new PayRet();
                    ret.ret = 1;
                    ret.flag = 3100;
                    ret.msg = "not logged in";
                    listener.OnPayNotify(ret);
                    return;
                }
                // Shown over the activity that AppContextHolder last saw resumed, with zoneId and
                // saveValue passed to the page unchanged.
                H5PayDialog.createRechargeDialog(AppContextHolder.getInstance().getActivity(), zoneId, saveValue,
                        listener).show();
            }
        });
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        // Both anti-addiction listeners are plain field writes on VisitorManager, so the last one
        // set wins.
        VisitorManager.getInstance().gameListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        VisitorManager.getInstance().registerWindowCloseListener = listener;
    }

    public static void setAntiAddictGameStart() {
        VisitorManager.getInstance().onGameStart();
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        VisitorManager.getInstance().reportExecute(ret, time);
    }

    public static void setNotchSupport(boolean support) {
        // Kept as the string "true" or "false" through String.valueOf.
        ConfigManager.set("YSDK_NOTCH_SUPPORT", String.valueOf(support));
    }

    /**
     * The game's role report: one event with the role, the game's own params and the logged-in
     * user's platform and open id, sent to the backend at once.
     */
    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCTime, long roleLevel, long roleLevelUpTime,
                                          HashMap<String, String> params) {
        Map<String, String> event = new HashMap<>();
        if (params != null) {
            // The game's params go in first, so the role keys written after them overwrite any
            // entry with the same name; a params entry zoneId=old ends up as the zoneId argument.
            event.putAll(params);
        }
        event.put("zoneId", zoneId);
        event.put("zoneName", zoneName);
        event.put("roleId", roleId);
        event.put("roleName", roleName);
        // The times and the level are sent as decimal strings; for example, roleLevel 35 becomes
        // "35".
        event.put("roleCTime", String.valueOf(roleCTime));
        event.put("roleLevel", String.valueOf(roleLevel));
        event.put("roleLevelUpTime", String.valueOf(roleLevelUpTime));
        UserLoginRet login = LoginManager.getInstance().getCurrentLogin();
        // With nobody logged in, the event carries ePlatform.None's value and an empty open id.
        // Otherwise it carries the login's platform and open id.
        ReportEventManager.reportEvent("YSDK_Game_Role_Info", 0, "game role info", login == null ? ePlatform.None.val() : login.platform,
                login == null ? "" : login.open_id, event, System.currentTimeMillis(), true);
    }
}
