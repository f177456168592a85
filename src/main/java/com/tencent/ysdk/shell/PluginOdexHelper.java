/*
 * Lazily created singleton. odex loads the plugin through PluginManager with the preload flag set.
 * Only when that load reports success does it mark the file info as preload and write it to the
 * sp_preload_plugin preferences.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;

/**
 * Pre-loads a downloaded plugin once, so its dex is optimised ahead of the next start, and on
 * success stores it as the preload record that YSDKInitProvider loads at that start.
 */
public class PluginOdexHelper {
    public static PluginOdexHelper instance;

    public static synchronized PluginOdexHelper getInstance() {
        if (instance == null) {
            instance = new PluginOdexHelper();
        }
        return instance;
    }

    public void odex(Context context, PluginFileInfo pluginFileInfo) {
        // A failed load writes nothing, so no preload record ever points at a plugin that could
        // not be loaded.
        if (PluginManager.getInstance().loadPlugin(context, pluginFileInfo, true)) {
            pluginFileInfo.setPreload(true);
            pluginFileInfo.writeToSp(context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE));
        }
    }
}
