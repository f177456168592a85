package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * Plugin download side, implemented in the shell (PluginDownloadApiImpl).
 */
public interface IPluginDownloadApi {

    void pluginOdex(Context context, PluginFileInfo pluginFileInfo);

}
