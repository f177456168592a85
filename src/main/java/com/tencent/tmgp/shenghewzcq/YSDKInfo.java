/*
 * Holds the current platform name and account credentials as static fields, with the platform
 * defaulting to QQ and the rest empty.
 */
package com.tencent.tmgp.shenghewzcq;

public class YSDKInfo {

    //默认是“QQ”
    public static String PlatformName = "QQ";
    public static String UserID = "";

    public static String OpenId = "";
    public static String OpenKey = "";
	public static String accessToken = "";
	public static String payToken = "";
}
