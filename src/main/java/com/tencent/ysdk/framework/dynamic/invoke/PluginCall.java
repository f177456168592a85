/*
 * Runs chained reflective calls on a class that is resolved through the loaded plugin's class
 * loader. If no plugin is loaded, reflect stays null and call throws PluginCallException.
 */
package com.tencent.ysdk.framework.dynamic.invoke;

import com.tencent.ysdk.framework.dynamic.exception.PluginCallException;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;

public class PluginCall {

    public Reflect reflect;

    public PluginCall(String className) {

        LoadedPluginInfo info = PluginManager.getInstance().getLoadedPluginInfo();
        if(info != null) {
            reflect = Reflect.on(className, info.getClassLoader());
        }
    }

    public static PluginCall on(String className) {
        return new PluginCall(className);
    }

    public  PluginCall call(String name, Object ...args) {
        if(reflect == null) {
            throw new PluginCallException("reflect object is null! the plugin may not loaded!");
        }
        // Each call replaces reflect with that call's result, so get returns the value of the last
        // call.
        reflect = reflect.call(name, args);
        return this;
    }

    public  Object get() {
        return reflect.get();
    }

}
