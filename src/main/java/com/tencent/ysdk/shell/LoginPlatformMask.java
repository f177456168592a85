/*
 * Holds the login platforms as a bit mask and answers whether given bits are set.
 */
package com.tencent.ysdk.shell;

/**
 * The platforms the login screen offers, as bits: 4 QQ, 8 WeChat, 16 phone.
 */
public class LoginPlatformMask {

    public final int mask;

    public LoginPlatformMask(int mask) {
        this.mask = mask;
    }

    public boolean has(int bit) {
        // Every bit passed in must be set. Example: with mask 12, has(4) is true, has(16) is
        // false, and has(20) is false because 16 is missing.
        return (mask & bit) == bit;
    }
}
