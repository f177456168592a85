package com.tencent.ysdk.shell;

import android.app.Activity;
import android.view.WindowInsets;

/**
 * Whether the activity's screen has a cutout (a notch), as its window's insets report it.
 */
public class NotchUtils {

    public static boolean isNotchScreen(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
