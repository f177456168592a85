/*
 * Lists the login platforms, each carrying an integer id, a platform string and a pf string. The
 * constructor derives both strings from the id through a switch over the PLATFORM_ID constants.
 * The two getEnum overloads map back from an id or from a pf string, and fall back to None when
 * nothing matches. The constructor can read these static constants only because they are
 * compile-time constants: a non-constant static field would not yet be initialized when the enum
 * values are built. The PLATFORM_STR and PF_STR sets differ for some platforms, for example "wx"
 * and "wechat" for WX.
 */
package com.tencent.ysdk.framework.common;

import android.text.TextUtils;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;

/**
 * YSDK支持的第三方平台。<br>
 * <ul>
 * <li>&nbsp;QQ: QQ用户登录</li>
 * <li>&nbsp;WX: 微信用户登录</li>
 * </ul>
 */
public enum ePlatform {
    /**
     * 未登录,PLATFORM_ID_NONE
     */
    None(0),
    /**
     * QQ登录,PLATFORM_ID_QQ
     */
    QQ(1),
    /**
     * 微信登录,PLATFORM_ID_WX
     */
    WX(2),
    /**
     * QZone登录,PLATFORM_ID_QZONE
     */
    QZone(3),
    /**
     * 应用宝登录,PLATFORM_ID_MYAPP
     */
    MyApp(4),
    /**
     * QQ浏览器登录,PLATFORM_ID_QQBROWSER
     */
    QQBrowser(5),
    /**
     * 3366 登录,PLATFORM_ID_3366
     */
    Game3366(6),
    /**
     * 游客登录，PLATFORM_ID_GUEST
     */
    @YSDKSupportVersion("1.2.3")
    Guest(7),
    /**
     * 免登陆自动登陆，PLATFORM_ID_FREE_LOGIN
     */
    @YSDKSupportVersion("1.3.3")
    FreeLogin(8),
    /**
     * 手机号登录，PLATFORM_ID_PHONE
     */
    Phone(9);
    /**
     * 未登录,对应值0,PLATFORM_STR_NONE
     */
    public static final int PLATFORM_ID_NONE = 0;
    /**
     * QQ登录,对应值1,PLATFORM_STR_QQ
     */
    public static final int PLATFORM_ID_QQ = 1;
    /**
     * 微信登录,对应值2,PLATFORM_STR_WX
     */
    public static final int PLATFORM_ID_WX = 2;
    /**
     * QZone登录,对应值3,PLATFORM_STR_QZONE
     */
    public static final int PLATFORM_ID_QZONE = 3;
    /**
     * 应用宝登录,对应值4,PLATFORM_STR_MYAPP
     */
    public static final int PLATFORM_ID_MYAPP = 4;

    /**
     * Spelled QQBROWER; it equals QQBrowser's id 5 and is the label used in both the constructor
     * switch and getEnum(int).
     */
    public static final int PLATFORM_ID_QQBROWER = 5;

    /**
     * 3366登录,对应值6,PLATFORM_STR_3366
     */
    public static final int PLATFORM_ID_3366 = 6;

    /**
     * guest登录，对应值7,PLATFORM_STR_GUEST
     */
    public static final int PLATFORM_ID_GUEST = 7;
    /**
     * Id of FreeLogin, matched in both the constructor and getEnum(int).
     */
    public static final int PLATFORM_ID_FREE_LOGIN = 8;

    /**
     * phone登录， PLATFORM_STR_PHONE
     */
    public static final int PLATFORM_ID_PHONE = 9;
    /**
     * 未登录,PLATFORM_ID_NONE
     */
    public static final String PLATFORM_STR_NONE = "desktop";
    /**
     * QQ登录,PLATFORM_ID_QQ
     */
    public static final String PLATFORM_STR_QQ = "qq";
    /**
     * 微信登录,PLATFORM_ID_WX
     */
    public static final String PLATFORM_STR_WX = "wx";

    /**
     * Second string set, stored in pfStr and the only set getEnum(String) accepts. It differs from
     * the platform strings for most platforms, for example "qq_m" against "qq".
     */
    public static final String PF_STR_NONE = "desktop_m";
    public static final String PF_STR_QQ = "qq_m";
    public static final String PF_STR_WX = "wechat";

    public static final String PF_STR_MYAPP = "myapp_m";
    public static final String PF_STR_QZONE = "qzone_m";

    public static final String PF_STR_QQBROWSER = "qqbrowser_m";

