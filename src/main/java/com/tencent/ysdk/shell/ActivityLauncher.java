package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

/**
 * Opens a URL in the app that handles it, with the caller's extras and intent flags.
 */
public class ActivityLauncher {

    public static void openUrl(Context context, String url, Map extra, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        if (extra != null) {
            for (Object key : extra.keySet()) {
                intent.putExtra(String.valueOf(key), String.valueOf(extra.get(key)));
            }
        }
        context.startActivity(intent);
    }
}
