/*
 * Carries the outcome of a share: a return code from the constants below, a message, the channel
 * used, whether it came from a screen capture, pass-through data and a target URL. toString lists
 * every field for logging.
 */
package com.tencent.ysdk.module.share.impl;

/**
 * Share回调相关的数据结构
 */
public class ShareRet {
    /**
     * 分享渠道
     */
    public enum ShareType {
        // 屏幕截图
        WXFriend_Screen_Capture, // 微信好友截屏分享
        WXTimeLine_Screen_Capture, // 朋友圈截屏分享
        QQFriend_Screen_Capture, // qq好友截屏分享
        QZone_Screen_Capture, // qzone截屏分享


        //view
        WXFriend, // 微信好友分享
        WXTimeLine, // 微信朋友圈分享
        QQFriend, // qq好友分享
        QZone, // qzone分享

        /**
         * BBS is the only channel here with neither a screen-capture nor a URL variant.
         */
        BBS,

        // 分享Url
        WXFriendURL, //分享Url到微信好友
        WXTimeLineURL, // 分享Url到微信朋友圈
        QQFriendURL, // 分享Url到qq好友
        QZoneURL, // 分享Url到qzone
    ;
    }

    /**
     * 返回码定义
     */
    public static int SUCCESS = 7000;

    public static int ERR_WX_ERR_USER_CANCEL = 7001;
    public static int ERR_WX_ERR_AUTH_DENIED = 7002;
    public static int ERR_WX_ERR_SENT_FAILED = 7003;
    public static int ERR_WX_ERR_UNSUPPORT = 7004;
    public static int ERR_WX_ERR_ERR_COMM = 7005;
    public static int ERR_WX_ERR_UNKNOWN = 7006;

    public static int ERR_QQ_ERR_USER_CANCEL = 8001;
    public static int ERR_QQ_ERR_COMM = 8002;

    public static int ERR_BBS_USER_CANCEL = 8003;
    public static int ERR_BBS_ERR_COMM = 8004;



    public int retCode;
    public String retMsg;
    public ShareType shareType;
    /**
     * Defaults to false, so only screen-capture shares need to set it.
     */
    public boolean isFromCap = false; // 是否是通过截屏分享
    public String extInfo; // 分享回调时透传的数据
    public String url;//跳转的URL

    @Override
    public String toString() {
        return "ShareRet{" +
                "retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", shareType=" + shareType +
                ", isFromCap=" + isFromCap +
                ", extInfo='" + extInfo + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
