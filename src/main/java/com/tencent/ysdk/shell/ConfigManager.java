/*
 * Merges the ini asset under values set in code and serves them as strings, ints or booleans. Keys
 * set before init keep their values, and a later set always wins.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.libware.file.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shell's settings by key (the backend address, the app id, module switches): the app's
 * assets/ysdkconf.ini ("KEY=value" lines), then what {@link #set} puts over them. A key that was
 * never set reads as the caller's default.
 */
public class ConfigManager {

    /**
     * A ConcurrentHashMap holds no nulls, so set needs a non-null key and value.
     */
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    /** Reads ysdkconf.ini; keys already set stay as they are. A missing file is only logged. */
    public static void init(Context context) {
        Properties ini = new Properties();
        try (InputStream in = context.getAssets().open("ysdkconf.ini")) {
            // Properties.load with a stream reads the file as ISO-8859-1.
            ini.load(in);
        } catch (IOException e) {
            Logger.w("YSDK_CONFIG", "ysdkconf.ini not read: " + e.getMessage());
        }
        for (String key : ini.stringPropertyNames()) {
            // Values are trimmed here, but values given to set are stored as passed.
            values.putIfAbsent(key, ini.getProperty(key).trim());
        }
    }

    public static void set(String key, String value) {
        values.put(key, value);
    }

    public static String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public static int getInt(String key, int defaultValue) {
        // A missing key reads as "", which goes to parseIntOrDefault together with the default.
        return BundleExtractor.parseIntOrDefault(getString(key, "").trim(), defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // Only "true", in any letter case, reads as true: a value of "yes" gives false even when
        // the default is true.
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)).trim());
    }
}
