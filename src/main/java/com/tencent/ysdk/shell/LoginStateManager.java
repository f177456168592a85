/*
 * Holds the start time of the current login in one shared field.
 */
package com.tencent.ysdk.shell;

/**
 * When the login under way started; {@link LoginManager} reads it to report how long a login took.
 */
public class LoginStateManager {

    /**
     * This is 0 until the first onLoginStart call, and each new start overwrites it.
     */
    public static volatile long loginStartTime;

    public static void onLoginStart() {
        loginStartTime = System.currentTimeMillis();
    }
}
