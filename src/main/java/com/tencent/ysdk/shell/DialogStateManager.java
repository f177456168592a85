/*
 * Keeps at most one loading dialog, tied to the activity it was built on; showLoading reuses it
 * while the front activity is the same and rebuilds it when that activity changes.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * The shell's loading spinner: one {@link CommonLoadingDialog} over the activity in front.
 * Called on the main thread.
 */
public class DialogStateManager {

    private static final DialogStateManager instance = new DialogStateManager();

    private CommonLoadingDialog loadingDialog;

    public static DialogStateManager getInstance() {
        return instance;
    }

    public void showLoading() {
        Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A dialog owned by another activity is dismissed and replaced, so the spinner always sits
        // on the activity now in front.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
            hideLoading();
            loadingDialog = new CommonLoadingDialog(activity);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoading build a fresh dialog.
            loadingDialog = null;
        }
    }
}
