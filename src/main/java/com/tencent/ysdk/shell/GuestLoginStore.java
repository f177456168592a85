/*
 * Saves and restores one guest login in a private preferences file of the application context; the
 * presence of "open_id" decides whether a record exists, and clear wipes the whole file.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * The stored guest login, in the shell's preferences. With none stored, {@link #load} answers a
 * failed record (flag 3100) with no open id, so a first guest login asks the backend for a new
 * account.
 */
public class GuestLoginStore {

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getApplicationContext()
                .getSharedPreferences("ysdk_guest_login", Context.MODE_PRIVATE);
    }

    public static GuestLoginRet load() {
        SharedPreferences prefs = prefs();
        GuestLoginRet ret = new GuestLoginRet();
        // The check rests on the "open_id" key alone; any other field that is absent falls back to
        // "" or 0.
        if (!prefs.contains("open_id")) {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "no guest login record";
            return ret;
        }
        ret.open_id = prefs.getString("open_id", "");
        ret.accessToken = prefs.getString("access_token", "");
        ret.reg_channel = prefs.getString("reg_channel", "");
        ret.user_type = prefs.getInt("user_type", 0);
        ret.pf = prefs.getString("pf", "");
        ret.pf_key = prefs.getString("pf_key", "");
        return ret;
    }

    public static boolean save(GuestLoginRet ret) {
        // commit writes synchronously and reports whether the write succeeded, which becomes the
        // return value.
        return prefs().edit()
                .putString("open_id", ret.open_id)
                .putString("access_token", ret.accessToken)
                .putString("reg_channel", ret.reg_channel)
                .putInt("user_type", ret.user_type)
                .putString("pf", ret.pf)
                .putString("pf_key", ret.pf_key)
                .commit();
    }

    /** Removes the stored record; answers how many there were. */
    public static int clear() {
        SharedPreferences prefs = prefs();
        // The count is 1 or 0, because the file holds at most one record.
        int count = prefs.contains("open_id") ? 1 : 0;
        // clear() removes every key in the file, not only the six that save writes.
        prefs.edit().clear().commit();
        return count;
    }
}
