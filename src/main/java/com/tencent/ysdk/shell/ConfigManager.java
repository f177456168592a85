package com.tencent.ysdk.shell;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shell's settings by key (the backend address, the app id, module switches). A key that was
 * never set reads as the caller's default.
 */
public class ConfigManager {

    private static final Map<String, String> values = new ConcurrentHashMap<>();

    public static void set(String key, String value) {
        values.put(key, value);
    }

    public static String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)).trim());
    }
}
