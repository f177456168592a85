/*
 * Reads device identifiers: deviceId tries the telephony identifier first and falls back to
 * androidId, the secure-settings ANDROID_ID, whenever that gives nothing.
 */
package core.sdk.lib.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Identifiers of this device.
 */
public class DeviceUtil {

    public static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The phone's IMEI/MEID where the system hands it out; otherwise (Android 10 and later, or
     * without the phone-state permission) the Android ID.
     */
    public static String deviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this call throws SecurityException; the catch
            // logs it and leaves id null so the fallback below applies.
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            Logger2.warn("deviceId: " + e.getMessage());
        }
        // Both null and "" count as missing, so an empty telephony answer also yields the Android
        // ID.
        return TextUtils.isEmpty(id) ? androidId(context) : id;
    }
}
