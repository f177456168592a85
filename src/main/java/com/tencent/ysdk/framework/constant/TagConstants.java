package com.tencent.ysdk.framework.constant;

/**
 * Tag strings for each login mode and for the platform anti-addiction check.
 */
public class TagConstants {
    // login方式配置
    public static final String YSDK_LOING_QQ         = " YSDK_LOGIN_QQ";            // qq 登录tag
    public static final String YSDK_LOGIN_WX         = "YSDK_LOGIN_WX";             // wx 登录tag
    public static final String YSDK_LOGIN_GUEST      = "YSDK_LOGIN_GUEST";          // 游客登录 tag
    public static final String YSDK_LOGIN_FREE       = "YSDK_LOGIN_FREE";           // 免登陆 tag
    public static final String YSDK_LOGIN_CORE       = "YSDK_LOGIN_CORE";           // core tag

    public static final String YSDK_LOGIN_ANTI_ADDICTION = "YSDK_LOGIN_ANTI_ADDICTION"; // platform 防沉迷检测

}
