/*
 * Tests how YSDKInitProvider and PluginManager choose, load and roll back a plug-in recorded in
 * the sp_preload_plugin preferences. setUp clears the statics of YSDKInitProvider, PluginManager
 * and DynamicInnerApi to act as a fresh process, and keeps the default uncaught-exception handler.
 * tearDown restores that handler because a provider start installs its own. record builds records
 * with a host window of minHost to minHost + 10, which writeToSp stores. Outcomes are read from
 * the last mStatList entry's event params, from ShadowLog or from the preferences themselves.
 */
package com.tencent.ysdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.framework.dynamic.context.PluginContext;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.MD5;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.shell.CgiReportItem;
import com.tencent.ysdk.shell.ModuleRegistry;
import com.tencent.ysdk.shell.ReportModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dalvik.system.DexClassLoader;
import run.ProgramRun;

@RunWith(RobolectricTestRunner.class)
public class YSDKInitProviderTest {

    private Application app;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Saved before any test runs startProviders, which replaces the default handler.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        resetProcess();
        YSDKInitProvider.mApplication = app;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** A new process: the statics a real app start begins with. */
    private static void resetProcess() {
        YSDKInitProvider.mHasInitYSDK = false;
        YSDKInitProvider.mHasLoadPlugin = false;
        YSDKInitProvider.mStatList = null;
        PluginManager.sInstance = null;
        PluginManager.mPluginBaseDir = null;
        DynamicInnerApi.sDelayReportApi = null;
    }

    private SharedPreferences preload() {
        return app.getSharedPreferences("sp_preload_plugin", 0);
    }

    /**
     * For example, record(host - 11, ...) covers host - 11 to host - 1, just below the current
     * host, and record(host + 1, ...) starts just above it.
     */
    private static PluginFileInfo record(int minHost, int version, File file, String md5) {
        return new PluginFileInfoBuilder().setMinHostVersion(minHost).setMaxHostVersion(minHost + 10)
                .setPluginVersion(version).setFilePath(file.getPath()).setPluginMd5(md5).build();
    }

    /**
     * A small file that is not an APK; records match it through its MD5.
     */
    private File pluginFile() throws Exception {
        File file = new File(app.getFilesDir(), "ysdkcore.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("plug-in".getBytes());
        }
        return file;
    }

    private static Map lastStat() {
        // Takes the event params of the most recent stat; throws if nothing was recorded, since
        // resetProcess leaves mStatList null.
        List<Map> list = YSDKInitProvider.mStatList;
        return (Map) list.get(list.size() - 1).get(YSDKInitProvider.STAT_PARAM_EVENT_PARAMS);
    }

    @Test
    public void startLoadsRecordedPluginThenRollsBackToShellWhenCoreIsMissing() throws Exception {
        // The build's packaged resources file serves as a plug-in with its true MD5 and version 5,
        // so the record passes its checks and is loaded.
        File apk = new File("target/resources.ap_").getAbsoluteFile();
        record(PluginManager.PLUGIN_HOST_VERSION, 5, apk, MD5.getFileMD5(apk)).writeToSp(preload());

        ProgramRun.startProviders();

        assertTrue(YSDKInitProvider.isLoadPlugin());
        LoadedPluginInfo info = PluginManager.getInstance().getLoadedPluginInfo();
        assertTrue(info.getClassLoader() instanceof DexClassLoader);
        assertTrue(info.mPluginContext instanceof PluginContext);
        // plugin_ver in the last stat carries the recorded version 5.
        assertEquals("5", lastStat().get("plugin_ver"));
        assertTrue(YSDKInitProvider.mHasInitYSDK);
        // The plug-in has no core api class, so its init fails and the record is cleared.
        assertTrue(preload().getAll().isEmpty());

        // A second start after a reset stands for the next launch: with the record gone, the shell
        // starts with no plug-in.
        resetProcess();
        ShadowLog.clear();
        ProgramRun.startProviders();
        assertFalse(YSDKInitProvider.isLoadPlugin());
        assertTrue(logged("YSDK_SHELL", "shell init, plug-in none"));
    }

    @Test
    public void loadResultReachesStatReportThroughDelayReport() throws Exception {
        File file = pluginFile();
        // The record names gone.apk, which does not exist, while its MD5 is that of a real file,
        // so the failure comes from the missing file and not from the checksum.
        record(PluginManager.PLUGIN_HOST_VERSION, 5, new File(app.getFilesDir(), "gone.apk"), MD5.getFileMD5(file)).writeToSp(preload());

        ProgramRun.startProviders();

        ReportModule module = (ReportModule) ModuleRegistry.getInstance().getModule("report");
        String detail = null;
        // Polls up to 100 times at 50 ms; the list is copied to an array on each pass so the scan
        // does not walk the live list.
        for (int i = 0; i < 100 && detail == null; i++) {
            Thread.sleep(50);
            for (CgiReportItem item : module.reportList.toArray(new CgiReportItem[0])) {
                if ("YSDK_PLUGIN_LOAD".equals(item.params.getString("commandid"))) {
                    detail = item.params.getString("detail");
                }
            }
        }
        assertTrue(logged("YSDK.DelayReport", "report execute"));
        // errorCode 1002 is the same code missingFileKeepsRecordAndWrongMd5ClearsIt gets for a
        // missing file.
        assertTrue(detail, detail.contains("errorCode=1002"));
        assertTrue(detail, detail.contains("loadResult=-1"));
        // The shell's init went through, so a missing file leaves the record for the next start.
        assertFalse(preload().getAll().isEmpty());
    }

