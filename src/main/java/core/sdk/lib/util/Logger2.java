/*
 * Static wrapper over android.util.Log that writes every message under one tag; several names
 * share a level, so info and log write at info, warn and logWarning at warn, and error, logError
 * and logThrowable at error, with the Throwable overloads adding its stack trace.
 */
package core.sdk.lib.util;

import android.util.Log;

/**
 * The app side's logger: every part of the host and the hot update writes through it.
 */
public class Logger2 {
    /**
     * A single tag for every caller, so filtering the log by it shows all their output together.
     */
    public static final String TAG = "Logger2";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logThrowable(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
