/*
 * Closes the single WxUserDbHelper that WxLoginStore reads and writes.
 */
package com.tencent.ysdk.shell;

/**
 * Closes the WeChat store's database when the WeChat module is released.
 */
public class WxSessionCleaner {

    public static void clear() {
        WxUserDbHelper.getInstance().close();
    }
}
