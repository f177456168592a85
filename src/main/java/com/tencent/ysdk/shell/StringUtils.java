/*
 * Null-tolerant string helpers: isEmpty treats null and "" alike but counts whitespace as content,
 * and getBytes always encodes as UTF-8.
 */
package com.tencent.ysdk.shell;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** UTF-8 bytes; null gives an empty array. */
    public static byte[] getBytes(String str) {
        return str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8);
    }
}
