/*
 * Lets a caller receive the network type and signal level in a single callback.
 */
package com.tencent.ysdk.shell;

/**
 * Gets the network type (0 none, 1 WiFi, 2 mobile) and its signal level (1 to 5, 0 unknown).
 */
public interface NetworkInfoListener {
    void onNetworkInfo(int networkType, int signal);
}
