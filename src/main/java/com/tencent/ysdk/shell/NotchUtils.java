/*
 * Decides on each call whether an activity's screen counts as notched, using a stored config
 * switch, the window's cutout and a vendor check.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.view.WindowInsets;

/**
 * Whether the SDK's screens treat the activity's screen as notched: never while the game has
 * turned notch support off (YSDKApi.setNotchSupport); else when its window's insets report a
 * cutout or the vendor reports a notch (that check's reflection failures pass to the caller).
 */
public class NotchUtils {

    public static boolean isNotchScreen(Activity activity) throws ReflectiveOperationException {
        if (!ConfigManager.getBoolean("YSDK_NOTCH_SUPPORT", true)) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // This reads as (insets reported and a cutout present) or a vendor notch, so the vendor
        // reflection runs only when no cutout is found. Insets are null while the decor view is
        // not attached, which leaves only the vendor check.
        return insets != null && insets.getDisplayCutout() != null || new NotchScreenHelper().isVivoNotchSupported(activity);
    }
}
