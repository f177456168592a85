/*
 * Bridges the Android side to the Unity player. launchActivity swaps the current Activity for
 * another one. sendCallback forwards a method name and a text message to the Unity object named by
 * callbackObject. The static strings hold the object and method names that callers pass in.
 */
package app.dorvebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.update.config.UpdateConfig;
import app.ui.UpdateUiController;
import core.sdk.lib.util.Logger2;
import app.unzip.LifecycleUtils;

import com.unity3d.player.UnityPlayer;

import my.alvinex.common.R;

public class DorveBex {
    
    /**
     * Target GameObject for every UnitySendMessage made by sendCallback; changing it redirects all
     * callbacks.
     */
    public static String callbackObject = "(KYsdk_callback)";
    public static String emptyTarget = "";
    public static String onLoginSuccessMethod = "OnAndroidLoginSuccess";
    public static String onLogoutMethod = "OnLogoutAccount";
    public static String emptyMethod = "";
    public static String quitGameMethod = "QuitGame";
    public static String downloadingMethod = "DownLoading";
    public static String movingFileMethod = "OnMovingFile";
    public static String copyCompleteMethod = "CopyFileComplete";
    public static String batteryChangedAction = "ACTION_BATTERY_CHANGED";


    /**
     * Precondition: context must be an Activity, because it is cast after startActivity; a plain
     * Context throws ClassCastException with the new Activity already launched. Unless a restart
     * is pending, the startup views are hidden first, which needs UpdateUiController.bindViews to
     * have run.
     */
    public static void launchActivity(Context context, Class<?> activityClass) {
        if (!UpdateConfig.restartPending) {
            UpdateUiController.getInstance().hideStartupViews();
        }
        LifecycleUtils.reset();
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
        Activity currentActivity = (Activity) context;
        currentActivity.finish();
        // Called after finish so that the given animation replaces the default exit transition.
        currentActivity.overridePendingTransition(R.anim.normal, R.anim.normal);
    }

    public static void sendCallback(String methodName, String message) {
        try {
            // Null messages become empty strings, and any exception is logged with the method name
            // and message instead of being thrown, so callers never see a failure.
            if (message == null)
                message = "";
            UnityPlayer.UnitySendMessage(callbackObject, methodName, message);
        } catch (Exception e) {
            Logger2.error("sendCallback " + methodName + " error : " + message);
        }
    }
}
