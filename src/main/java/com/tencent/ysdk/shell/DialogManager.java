/*
 * One entry point that records a dialog on the stack and then shows it.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;

import com.tencent.ysdk.libware.util.DialogUtils;

/**
 * Shows a dialog on its activity, over the dialogs already on {@link DialogStackManager}.
 */
public class DialogManager {

    public static boolean showDialog(Dialog dialog) {
        // Pushing first hides the previous top, before the new dialog appears.
        DialogStackManager.getInstance().push(dialog);
        return DialogUtils.showSelf(dialog);
    }
}
