/*
 * IconManager implements it: cancel puts the icon back, confirm leaves it closed.
 */
package com.tencent.ysdk.shell;

/**
 * Hears the user's answer in the icon's close dialog.
 */
public interface IconCloseListener {
    void onConfirmClose();

    void onCancelClose();
}