    public static final String PF_STR_3366 = "3366_m";
    public static final String PF_STR_QQHALL = "mobile";

    /**
     * QZone登录,PLATFORM_ID_QZONE
     */
    public static final String PLATFORM_STR_QZONE = "qzone";

    /**
     * 应用宝登录,PLATFORM_ID_MYAPP
     */
    public static final String PLATFORM_STR_MYAPP = "myapp";

    /**
     * qq浏览器登录，PLATFORM_ID_QQBROWER
     */
    public static final String PLATFORM_STR_QQBROWSER = "qqbrowser";
    /**
     * 3366登录,PLATFORM_ID_3366
     */
    public static final String PLATFORM_STR_3366 = "3366";
    public static final String PLATFORM_STR_QQHALL = "mobile";
    /**
     * 游客登录,PLATFORM_ID_GUEST
     */
    @YSDKSupportVersion("1.2.3")
    public static final String PLATFORM_STR_GUEST = "guest";

    /**
     * 应用宝免登录,PLATFORM_ID_FREE_LOGIN
     */
    @YSDKSupportVersion("1.3.3")
    public static final String PLATFORM_STR_FREE_LOGIN = "freelogin";

    /**
     * phone登录,PLATFORM_ID_PHONE
     */
    public static final String PLATFORM_STR_PHONE = "phone";

    /**
     * 免登陆自动登陆
     */
    @YSDKSupportVersion("1.3.3")
    public static final String PF_STR_FREE_LOGIN = "freelogin";
    /**
     * 手机号登录
     */
    public static final String PF_STR_PHONE_LOGIN = "phone";
    /**
     * guest登录,对应游客登录,PLATFORM_ID_GUEST
     */
    @YSDKSupportVersion("1.2.3")
    public static final String PF_STR_GUEST = "guest";

    /**
     * Id given in each constant's declaration; returned by val() and matched by getEnum(int).
     */
    public int value = 0;

    /**
     * Filled by the constructor switch; the "" initializer is replaced before construction
     * finishes.
     */
    public String platformStr = "";

    /**
     * Filled by the constructor switch alongside platformStr; for Guest, FreeLogin and Phone the
     * two strings are equal.
     */
    public String pfStr = "";

    /**
     * Example: WX(2) matches PLATFORM_ID_WX and gets "wx" and "wechat". None(0) matches no case
     * and takes the default, "desktop" and "desktop_m". Each declared id from 1 to 9 has its own
     * case, so only None reaches the default.
     */
    ePlatform(int value) {
        this.value = value;
        switch (value) {
            case PLATFORM_ID_QQ:
                platformStr = PLATFORM_STR_QQ;
                pfStr = PF_STR_QQ;
                break;
            case PLATFORM_ID_WX:
                platformStr = PLATFORM_STR_WX;
                pfStr = PF_STR_WX;
                break;
            case PLATFORM_ID_QZONE:
                platformStr = PLATFORM_STR_QZONE;
                pfStr = PF_STR_QZONE;
                break;
            case PLATFORM_ID_MYAPP:
                platformStr = PLATFORM_STR_MYAPP;
                pfStr = PF_STR_MYAPP;
                break;
            case PLATFORM_ID_3366:
                platformStr = PLATFORM_STR_3366;
                pfStr = PF_STR_3366;
                break;
            case PLATFORM_ID_GUEST:
                platformStr = PLATFORM_STR_GUEST;
                pfStr = PF_STR_GUEST;
                break;
            case PLATFORM_ID_FREE_LOGIN:
                pfStr = PF_STR_FREE_LOGIN;
                platformStr = PLATFORM_STR_FREE_LOGIN;
                break;
            case PLATFORM_ID_PHONE:
                pfStr = PF_STR_PHONE_LOGIN;
                platformStr = PLATFORM_STR_PHONE;
                break;
            case PLATFORM_ID_QQBROWER:
                platformStr = PLATFORM_STR_QQBROWSER;
                pfStr = PF_STR_QQBROWSER;
                break;
            default:
                platformStr = PLATFORM_STR_NONE;
                pfStr = PF_STR_NONE;
                break;

        }
    }

