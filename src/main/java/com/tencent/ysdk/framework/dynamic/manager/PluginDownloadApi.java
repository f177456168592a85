package com.tencent.ysdk.framework.dynamic.manager;

import com.tencent.ysdk.framework.dynamic.utils.Reflect;

/**
 * Reaches the shell's IPluginDownloadApi by name, as the framework reaches the shell elsewhere.
 */
public class PluginDownloadApi {

    public static final String SHELL_IMPL = "com.tencent.ysdk.shell.PluginDownloadApiImpl";

    public static IPluginDownloadApi getPluginDownloadApi() {
        return Reflect.on(SHELL_IMPL).call("getInstance").get();
    }
}
