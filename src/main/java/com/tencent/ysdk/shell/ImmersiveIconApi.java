/*
 * Exposes the immersive icon to the game: it opens a feature by tag, with or without extra data,
 * reports red-point changes, and registers a state-change listener.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * The game's calls into the immersive icon: open a feature by tag, hear red-point changes.
 */
public interface ImmersiveIconApi {
    void performAction(String tag, HashMap extra);

    void performActionByTag(String tag);

    void notifyStateChange(String innerID, boolean isRed);

    void regOnStateChangeListener(OnStateChangeListener listener);

    String getVersion();
}