    /**
     * 得到enum，跟整型值比对<br>
     *
     * @param platform 整型的platform
     * @return enum的ePlatform
     */
    public static ePlatform getEnum(int platform) {
        // Starts as None, so 0, negatives and any id above 9 return None, and unlike the string
        // overload it logs nothing.
        ePlatform reVal = ePlatform.None;

        // For every declared constant x, getEnum(x.val()) returns x, since each id 1 to 9 has a
        // case and 0 keeps the None default.
        switch (platform) {
            case PLATFORM_ID_QQ:
                reVal = ePlatform.QQ;
                break;
            case PLATFORM_ID_WX:
                reVal = ePlatform.WX;
                break;
            case PLATFORM_ID_MYAPP:
                reVal = ePlatform.MyApp;
                break;
            case PLATFORM_ID_QZONE:
                reVal = ePlatform.QZone;
                break;
            case PLATFORM_ID_QQBROWER:
                reVal = ePlatform.QQBrowser;
                break;
            case PLATFORM_ID_3366:
                reVal = ePlatform.Game3366;
                break;
            case PLATFORM_ID_GUEST:
                reVal = ePlatform.Guest;
                break;
            case PLATFORM_ID_FREE_LOGIN:
                reVal = ePlatform.FreeLogin;
                break;
            case PLATFORM_ID_PHONE:
                reVal = ePlatform.Phone;
                break;
        }

        return reVal;
    }

    /**
     * 得到enum，跟pf字符串值比对<br>
     *
     * @param platformStr (QQ对应<code>qq_m</code>,WX对应<code>wechat</code>,<br>
     *                    MyApp对应<code>myapp_m</code>,QZone对应<code>qzone_m</code>,<br>
     *                    QQBrowser对应<code>qqbrowser_m</code>,Game3366对应<code>3366_m</code>,<br>
     *                    Guest对应<code>guest</code>,FreeLogin对应<code>freelogin</code>,Phone对应<code>phone</code>)
     * @return enum的ePlatform，无法匹配时为None
     */
    public static ePlatform getEnum(String platformStr) {
        // Null and "" return None at once, through TextUtils.isEmpty, with no warning logged.
        ePlatform reVal = ePlatform.None;
        if (TextUtils.isEmpty(platformStr)) {
            return reVal;
        }

        // Matches pf strings with case-sensitive equals, not platform strings. Example: "qq_m"
        // gives QQ, but "qq" gives None and logs a warning. "desktop_m" also ends in the warning
        // branch, yet still yields None.
        if (platformStr.equals(PF_STR_QQ)) {
            reVal = ePlatform.QQ;
        } else if (platformStr.equals(PF_STR_WX)) {
            reVal = ePlatform.WX;
        } else if (platformStr.equals(PF_STR_MYAPP)) {
            reVal = ePlatform.MyApp;
        } else if (platformStr.equals(PF_STR_QZONE)) {
            reVal = ePlatform.QZone;
        } else if (platformStr.equals(PF_STR_QQBROWSER)) {
            reVal = ePlatform.QQBrowser;
        } else if (platformStr.equals(PF_STR_3366)) {
            reVal = ePlatform.Game3366;
        } else if (platformStr.equals(PF_STR_GUEST)) {
            reVal = ePlatform.Guest;
        } else if (platformStr.equals(PF_STR_FREE_LOGIN)) {
            reVal = ePlatform.FreeLogin;
        } else if (platformStr.equals(PF_STR_PHONE_LOGIN)) {
            reVal = ePlatform.Phone;
        } else {
            // The warning is the only sign a non-empty string failed to match; the caller still
            // gets None.
            Logger.w("Bad platformStr:" + platformStr);
        }

        return reVal;
    }

    /**
     * enum对应的整型值
     *
     * @return 整型的platform
     */
    public int val() {
        // Same number as the constructor argument, so QZone.val() is 3 and None.val() is 0.
        return value;
    }

    /**
     * enum对应的字符串值(None对应<code>desktop</code>,QQ对应<code>qq</code>,WX对应<code>wx</code>,<br>
     * MyApp对应<code>myapp</code>,QZone对应<code>qzone</code>,<br>
     * Game3366对应<code>3366</code>)
     *
     * @return 字符串的platform
     */
    public String platformStr() {
        // Beyond the values listed above, the constructor gives "qqbrowser", "guest", "freelogin"
        // and "phone" for QQBrowser, Guest, FreeLogin and Phone.
        return platformStr;
    }

    /**
     * For every constant x, getEnum(x.pfStr()) returns x. For None, "desktop_m" reaches None only
     * through the warning branch.
     */
    public String pfStr() {
        return pfStr;
    }
}
