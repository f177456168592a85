/*
 * One-line helper that writes a boolean with apply, so the disk write happens in the background.
 */
package com.tencent.ysdk.shell;

import android.content.SharedPreferences;

/**
 * Writes to a SharedPreferences file.
 */
public class PrefsUtil {

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
