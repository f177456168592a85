/*
 * A lazily created singleton that holds process-wide state for the shell. Until init runs, the
 * context is null, the ids are "" and the looper slots are null. getApplication casts the
 * application context, so init needs a context whose application context is an Application. init
 * reads the ids and flags from ConfigManager and the channel from the installed APK. It then
 * starts one HandlerThread per empty looper slot and registers a listener that weakly keeps the
 * last resumed activity.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ysdk.framework.YSDKFrameworkInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.ChannelInfoUtils;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.PackageUtils;
import com.tencent.ysdk.shell.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The shell's context: the application, the activity in front, the app ids, the debug and sandbox
 * flags, the SDK version and three worker loopers (0 and 1 for the modules, 2 for the request
 * dispatcher). {@link #init} fills it once when the shell starts.
 */
public class AppContextHolder {

    /**
     * Declared volatile so that getInstance's double-checked creation never hands another thread
     * the reference before the constructor's field writes are visible.
     */
    private static volatile AppContextHolder instance;

    private Context applicationContext;
    /**
     * A weak reference, so the holder never keeps an activity alive. It starts empty, so
     * getActivity returns null until the first resume.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String appId = "";
    private String wxAppId = "";
    private String channel = UserLoginRet.DEFAULT_CHANNEL;
    private boolean debug;
    private boolean sandbox;
    /**
     * Only null slots are filled, so a second init reuses the running threads instead of starting
     * more.
     */
    private final Looper[] loopers = new Looper[3];

    public static AppContextHolder getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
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
        getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Each resume replaces the reference with the resumed activity; no other callback
                // changes it.
                activity = new WeakReference<>(resumed);
            }
        });
        appId = ConfigManager.getString("QQ_APP_ID", "");
        wxAppId = ConfigManager.getString("WX_APP_ID", "");
        // sourceDir is the path of the installed APK, and the channel id is read from that file.
        channel = readChannel(context.getApplicationInfo().sourceDir);
        debug = ConfigManager.getBoolean("YSDK_DEBUG", YSDKFrameworkInfo.IS_TEST_VERSION);
        sandbox = ConfigManager.getBoolean("YSDK_SANDBOX", false);
        for (int i = 0; i < loopers.length; i++) {
            if (loopers[i] == null) {
                // Each thread is named after its slot, for example YSDK_LOOPER_2 for the
                // dispatcher's. getLooper waits until the started thread has prepared its looper,
                // so the slot is filled when the loop ends.
                HandlerThread thread = new HandlerThread("YSDK_LOOPER_" + i);
                thread.start();
                loopers[i] = thread.getLooper();
            }
        }
    }

    /** The channel id the installed package carries; the default channel when it carries none. */
    private static String readChannel(String apkPath) {
        try {
            // An empty id and an IOException both fall back to the default channel. The exception
            // is only logged.
            String id = ChannelInfoUtils.getChannelId(apkPath);
            if (!StringUtils.isEmpty(id)) {
                return id;
            }
        } catch (IOException e) {
            Logger.debug("YSDK Channel", e);
        }
        return UserLoginRet.DEFAULT_CHANNEL;
    }

    public String getChannel() {
        return channel;
    }

    public String getOfferId() {
        // OFFER_ID from the settings, defaulting to the appId read from QQ_APP_ID in init.
        return ConfigManager.getString("OFFER_ID", appId);
    }

    /** Whether the game lets the SDK log in again on its own with the stored login. */
    public boolean isAutoLogin() {
        return ConfigManager.getBoolean("YSDK_AUTO_LOGIN", false);
    }

    /** The version of the platform's app on this device; "" when it is not installed. */
    public String getPlatformClient(ePlatform platform) {
        // Only WX maps to the first package name; every other platform, None included, maps to the
        // second.
        return PackageUtils.getVersionName(applicationContext, platform == ePlatform.WX ? "com.tencent.mm" : "com.tencent.mobileqq");
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The application context; the shell's views and dialogs take their resources from it. */
    public Context getContext() {
        return applicationContext;
    }

    /**
     * Returns the same application context as getApplicationContext and getContext.
     */
    public Context getResourceContext() {
        return applicationContext;
    }

    public Application getApplication() {
        return (Application) applicationContext;
    }

    /** The activity last resumed, or null. */
    public Activity getActivity() {
        return activity.get();
    }

    public Looper getLooper(int index) {
        // index must be 0, 1 or 2, and any other value throws ArrayIndexOutOfBoundsException.
        // Before init, the slot holds null.
        return loopers[index];
    }

    public String getAppId() {
        return appId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getSdkVersion() {
        return YSDKFrameworkInfo.YSDK_VERSION;
    }
}
