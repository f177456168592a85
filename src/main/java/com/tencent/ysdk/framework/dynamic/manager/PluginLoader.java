/*
 * Turns a PluginFileInfo into a LoadedPluginInfo by checking the record, the file's existence and
 * its MD5, then creating a DexClassLoader and a PluginContext. load does the cheap checks and
 * hands off to loadPlugin for the expensive ones. Every failure returns null and sends one failure
 * event whose code marks the stage: 1001 bad record, 1002 missing file, 1003 MD5 mismatch, 1004
 * loader or context creation.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.context.PluginContext;
import com.tencent.ysdk.framework.dynamic.utils.MD5;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述: .
 */
public class PluginLoader {

    public static final String TAG = "YSDK_PLUGIN";

    /**
     * Clears the whole preload preference file unconditionally, but clears the download preference
     * file only when its stored version equals the given plugin's version, so a record for a
     * different downloaded version survives.
     */
    public static void deletePluginInfo(Context context, PluginFileInfo pluginFileInfo) {
        //保存的预加载插件版本信息
        SharedPreferences preloadSharedPreferences = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        preloadSharedPreferences.edit().clear().commit();

        //保存的下载插件版本信息
        SharedPreferences downloadSharedPreferences = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
        PluginFileInfo serverPluginInfo = new PluginFileInfo().readFromSp(downloadSharedPreferences);

        if (serverPluginInfo != null) {
            if (serverPluginInfo.getVersionCode() == pluginFileInfo.getVersionCode()) {
                downloadSharedPreferences.edit().clear().commit();
            }
        }
    }

    /**
     * 加载插件.
     */
    public static LoadedPluginInfo load(final Context context, final PluginFileInfo pluginInfoBean,
                                        final boolean isPreLoad) {
        Logger.d(TAG, "LoadedPluginInfo load enter...");
        // Taken once and passed on, so loadPlugin reports the total elapsed time including these
        // checks.
        final long startTime = System.currentTimeMillis();
        if (pluginInfoBean == null) {
            long costTime = System.currentTimeMillis() - startTime;
            reportLoadFailedEvent(costTime, isPreLoad, 1001);
            return null;
        }
        if (TextUtils.isEmpty(pluginInfoBean.getFilePath())) {
            Logger.e(TAG, "LoadedPluginInfo load return null. packageName=" + PluginFileInfo.PACKAGE_NAME +
                    ". filePath=" + pluginInfoBean.getFilePath());
            long costTime = System.currentTimeMillis() - startTime;
            reportLoadFailedEvent(costTime, isPreLoad, 1001);
            return null;
        }
        File file = new File(pluginInfoBean.getFilePath());
        if (!file.exists()) {
            reportLoadFailedEvent((System.currentTimeMillis() - startTime), isPreLoad, 1002);
            Logger.e(TAG, "LoadedPluginInfo load return null. Plugin file not exist!");
            return null;
        }

        return loadPlugin(context, pluginInfoBean, isPreLoad, file, startTime);
    }

    public static LoadedPluginInfo loadPlugin(Context context, PluginFileInfo pluginInfoBean,
                                              boolean isPreLoad, File file, long startTime) {
        //检查本地文件的md5是否正确
        String filemd5 = MD5.getFileMD5(file);
        // An empty MD5 from the file also counts as a mismatch; the comparison ignores case, so
        // "AB12" matches "ab12".
        if (TextUtils.isEmpty(filemd5) || !filemd5.equalsIgnoreCase(pluginInfoBean.getFileMd5())) {
            Logger.e(TAG, "LoadedPluginInfo callable return null. local file MD5 not match! localMd5=" + filemd5 + ". serverMd5=" + pluginInfoBean.getFileMd5());
            // With the preload record cleared, the next PluginManager.load finds nothing to load
            // and does not retry this file.
            deletePluginInfo(context, pluginInfoBean);
            Logger.e(TAG, "delete plugin file. filepath:" + pluginInfoBean.getFilePath());
            reportLoadFailedEvent((System.currentTimeMillis() - startTime), isPreLoad, 1003);
            return null;
        }

        // The application context is kept rather than the caller's, so the result does not hold on
        // to a shorter-lived context.
        Context hostContext = context.getApplicationContext();

        ClassLoader classloader;
        try {
            // The host class loader is the parent, so classes visible to the host are resolved
            // from it before the plugin file under standard parent-first delegation.
            classloader = new DexClassLoader(pluginInfoBean.getFilePath(),
                    pluginInfoBean.getDexPath(),
                    pluginInfoBean.getLibPath(),
                    context.getClassLoader());
        } catch (Throwable t) {
            Logger.e(TAG, "LoadedPluginInfo callable return null. Create classloader exception!");
            reportLoadFailedEvent((System.currentTimeMillis() - startTime), isPreLoad, 1004);
            return null;
        }

        Context pluginContext;
        try {
            pluginContext = new PluginContext(hostContext, pluginInfoBean, classloader);
        } catch (Throwable t) {
            Logger.e(TAG, "LoadedPluginInfo callable return null. Create pluginContext exception!");
            reportLoadFailedEvent((System.currentTimeMillis() - startTime), isPreLoad, 1004);
            return null;
        }

        Logger.d(TAG, "Load plugin end. cost time: " + (System.currentTimeMillis() - startTime) + "ms");

        return new LoadedPluginInfo(hostContext, pluginContext, classloader,
                pluginInfoBean);
    }

    /**
     * Builds the event map with loadResult -1 and plugin_ver from the currently kept plugin, which
     * is -1 when none has been kept. Preload failures go through
     * DynamicInnerApi.reportApiEventWithDeviceInfo; other failures are passed to
     * YSDKInitProvider.addStatList.
     */
    public static void reportLoadFailedEvent(long costTime, boolean isPreLoad, int errorCode) {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("loadResult", String.valueOf(-1));
        extraInfo.put("loadTime", String.valueOf(costTime));
        extraInfo.put("isPreload", String.valueOf(isPreLoad));
        extraInfo.put("errorCode", String.valueOf(errorCode));
        extraInfo.put("plugin_ver", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
        if (isPreLoad) {
            DynamicInnerApi.reportApiEventWithDeviceInfo("YSDK_PLUGIN_LOAD", -1,
                    "loadFailed", extraInfo);
        } else {
            YSDKInitProvider.addStatList("YSDK_PLUGIN_LOAD", -1,
                    "loadFailed", extraInfo);

        }
    }

}
