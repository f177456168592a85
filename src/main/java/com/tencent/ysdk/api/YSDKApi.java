/*
 * Forwards the game's calls to the SDK by name through YSDKDynamicUtil.invoke, with the arguments
 * in the order they were given. The class holds no state: every method is static and passes its
 * result straight through. Callbacks work only through the listeners set here, which are handed
 * over as they are.
 */
package com.tencent.ysdk.api;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

/**
 * The SDK's public entry for the game. Each call goes by name through YSDKDynamicUtil.invoke to
 * the loaded core plug-in, or to the shell when none is loaded.
 */
public class YSDKApi {

    public static void init() {
        // The name string is the only link to the target: renaming this Java method changes
        // nothing at the target, while changing the string does.
        YSDKDynamicUtil.invoke("init");
    }

    public static void login(ePlatform platform) {
        // The platform value is passed through unchanged.
        YSDKDynamicUtil.invoke("login", platform);
    }

    public static void logout() {
        YSDKDynamicUtil.invoke("logout");
    }

    /**
     * Fills ret with the stored login.
     */
    public static void getLoginRecord(UserLoginRet ret) {
        YSDKDynamicUtil.invoke("getLoginRecord", ret);
    }

    public static String getPf() {
        // The invoke result is cast to String, so a result of another type throws
        // ClassCastException here.
        return (String) YSDKDynamicUtil.invoke("getPf");
    }

    public static String getPfKey() {
        // This is cast to String in the same way as getPf.
        return (String) YSDKDynamicUtil.invoke("getPfKey");
    }

    public static void setUserListener(UserListener listener) {
        // These setters only hand the listener over; when it is called back depends on the
        // receiving side.
        YSDKDynamicUtil.invoke("setUserListener", listener);
    }

    public static void setBuglyListener(BuglyListener listener) {
        YSDKDynamicUtil.invoke("setBuglyListener", listener);
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        YSDKDynamicUtil.invoke("setAntiAddictListener", listener);
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        YSDKDynamicUtil.invoke("setAntiRegisterWindowCloseListener", listener);
    }

    public static void setAntiAddictGameStart() {
        YSDKDynamicUtil.invoke("setAntiAddictGameStart");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        // The result object and the time value are passed on unchanged, in this order.
        YSDKDynamicUtil.invoke("reportAntiAddictExecute", ret, time);
    }

    public static void setNotchSupport(boolean support) {
        YSDKDynamicUtil.invoke("setNotchSupport", support);
    }

    /**
     * Hands on an intent that reached the game's activity: a platform app's login reply or wakeup.
     */
    public static void handleIntent(Intent intent) {
        YSDKDynamicUtil.invoke("handleIntent", intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and data go through untouched, in the order of
        // Activity.onActivityResult.
        YSDKDynamicUtil.invoke("onActivityResult", requestCode, resultCode, data);
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExtInfo, PayListener listener) {
        // All six values, including the raw resData bytes and the listener, are forwarded in this
        // order.
        YSDKDynamicUtil.invoke("recharge", zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCTime, long roleLevel, long roleLevelUpTime,
                                          HashMap<String, String> params) {
        // The eight role values are forwarded in the order of this signature.
        YSDKDynamicUtil.invoke("reportGameRoleInfo", zoneId, zoneName, roleId, roleName, roleCTime, roleLevel,
                roleLevelUpTime, params);
    }
}
