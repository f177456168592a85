/*
 * Holds the SDK version string and derives from it an integer plugin-host version, which is
 * computed once when the class initializes.
 */
package com.tencent.ysdk.framework;

/**
 * YSDK依赖的框架本身的版本信息
 *
 */
public class YSDKFrameworkInfo {

    /**
     * YSDK 版本号
     */
    public static final String YSDK_VERSION = "2.0.11";

    /**
     * 插件化宿主app的版本号，版本号生成规则为将ysdk版本号强转为约定好的整型
     */
    public static final int YSDK_PLUGIN_HOST_VERSION = buildPluginHostVersion();

    /**
     * YSDK是否为测试版本，true为测试版，false为正式版
     */
    public static final boolean IS_TEST_VERSION = false;

    public static int buildPluginHostVersion() {
        String[] parts = YSDK_VERSION.split("\\.");
        if (parts.length != 3) {
            return -1;
        }

        int majorVer = Integer.parseInt(parts[0]);
        int minorVer = Integer.parseInt(parts[1]);
        int patchVer = Integer.parseInt(parts[2]);

        // Example: "2.0.11" splits into 2, 0 and 11, giving 2*1000 + 0*100 + 11 = 2011; a version
        // without exactly three dot-separated parts yields -1.
        return majorVer * 1000 + minorVer * 100 + patchVer;
    }
}
