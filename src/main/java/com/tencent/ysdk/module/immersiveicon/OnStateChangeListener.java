package com.tencent.ysdk.module.immersiveicon;

/**
 * The game's listener for an icon's red point, by the icon's tag.
 */
public interface OnStateChangeListener {
    void onStateChange(String tag, boolean isRed);
}
