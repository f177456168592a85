/*
 * Holds the result of a successful plugin load: the application context, the plugin's own context,
 * the class loader built for its dex file, and the file record it was loaded from.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

public class LoadedPluginInfo {

    public Context mHostContext;
    public Context mPluginContext;
    public ClassLoader mClassLoader;
    public PluginFileInfo mPluginFileInfo;

    public LoadedPluginInfo(Context hostContext, Context pluginContext, ClassLoader classLoader, PluginFileInfo fileInfo) {
        this.mHostContext = hostContext;
        this.mPluginContext = pluginContext;
        this.mClassLoader = classLoader;
        this.mPluginFileInfo = fileInfo;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public PluginFileInfo getPluginFileInfo() {
        return mPluginFileInfo;
    }
}
