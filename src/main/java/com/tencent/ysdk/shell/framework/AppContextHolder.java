package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ysdk.framework.YSDKFrameworkInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.PackageUtils;

import java.lang.ref.WeakReference;

/**
 * The shell's context: the application, the app id, the debug flag, the SDK version and three
 * worker loopers (0 and 1 for the modules, 2 for the request dispatcher). {@link #init} fills it
 * once when the shell starts.
 */
public class AppContextHolder {

    private static volatile AppContextHolder instance;

    private Context applicationContext;
    private String appId = "";
    private boolean debug;
    private final Looper[] loopers = new Looper[3];
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
        appId = ConfigManager.getString("QQ_APP_ID", "");
        debug = ConfigManager.getBoolean("YSDK_DEBUG", YSDKFrameworkInfo.IS_TEST_VERSION);
        for (int i = 0; i < loopers.length; i++) {
            if (loopers[i] == null) {
                HandlerThread thread = new HandlerThread("YSDK_LOOPER_" + i);
                thread.start();
                loopers[i] = thread.getLooper();
            }
        }
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /** The activity last created or resumed, or null. */
    public Activity getActivity() {
        return activity.get();
    }

    public String getChannel() {
        return ConfigManager.getString("CHANNEL", "00000000");
    }

    public String getOfferId() {
        return ConfigManager.getString("OFFER_ID", appId);
    }

    /** Whether the game lets the SDK log in again on its own with the stored login. */
    public boolean isAutoLogin() {
        return ConfigManager.getBoolean("YSDK_AUTO_LOGIN", false);
    }

    /** The version of the platform's app on this device; "" when it is not installed. */
    public String getPlatformClient(ePlatform platform) {
        return PackageUtils.getVersionName(applicationContext, platform == ePlatform.WX ? "com.tencent.mm" : "com.tencent.mobileqq");
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            activity = new WeakReference<>(created);
        }

        @Override
        public void onActivityResumed(Activity resumed) {
            activity = new WeakReference<>(resumed);
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Looper getLooper(int index) {
        return loopers[index];
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getSdkVersion() {
        return YSDKFrameworkInfo.YSDK_VERSION;
    }
}
