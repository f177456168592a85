/*
 * Resolves resource ids by name through the application context's resources and its package name;
 * the three public lookups differ only in the resource type they pass to getIdentifier.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * The app's resource ids by name, looked up at run time; 0 when there is no such resource.
 */
public class ResourceUtils {

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        // AppContextHolder must already hold the application context; each call looks the name up
        // again, with nothing cached.
        Context context = AppContextHolder.getInstance().getApplicationContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
