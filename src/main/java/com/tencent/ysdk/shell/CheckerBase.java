/*
 * Static helpers that test an ActivityInfo or an intent against an expected activity name. Only
 * hasRequiredFlags logs a failure itself; the other checks leave logging to the caller through
 * logError.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * Checks of the host app's manifest; a failed check is logged under YSDK_CHECK.
 */
public class CheckerBase {

    public static void logError(String error) {
        Logger.e("YSDK_CHECK", error);
    }

    /** The activity is declared under that name and enabled. */
    public static boolean isActivityValid(ActivityInfo info, String activityName) {
        // A null info gives false; activityName must not be null.
        return info != null && activityName.equals(info.name) && info.enabled;
    }

    /** The activity handles rotation and keyboard changes itself, so it is not restarted. */
    public static boolean hasRequiredFlags(ActivityInfo info, String activityName) {
        int required = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        // Both bits are required: declaring only orientation gives false and logs the message.
        boolean ok = (info.configChanges & required) == required;
        if (!ok) {
            logError(activityName + " needs configChanges orientation|keyboardHidden");
        }
        return ok;
    }

    /** The intent opens that activity of this app. */
    public static boolean canResolveIntent(Intent intent, String activityName) {
        // Flags 0 means no extra matching options. Only the class name is compared, so an activity
        // of the same name in another package would also match.
        for (ResolveInfo info : AppContextHolder.getInstance().getApplicationContext()
                .getPackageManager().queryIntentActivities(intent, 0)) {
            if (activityName.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
