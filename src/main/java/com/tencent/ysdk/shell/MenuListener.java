/*
 * Lists the speed-test panel's callbacks to its owner; a retest does nothing unless the owner
 * overrides it.
 */
package com.tencent.ysdk.shell;

/**
 * What the speed-test panel's buttons ask of its owner: the app store's acceleration list, its
 * VPN page, starting acceleration (answering the app store's state), and a retest.
 */
public interface MenuListener {
    void onAccelerateListClick();

    void onVpnClick();

    YybStatus onAccelerateClick();

    default void onRetestClick() {
    }
}
