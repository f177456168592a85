/*
 * Runs SDK startup from a ContentProvider's onCreate. It stores the Application, installs a crash
 * handler and checks that two classes resolve by reflection. It then has PluginManager load the
 * plugin, loads the native library and invokes the plugin's init with the loaded plugin info. Load
 * statistics are queued as maps in the static list and later handed, from a background thread, to
 * the delay-report API. An exception during onCreate, or a crash within ten seconds of init start,
 * clears the "sp_preload_plugin" preferences.
 */
package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.stat.DelayReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * YSDK的初始化工作，会在app启动时于一个ContentProvider的生命周期中运行：
 * 1. 加载YSDK的插件包
 * 2. 加载YSDK的SO库YSDK.so
 * 3. 执行插件的init函数，并传入已加载的插件信息
 *
 */
public class YSDKInitProvider extends ContentProvider {

    public static final String YSDK_DEFAULT_SO = "YSDK";

    public static final String STAT_PARAM_EVENT_NAME = "eventName";
    public static final String STAT_PARAM_FLAG = "flag";
    public static final String STAT_PARAM_RET_DETAIL = "retDetail";
    public static final String STAT_PARAM_EVENT_PARAMS = "eventParams";
    /**
     * Ten seconds in milliseconds, measured from mInitStartTime; a crash inside this window counts
     * as a launch crash.
     */
    public static final long MIN_CRASH_INTERVAL = 10 * 1000;
    public static final String TAG = "YSDK_INIT";
    public static final String DYNAMIC_TAG = "YSDK_PLUGIN";
    public static final String PROGUARD_RULES_ERROR = "请检查混淆配文件是否配置了-keep class com.tencent.** {*;}";
    /**
     * Set from the provider's context in onCreate and null before then; getApplicationContext
     * returns it.
     */
    public static Application mApplication;
    public static long mInitStartTime;
    /**
     * Set to true only after init returns without throwing, so a failed attempt leaves it false.
     */
    public static boolean mHasInitYSDK = false;
    public static boolean mHasLoadPlugin = false;
    /**
     * One HashMap per queued event, keyed by the STAT_PARAM_* names; null until the first
     * addStatList call.
     */
    public static ArrayList mStatList;

    public static Context getApplicationContext() {
        return mApplication;
    }

    public static boolean isLoadPlugin() {
        return mHasLoadPlugin;
    }

