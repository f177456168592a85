/*
 * Wraps the opening of a URL as a Runnable so it can be handed to a thread or handler. The
 * activity and URL are fixed when the task is built.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

/**
 * Opens a URL from an activity, as {@link ActivityLauncher#openUrl} does, when run.
 */
public class OpenUrlTask implements Runnable {

    public final Activity activity;
    public final String url;

    public OpenUrlTask(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        ActivityLauncher.openUrl(activity, url, null, 0);
    }
}
