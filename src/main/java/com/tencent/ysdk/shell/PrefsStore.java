/*
 * Static access to a single preferences file. Every call fetches the file through the application
 * context, so AppContextHolder must already hold that context.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * The shell's stored values (SharedPreferences file YSDK_PREFS); get gives null for a key never
 * put.
 */
public class PrefsStore {

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getApplicationContext().getSharedPreferences("YSDK_PREFS", Context.MODE_PRIVATE);
    }

    public static Object get(String key) {
        // getAll returns each value in its stored type, so an int put here comes back as an
        // Integer.
        return prefs().getAll().get(key);
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
