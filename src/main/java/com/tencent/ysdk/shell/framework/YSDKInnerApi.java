package com.tencent.ysdk.shell.framework;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.H5GameModule;
import com.tencent.ysdk.shell.ManifestChecker;
import com.tencent.ysdk.shell.ModuleRegistry;
import com.tencent.ysdk.shell.MsgBoxModule;
import com.tencent.ysdk.shell.ReportEventManager;
import com.tencent.ysdk.shell.ReportModule;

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
        ConfigManager.init(context);
        AppContextHolder.getInstance().init(context);
        ModuleRegistry registry = ModuleRegistry.getInstance();
        registry.register(new ReportModule());
        registry.register(new H5GameModule());
        registry.register(new MsgBoxModule());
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
        ReportEventManager.reportEvent(eventName, flag, retDetail, 0, "", params, System.currentTimeMillis(), false);
    }
}
