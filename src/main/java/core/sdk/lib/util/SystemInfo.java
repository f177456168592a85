/*
 * Static read-only queries: build fields and the default locale come straight from the platform,
 * the cutout check reads the activity window's root insets, and the status bar height comes from
 * the framework's dimension resource.
 */
package core.sdk.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

import java.util.Locale;

/**
 * Facts about the phone and its system.
 */
public class SystemInfo {

    public static String brand() {
        return Build.BRAND;
    }

    public static String model() {
        return Build.MODEL;
    }

    public static String version() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Only the language code of the default locale, without its region.
     */
    public static String language() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Whether the screen has a cutout (notch); known from Android 9 on, once the window is
     * attached.
     */
    public static boolean hasDisplayCutout(Activity activity) {
        // The cutout API exists only from API 28, so older systems always answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null before the decor view is attached, and that case also
        // answers false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * Height of the status bar in pixels, 0 if the system does not say.
     */
    public static int statusBarHeight(Context context) {
        // Looks the framework dimension up by name; getIdentifier returns 0 when no such resource
        // exists, which maps to 0 pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
