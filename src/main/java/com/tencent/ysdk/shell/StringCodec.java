/*
 * Decodes with Base64.DEFAULT, then as UTF-8; malformed UTF-8 bytes become replacement characters
 * rather than failing. Only Base64's IllegalArgumentException is turned into the empty string.
 */
package com.tencent.ysdk.shell;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The launch data a host hands the shell (cloud-game extras, login commands) comes Base64-encoded
 * UTF-8 text; {@link #decode} gives the text, "" for input that is not Base64.
 */
public class StringCodec {

    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
