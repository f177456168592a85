/*
 * Static helpers that run dialog-showing work on the Android main thread for a live activity.
 * showDialogInUiThread runs its runnable at once when called on the main looper and otherwise
 * queues it on the activity's decor view. showSelf always queues dialog.show() on the decor view
 * of the dialog's owner activity. Both return false when there is nothing usable to run on. A true
 * result means the work was run or queued, not that a dialog is now visible.
 */
package com.tencent.ysdk.libware.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.tencent.ysdk.libware.file.Logger;

public class DialogUtils {
    public static final String TAG = "YSDK.DialogUtils";

    /**
     * 在UI线程显示dialog.
     *
     * @return 是否已执行或投递
     */
    public static boolean showDialogInUiThread(final Activity act, final Runnable runnable) {
        // A null runnable is rejected before the activity is looked at.
        if (runnable == null) {
            return false;
        }
        // Work is skipped for an activity that is absent or already finishing, because a finishing
        // activity should not get new windows.
        if (act == null || act.isFinishing()) {
            return false;
        }

        try {
            // Comparing this thread's looper with the main looper tells whether we are already on
            // the UI thread. If we are, the runnable runs inline and finishes before this method
            // returns.
            if (Looper.myLooper() == Looper.getMainLooper()) { // UI线程
                runnable.run();
            } else { // 任意线程
                // Posting queues the runnable on the UI thread's message queue, so true is
                // returned before it has run.
                act.getWindow().getDecorView().post(runnable);
            }
        } catch (Exception e) {
            // Any Exception from the inline run or from reaching the window is logged and reported
            // as false.
            Logger.e(TAG, "showDialogInUiThread fail " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 在所属activity上显示dialog自己
     *
     * @return 是否已投递显示
     */
    public static boolean showSelf(final Dialog dialog) {
        // Holds the reason for the failure log written at the end. Each failure branch overwrites
        // it.
        String nooptMsg = "";
        if (dialog == null) {
            return false;
        }
        // This is null when the dialog has no owning activity, and then nothing is shown.
        final Activity act = dialog.getOwnerActivity();
        if (null == act) {
            nooptMsg = "act is null";
        } else if (act.isFinishing()) {
            nooptMsg = "activity is finishing";
        } else {
            try {
                // The show call is posted even when we are already on the UI thread, so it runs
                // after the current message has finished.
                act.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Errors from show() are swallowed here because the caller has already
                            // been told true.
                            dialog.show();
                        } catch (Throwable igno) {
                        }
                    }
                });
                return true;
            } catch (Throwable e) {
                nooptMsg = "showSelf error " + e.getLocalizedMessage();
            }
        }
        // Only the three failure paths reach this log; a successful post returns earlier.
        Logger.e(TAG, nooptMsg);

        return false;
    }


}
