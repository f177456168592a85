/*
 * Loads native libraries for the SDK and forwards API calls by reflection to either the core
 * plugin or the built-in shell implementation. invoke picks the target on each call from
 * YSDKInitProvider's plugin-loaded flag, and turns any failure into crash handling and a null
 * result. Patch libraries are looked up in a directory laid out by ABI: getLibDirABI builds an
 * ordered set of directory names from the device's ABIs through mapABI, and loadPatchLib loads the
 * first non-empty match with System.load. The one-argument loadPatchLib takes that directory from
 * the loaded plugin's file info.
 */
package com.tencent.ysdk.framework.dynamic;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.invoke.PluginCall;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class YSDKDynamicUtil {

    public static final String TAG = "YSDKDynamicUtil";

    public static final String CORE_API = "com.tencent.ysdk.core.framework.YSDKInnerApi";

    public static final String SHELL_API = "com.tencent.ysdk.shell.framework.YSDKInnerApi";
    public static final String INIT_METHOD = "init";
    public static final String REPORT_ERROR_METHOD = "reportStatError";

    /**
     * load default so file
     */
    public static void loadDefaultSo(String soName) {
        Logger.d(TAG, "loadDefaultSo");
        // A failure is only logged, so callers cannot tell whether the library loaded; catching
        // Throwable also covers errors such as UnsatisfiedLinkError.
        try {
            System.loadLibrary(soName);
            Logger.d(TAG, "YSDKSo module is OK");
        } catch (Throwable ex) {
            ex.printStackTrace();
            Logger.d(TAG, "YSDKSo module is bad");
        }
    }

    /**
     * 通过反射调用core插件或shell里的接口
     */
    public static Object invoke(String methodName, Object ...args) {
        try {
            // On the plugin path CORE_API is resolved through the plugin's class loader; otherwise
            // SHELL_API is loaded from the host's own classes.
            if(YSDKInitProvider.isLoadPlugin()) {
                return PluginCall.on(CORE_API).call(methodName, args).get();
            } else {
                return Reflect.on(SHELL_API).call(methodName, args).get();
            }
        } catch (Throwable e) {
            switch (methodName) {
                case INIT_METHOD: { // 初始化时崩溃，清除已加载的插件
                    YSDKInitProvider.clearLoadedPlugin(YSDKInitProvider.getApplicationContext());
                    break;
                }
                case REPORT_ERROR_METHOD : { // 上报接口本身崩溃，不再上报
                    YSDKInitProvider.dealWithLaunchCrash();
                    break;
                }
                default: { // 其他方法崩溃，处理启动崩溃并上报
                    YSDKInitProvider.dealWithLaunchCrash();
                    DynamicInnerApi.reportStatError(null, e);
                    break;
                }
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * add load patch so
     * @param soPatchZipFile    so patch directory
     * @param soName            so file name
     */
    public static boolean loadPatchLib(File soPatchZipFile, String soName) {
        String errorMessage = "";
        if(soPatchZipFile == null || TextUtils.isEmpty(soName)) {
            errorMessage = "illegal parameter!";
            Logger.d(TAG, errorMessage);
            return false;
        }
        // The name is given without prefix and suffix: "foo" is looked up as libfoo.so, so a name
        // that already ends in .so is rejected.
        if(soName.endsWith(".so")) {
            errorMessage = "illegal libName!";
            Logger.d(TAG, errorMessage);
            return false;
        }
        Set<String> libDirABI = getLibDirABI();
        final String patchFileName = "lib" + soName + ".so";
        File patchFile = null;
        // ABIs are tried in preference order and the first existing, non-empty file wins; for
        // example, with arm64-v8a before armeabi-v7a, <dir>/arm64-v8a/libfoo.so is checked before
        // <dir>/armeabi-v7a/libfoo.so.
        for(String abi : libDirABI) {
            String soPatchPath = soPatchZipFile.getAbsolutePath() + "/" + abi + "/" + patchFileName;
            File tempFile = new File(soPatchPath);
            if(tempFile.exists() && tempFile.length() > 0) {
                patchFile = tempFile;
                break;
            }
        }
        if(patchFile != null) {
            Logger.d(TAG, "find matched lib file : " + patchFile.getAbsolutePath());
        } else {
            return false;
        }
        try {
            System.load(patchFile.getAbsolutePath());
            Logger.d(TAG, "load patch lib success : " + soName);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * abi map
     */
    public static Set getLibDirABI() {
        // LinkedHashSet keeps the device's preference order and drops duplicates; for example,
        // SUPPORTED_ABIS arm64-v8a, armeabi-v7a, armeabi yields arm64-v8a, armeabi-v7a, armeabi,
        // because armeabi from the v7a mapping is not added twice.
        Set libDirs = new LinkedHashSet<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            for (String abi : supportedAbis) {
                libDirs.addAll(mapABI(abi));
            }
        } else {
            // Below API 21 only the single primary CPU_ABI is read.
            String abi = Build.CPU_ABI;
            libDirs.addAll(mapABI(abi));
        }
        return libDirs;
    }

    public static Set mapABI(String abi) {
        Set abiSet = new LinkedHashSet<>();
        // An unknown ABI name maps to an empty set and so adds no directory to search.
        switch(abi) {
            case "armeabi-v7a":
            case "armeabi-v7a-hard":
                abiSet.add("armeabi-v7a");
                // v7a 也兼容 armeabi
            case "armeabi":
                abiSet.add("armeabi");
                break;
            case "arm64-v8a":
                abiSet.add("arm64-v8a");
                break;
            case "x86":
                abiSet.add("x86");
                break;
            case "x86_64":
                abiSet.add("x86_64");
                break;
            case "mips":
                abiSet.add("mips");
                break;
            case "mips64":
                abiSet.add("mips64");
                break;
            default:
                break;
        }
        return abiSet;
    }

    /**
     * load sdk so patch lib;
     */
    public static boolean loadPatchLib(String soName) {
        String errorMessage = "";
        if(TextUtils.isEmpty(soName)) {
            errorMessage = "illegal parameter!";
            Logger.d(TAG, errorMessage);
            return false;
        }
        if(soName.endsWith(".so")) {
            errorMessage = "illegal libName!";
            Logger.d(TAG, errorMessage);
            return false;
        }
        LoadedPluginInfo loadedPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        // The patch directory is the lib path recorded for the plugin that is currently loaded.
        String soDirPath = loadedPluginInfo.getPluginFileInfo().getLibPath();
        File soZipFile = new File(soDirPath);
        return loadPatchLib(soZipFile, soName);
    }

    public static void loadSo(String soName) {
        // This goes only through the default library path; no patch lookup is done here.
        loadDefaultSo(soName);
    }

}