    @Override
    public boolean onCreate() {
        try {
            Logger.d(TAG, "YSDK init provider");
            mInitStartTime = System.currentTimeMillis();
            mApplication = (Application) getContext();
            // Registered before the plugin loads, so a crash during loading or init still clears
            // the preload record. The handler calls dealWithLaunchCrash, then passes the throwable
            // on to the handler it replaced.
            registerCrashHandler();
            // Only warns on failure and never throws, so loading goes ahead either way.
            checkProguardRules();
            // Guards against running load and init a second time in the same process once a run
            // has succeeded.
            if (!mHasInitYSDK) {
                boolean loadPlugin = PluginManager.getInstance().load(getContext());
                mHasLoadPlugin = loadPlugin;
                // Measured from mInitStartTime, so it also includes the crash handler registration
                // and the class check.
                long loadCostTime = System.currentTimeMillis() - mInitStartTime;
                Logger.d(DYNAMIC_TAG, "load result: " + loadPlugin);
                Logger.d(DYNAMIC_TAG, "load time: " + loadCostTime);
                // Fetched whether or not load succeeded, and passed to the plugin's init either
                // way.
                LoadedPluginInfo info = PluginManager.getInstance().getLoadedPluginInfo();
                YSDKDynamicUtil.loadSo(YSDK_DEFAULT_SO);
                YSDKDynamicUtil.invoke("init", mApplication, info);
                Logger.d(TAG, "onCreate: YSDK_INIT: " + (System.currentTimeMillis() - mInitStartTime));
                mHasInitYSDK = true;
                // Only a successful load queues a stat here. reportStatList runs in both cases and
                // sends whatever addStatList has queued.
                if (loadPlugin) {
                    reportLoadSuccess(loadCostTime);
                }
                reportStatList();
            }
        } catch (final Exception e) {
            // Any Exception from loading or init clears the preload record, and the failure is
            // only logged.
            clearLoadedPlugin(mApplication);
            Logger.e(TAG, "YSDK init provider e " + Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Resolves each class name with Reflect.on. If either lookup throws, it logs the hint and
     * shows it as a long Toast on the application context.
     */
    private void checkProguardRules() {
        try {
            Reflect.on("com.tencent.ysdk.innerapi.DynamicInnerApi");
            Reflect.on("com.tencent.ysdk.shell.framework.YSDKInnerApi");
        } catch (Exception e) {
            Log.e(TAG, PROGUARD_RULES_ERROR);
            Toast.makeText(YSDKInitProvider.getApplicationContext(), PROGUARD_RULES_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * All values are strings: loadResult and errorCode are "0", isPreload is "false" and loadTime
     * is in milliseconds. The stat is queued as YSDK_PLUGIN_LOAD with flag 0.
     */
    private void reportLoadSuccess(long loadTime) {
        Map paramsMap = new HashMap();
        paramsMap.put("loadResult", String.valueOf(0));
        paramsMap.put("loadTime", String.valueOf(loadTime));
        paramsMap.put("isPreload", String.valueOf(false));
        paramsMap.put("errorCode", String.valueOf(0));
        paramsMap.put("plugin_ver", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
        addStatList("YSDK_PLUGIN_LOAD", 0, "loadSuccess", paramsMap);
    }

    /**
     * Creates the list lazily and appends one map, so entries keep the order of the calls.
     */
    public static void addStatList(String eventName, int flag, String retDetail, Map eventParams) {
        if (mStatList == null) {
            mStatList = new ArrayList();
        }
        HashMap stat = new HashMap();
        stat.put(STAT_PARAM_EVENT_NAME, eventName);
        stat.put(STAT_PARAM_FLAG, flag);
        stat.put(STAT_PARAM_RET_DETAIL, retDetail);
        stat.put(STAT_PARAM_EVENT_PARAMS, eventParams);
        mStatList.add(stat);
    }

    /**
     * Reporting runs on a new thread so onCreate does not wait for it. Each queued map is passed
     * to reportPluginLoadEventDelay in list order.
     */
    public static void reportStatList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mStatList == null) {
                    return;
                }
                // The flag was autoboxed to Integer by addStatList and is unboxed here.
                for (HashMap stat : (ArrayList<HashMap>) mStatList) {
                    reportPluginLoadEventDelay(
                            (String) stat.get(STAT_PARAM_EVENT_NAME),
                            (Integer) stat.get(STAT_PARAM_FLAG),
                            (String) stat.get(STAT_PARAM_RET_DETAIL),
                            (HashMap) stat.get(STAT_PARAM_EVENT_PARAMS)
                    );
                }
            }
        }).start();
    }

    /**
     * Does not report at once. It wraps the report call in a Runnable inside a DelayReport and
     * hands it to the delay-report API, which decides when it runs.
     */
    public static void reportPluginLoadEventDelay(final String eventName, final int flag, final String retDetail, final Map eventParams) {

        DynamicInnerApi.getDelayReportApiInstance().addDelayReport(new DelayReport(new Runnable() {
            @Override
            public void run() {
                DynamicInnerApi.reportApiEventWithDeviceInfo(eventName, flag, retDetail, eventParams);
            }
        }));
    }

    /**
     * 启动后短时间内发生崩溃时，清除已加载插件的记录
     */
    public static void dealWithLaunchCrash() {
        // Example: a crash 9000 ms after start passes the check (9000 <= 10000) and clears the
        // record; a crash at 12000 ms leaves it alone.
        if (System.currentTimeMillis() - mInitStartTime <= MIN_CRASH_INTERVAL) {
            clearLoadedPlugin(mApplication);
        }
    }

    /**
     * Removes every key in the "sp_preload_plugin" preferences, not just one entry.
     */
    public static void clearLoadedPlugin(Context context) {
        Logger.d(TAG, "clearLoadedPlugin");
        // commit writes synchronously, so the clear is stored before a crashing process exits.
        context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * The previous default handler is captured before it is replaced, so throwables still reach
     * it; if there was none, nothing is forwarded.
     */
    private void registerCrashHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                dealWithLaunchCrash();
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * The provider serves no data: query, getType and insert return null, and delete and update
     * return 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // This query overload and the next one fall back to ContentProvider's default behaviour.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        return super.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
