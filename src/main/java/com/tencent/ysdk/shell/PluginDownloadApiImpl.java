/*
 * Process-wide IPluginDownloadApi whose only work is forwarding plugin odex requests to the
 * PluginOdexHelper singleton. getInstance creates the instance lazily and takes the class lock
 * only while instance is still null.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;

public class PluginDownloadApiImpl implements IPluginDownloadApi {
    public static IPluginDownloadApi instance;

    public static IPluginDownloadApi getInstance() {
        if (instance == null) {
            synchronized (PluginDownloadApiImpl.class) {
                if (instance == null) {
                    instance = new PluginDownloadApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void pluginOdex(Context context, PluginFileInfo pluginFileInfo) {
        PluginOdexHelper.getInstance().odex(context, pluginFileInfo);
    }

}
