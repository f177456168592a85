/*
 * Wraps URLEncoder's form encoding, so spaces become "+"; if UTF-8 were unsupported, the value
 * would be returned unencoded.
 */
package com.tencent.ysdk.shell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {

    /** UTF-8 form encoding; null encodes as "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
