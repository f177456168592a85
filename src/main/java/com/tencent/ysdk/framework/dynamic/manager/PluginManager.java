/*
 * Single shared entry point that decides whether a plugin record may be loaded and keeps the one
 * loaded for normal use. load reads the record saved in the preload preferences and passes it to
 * loadPlugin, which checks the host version range and a minimum plugin version before delegating
 * to PluginLoader. Only non-preload loads replace mLoadedPluginInfo; preload runs just report
 * success. It also builds the on-disk directory layout PluginFileInfo uses.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKFrameworkInfo;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;

public class PluginManager {

    public static final String TAG = PluginLoader.TAG + "_PluginManager";

    public static final int UN_LOADED_VERSION = -1;
    public static final int LOCAL_PLUGIN_VERSION = 1; // 本地插件的版本

    public static final boolean IS_DEBUG = false;

    public static PluginManager sInstance;
    /**
     * Cached after the first getPluginBaseDir call; later calls ignore their context argument.
     */
    public static String mPluginBaseDir;
    public LoadedPluginInfo mLoadedPluginInfo = null;

    public static final int PLUGIN_HOST_VERSION = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;

    private boolean checkHostVersion(PluginFileInfo pluginFileInfo) {
        int maxHostVersion = pluginFileInfo.getMaxHostVersion();
        int minHostVersion = pluginFileInfo.getMinHostVersion();
        // Both bounds are inclusive: with host version 3, a range of 2..3 passes and 4..6 fails.
        return PLUGIN_HOST_VERSION <= maxHostVersion && PLUGIN_HOST_VERSION >= minHostVersion;
    }

    public static PluginManager getInstance() {
        if (null == sInstance) {
            synchronized (PluginManager.class) {
                if (null == sInstance) {
                    sInstance = new PluginManager();
                }
            }
        }
        return sInstance;
    }

    public static String getPluginBaseDir(Context context) {
        if (!TextUtils.isEmpty(mPluginBaseDir)) {
            return mPluginBaseDir;
        }

        // The package subdirectory appended below is not created here; makePluginDir's mkdirs
        // creates the full path.
        File base = context.getDir("ysdkplugins", Context.MODE_PRIVATE);

        if (!base.exists())
            base.mkdirs();

        mPluginBaseDir = base.getAbsolutePath() + File.separator + PluginFileInfo.PACKAGE_NAME;
        return mPluginBaseDir;
    }

    private PluginFileInfo getPreLoadPluginInfo(Context context) {
        if (context == null) {
            return null;
        }
        //保存的插件版本信息
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);

        return new PluginFileInfo().readFromSp(sharedPreferences);
    }

    /**
     * 尝试创建目录
     */
    public static String makePluginDir(int versionCode, String pluginSubDir) {
        // Version 5 with sub dir "lib" gives <base dir>/5/lib, where the base dir already ends in
        // PACKAGE_NAME; the result of mkdirs is not checked, and the path is returned either way.
        String dir = getPluginBaseDir(YSDKInitProvider.getApplicationContext()) + File.separator + versionCode + File.separator + pluginSubDir;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    private void preload(final Context context, PluginFileInfo pluginFileInfo) {
        PluginDownloadApi.getPluginDownloadApi().pluginOdex(context, pluginFileInfo);
    }

    public LoadedPluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }

    public int getLoadedPluginVersion() {
        if (mLoadedPluginInfo != null) {
            return mLoadedPluginInfo.getPluginFileInfo().getVersionCode();
        }
        // PluginLoader puts this value into its failure events when no plugin has been kept.
        return UN_LOADED_VERSION;
    }

    public boolean load(Context context) {
        // A null context or no saved preload record yields false without any load attempt.
        PluginFileInfo pluginFileInfo = getPreLoadPluginInfo(context);
        boolean isLoadSuccess = false;
        if (pluginFileInfo != null) {
            Logger.d(PluginLoader.TAG, "load pluginFileInfo not null");
            // preload is false here, so a successful load becomes mLoadedPluginInfo.
            isLoadSuccess = loadPlugin(context, pluginFileInfo, false);
        }

        return isLoadSuccess;
    }

    public boolean loadPlugin(final Context context, PluginFileInfo pluginFileInfo, final boolean preload) {
        boolean isLoadSuccess = false;
        Logger.d(TAG, "loadPluginAsync enter...");

        if (context == null || pluginFileInfo == null) {
            Logger.e(TAG, "loadPlugin return. context=" + context + ". pluginInfo=" + pluginFileInfo);
            return isLoadSuccess;
        }

        // Host range and version rejections return false without a failure event, unlike failures
        // inside PluginLoader.
        if (!checkHostVersion(pluginFileInfo)) {
            return isLoadSuccess;
        }

        // Versions at or below LOCAL_PLUGIN_VERSION (1) are refused, so a record with version 1
        // never loads.
        if (pluginFileInfo.getVersionCode() <= PluginManager.LOCAL_PLUGIN_VERSION)
            return isLoadSuccess;

        try {
            LoadedPluginInfo loadedPluginInfo = PluginLoader.load(context, pluginFileInfo, preload);
            if (loadedPluginInfo != null) {
                if (!preload) {
                    mLoadedPluginInfo = loadedPluginInfo;
                    Logger.d(TAG, "loadSuccess plugin=" + mLoadedPluginInfo.getPluginFileInfo().getVersionCode());
                }
                isLoadSuccess = true;
            }
            Logger.d(TAG, "LoadPlugin done. result:" + isLoadSuccess);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return isLoadSuccess;
    }

}
