/*
 * Names the active network as a short label, read fresh from the connectivity service on each
 * call.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * "wifi" on Wi-Fi, the access point name ("mobile" when it has none) on mobile data, "unknown"
     * without a connection.
     */
    public static String getApnName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so both cases
        // return "unknown".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String extra = info.getExtraInfo();
        // Every connected type other than Wi-Fi takes this branch, not only mobile data. Its extra
        // info is lowercased, and an empty one gives "mobile".
        return StringUtils.isEmpty(extra) ? "mobile" : extra.toLowerCase();
    }
}
