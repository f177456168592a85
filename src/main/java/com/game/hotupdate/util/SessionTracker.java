/*
 * Bridges worker threads to the update screen. Progress is turned into a whole percent, filtered
 * through ProgressHelper, and posted to MainController's main-thread handler together with a
 * message resolved from a string resource name. Errors are always posted. Two helpers build folder
 * paths under the app's data folder.
 */
package com.game.hotupdate.util;

import android.content.Context;

import app.ui.UpdateUiController;
import app.update.config.ResourceIds;
import app.util.ProgressHelper;
import com.game.hotupdate.core.MainController;

/**
 * Hands the stages' progress and errors, reported from their worker threads, to the update
 * screen on the main thread; names the folders the game's resources are unpacked to.
 */
public class SessionTracker {

    public static void trackProgress(Context context, final int id, long current, long total, String messageName) {
        // A total of zero or less gives 0%; otherwise 512 of 2048 gives 25. The multiplication is
        // done in long, so large byte counts don't overflow.
        final int percent = total <= 0 ? 0 : (int) (current * 100 / total);
        if (!ProgressHelper.changed(id, percent)) {
            return;
        }
        // The string is looked up on the calling thread, and only when the percent has changed.
        final String message = context.getString(ResourceIds.getStringRes(context, messageName));
        MainController.getInstance().handler.post(new Runnable() {
            public void run() {
                UpdateUiController.getInstance().updateProgress(id, percent, message);
            }
        });
    }

    public static void trackError(final int errorCode, final Object errorDetail) {
        MainController.getInstance().handler.post(new Runnable() {
            public void run() {
                UpdateUiController.getInstance().showError(errorCode, errorDetail);
            }
        });
    }

    public static String getDataDir(Context context) {
        return context.getApplicationInfo().dataDir + "/";
    }

    /**
     * This is the app's data folder plus "files/", always ending in a slash.
     */
    public static String getUnzipDir(Context context) {
        return getDataDir(context) + "files/";
    }
}
