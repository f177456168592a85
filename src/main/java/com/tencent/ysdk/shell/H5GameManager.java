/*
 * Holds one process-wide flag; volatile makes a write from one thread visible to readers on
 * others.
 */
package com.tencent.ysdk.shell;

/**
 * Whether the shell's H5 game support is on; H5GameModule turns it on from the setting
 * YSDK_H5GAME_SWITCH.
 */
public class H5GameManager {

    private static final H5GameManager instance = new H5GameManager();

    public volatile boolean enabled;

    public static H5GameManager getInstance() {
        return instance;
    }
}
