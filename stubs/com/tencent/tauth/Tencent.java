package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ open SDK. The QQ app is not here: it counts as not installed, so a share
 * ends in the listener's onError, unless a run sets {@link #installed}; then the share is kept in
 * {@link #shared} and completes.
 */
public class Tencent {
    public static boolean installed = false;
    public static final List<Bundle> shared = new ArrayList<>();

    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!installed) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        shared.add(params);
        listener.onComplete(null);
    }
}
