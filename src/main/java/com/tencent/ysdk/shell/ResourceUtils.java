package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * Looks up the shell's resources by name in the app's package; 0 when there is none.
 */
public class ResourceUtils {

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    private static int getIdentifier(String name, String type) {
        Context context = AppContextHolder.getInstance().getResourceContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