    private static boolean logged(String tag, String msg) {
        // True only when both tag and message match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (tag.equals(item.tag) && msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recordOutsideHostWindowOrNotNewerThanLocalIsNotLoaded() throws Exception {
        File file = pluginFile();
        String md5 = MD5.getFileMD5(file);
        int host = PluginManager.PLUGIN_HOST_VERSION;
        // The first two records put the host outside their window; the third has version
        // LOCAL_PLUGIN_VERSION, which is not newer than the local one. None of them is loaded, and
        // mStatList stays null, so no stat is kept for them.
        assertFalse(PluginManager.getInstance().loadPlugin(app, record(host + 1, 5, file, md5), false));
        assertFalse(PluginManager.getInstance().loadPlugin(app, record(host - 11, 5, file, md5), false));
        assertFalse(PluginManager.getInstance().loadPlugin(app, record(host, PluginManager.LOCAL_PLUGIN_VERSION, file, md5), false));
        assertNull(YSDKInitProvider.mStatList);
    }

    @Test
    public void missingFileKeepsRecordAndWrongMd5ClearsIt() throws Exception {
        File file = pluginFile();
        int host = PluginManager.PLUGIN_HOST_VERSION;
        record(host, 5, new File(app.getFilesDir(), "gone.apk"), MD5.getFileMD5(file)).writeToSp(preload());
        // A missing file fails the load with 1002 but keeps the record.
        assertFalse(PluginManager.getInstance().load(app));
        assertEquals("1002", lastStat().get("errorCode"));
        assertFalse(preload().getAll().isEmpty());

        // A wrong MD5 gives 1003 and clears both the preload and the download records, leaving no
        // loaded plug-in.
        record(host, 5, file, "0123456789abcdef0123456789abcdef").writeToSp(preload());
        SharedPreferences download = app.getSharedPreferences("sp_download_plugin", 0);
        record(host, 5, file, "0123456789abcdef0123456789abcdef").writeToSp(download);
        assertFalse(PluginManager.getInstance().load(app));
        assertEquals("1003", lastStat().get("errorCode"));
        assertTrue(preload().getAll().isEmpty());
        assertTrue(download.getAll().isEmpty());
        assertNull(PluginManager.getInstance().getLoadedPluginInfo());
    }

    @Test
    public void crashSoonAfterStartClearsRecordLaterCrashKeepsIt() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before startProviders so the provider's handler sits in front of it; passedOn
        // counts every crash that gets through.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        ProgramRun.startProviders();
        File file = pluginFile();
        PluginFileInfo info = record(PluginManager.PLUGIN_HOST_VERSION, 5, file, MD5.getFileMD5(file));

        info.writeToSp(preload());
        // The start time is set MIN_CRASH_INTERVAL plus one second in the past, so this crash
        // counts as late and the record stays.
        YSDKInitProvider.mInitStartTime = System.currentTimeMillis() - YSDKInitProvider.MIN_CRASH_INTERVAL - 1000;
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertFalse(preload().getAll().isEmpty());

        // With the start time at now, the crash falls inside MIN_CRASH_INTERVAL and the record is
        // cleared.
        YSDKInitProvider.mInitStartTime = System.currentTimeMillis();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertTrue(preload().getAll().isEmpty());
        assertEquals("the app's own handler still hears each crash", 2, passedOn.size());
    }

    @Test
    public void patchLibIsLookedUpInItsAbiFolder() throws Exception {
        // The file goes under lib/<first ABI from getLibDirABI>/libpatch.so; it is not a real
        // library, so loading fails and the error names the path that was tried.
        File lib = new File(app.getFilesDir(), "lib/" + YSDKDynamicUtil.getLibDirABI().iterator().next() + "/libpatch.so");
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), "not a library".getBytes());
        UnsatisfiedLinkError e = assertThrows(UnsatisfiedLinkError.class,
                () -> YSDKDynamicUtil.loadPatchLib(new File(app.getFilesDir(), "lib"), "patch"));
        assertTrue(e.getMessage(), e.getMessage().contains(lib.getAbsolutePath()));
    }
}
