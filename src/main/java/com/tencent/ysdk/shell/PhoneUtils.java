/*
 * Checks a string against the mainland mobile pattern. Null or empty is rejected before the regex,
 * and matches requires the whole string to fit.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

/**
 * Mainland mobile numbers: eleven digits starting with 1 and then 3 to 9.
 */
public class PhoneUtils {

    public static boolean isPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("1[3-9]\\d{9}");
    }
}
