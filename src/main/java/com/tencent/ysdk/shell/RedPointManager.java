/*
 * The keys are YSDK_RED_POINT_ plus the inner id, stored in PrefsStore. isShowRedPoint compares
 * against them, and clearRedPoint writes them and notifies the immersiveIcon module.
 */
package com.tencent.ysdk.shell;

/**
 * An icon's red point shows until the user opens the icon; it shows again when the backend gives
 * the icon a new red-point version. The version cleared is stored per inner id.
 */
public class RedPointManager {
    public static final String TAG = "YSDK_RED_POINT";

    public static boolean isShowRedPoint(String innerId, int version) {
        Object cleared = PrefsStore.get("YSDK_RED_POINT_" + innerId);
        // Shows unless the stored value equals this version. A stored 3 hides version 3 but shows
        // version 4, and an icon never cleared (null) always shows.
        return !Integer.valueOf(version).equals(cleared);
    }

    /** Stores the cleared version and tells the icon module's listener. */
    public static void clearRedPoint(String innerId, int version) {
        PrefsStore.put("YSDK_RED_POINT_" + innerId, version);
        ModuleBase module = ModuleRegistry.getInstance().getModule("immersiveIcon");
        if (module instanceof ImmersiveIconModule) {
            ((ImmersiveIconModule) module).notifyStateChange(innerId, false);
        }
    }
}
