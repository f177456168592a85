/*
 * Both helpers route their work through one Handler bound to the main looper.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when already there, else posted to it.
 */
public class UiThreadHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs synchronously, before runOnUiThread returns; from any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void showDialog(final Dialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show must run on the main thread, hence the routing.
                dialog.show();
            }
        });
    }
}
