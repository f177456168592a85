/*
 * Boots the SDK's init provider seven times in one process, each time with a different plug-in
 * record in the sp_preload_plugin preferences. boot writes the record, clears the static state the
 * SDK keeps between starts, clears the log and reruns ProgramRun.startProviders, then prints the
 * YSDK-tagged log, the stat list, the loaded plug-in and the record left behind. The preferences
 * persist across boots, so a boot given null sees what the previous boot left; the last boot shows
 * what remains after the APK case.
 */
package run;

import android.app.Application;
import android.content.SharedPreferences;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.innerapi.DynamicInnerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the SDK's init provider as at app start with no plug-in record, a record whose file is
 * missing, a record with a wrong MD5, a record outside the host-version window and a record whose
 * file and MD5 match; prints the SDK logs and the stored record after each start.
 * Run: mvn test -Dtest=SdkBootRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkBootRun {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("sp_preload_plugin", 0);
        // Plain text, so the file exists and its MD5 is real, but the content is not an APK.
        File file = new File(app.getFilesDir(), "ysdkcore.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a real plug-in".getBytes());
        }
        // The file's true digest, used by the records meant to pass the MD5 check.
        String md5 = com.tencent.ysdk.framework.dynamic.utils.MD5.getFileMD5(file);
        // record() gives a window from its minHost to minHost+10, so host fits every record but
        // the one starting at host+1; with host 3 that window is 4 to 13.
        int host = PluginManager.PLUGIN_HOST_VERSION;
        boot("no record", app, null);
        boot("file missing", app, record(host, 5, app.getFilesDir() + "/missing.apk", md5));
        boot("wrong MD5", app, record(host, 5, file.getPath(), "00000000000000000000000000000000"));
        boot("outside version window", app, record(host + 1, 5, file.getPath(), md5));
        boot("file and MD5 match, not an APK", app, record(host, 5, file.getPath(), md5));
        // The resource package the build leaves in target, resolved against the working directory,
        // which mvn sets to the project folder, so the record holds a full path.
        File apk = new File("target/resources.ap_").getAbsoluteFile();
        String apkMd5 = com.tencent.ysdk.framework.dynamic.utils.MD5.getFileMD5(apk);
        boot("an APK without the core classes", app, record(host, 5, apk.getPath(), apkMd5));
        // No new record: this start sees whatever the previous boot wrote or left.
        boot("next start", app, null);
    }

    /**
     * The window ends at minHost+10; version, path and MD5 are stored as given.
     */
    private static PluginFileInfo record(int minHost, int version, String path, String md5) {
        return new PluginFileInfoBuilder().setMinHostVersion(minHost).setMaxHostVersion(minHost + 10)
                .setPluginVersion(version).setFilePath(path).setPluginMd5(md5).build();
    }

    private static void boot(String name, Application app, PluginFileInfo info) throws Exception {
        SharedPreferences sp = app.getSharedPreferences("sp_preload_plugin", 0);
        // With null the record from the last boot stays in place; otherwise writeToSp overwrites
        // it.
        if (info != null) {
            info.writeToSp(sp);
        }
        System.out.println("== " + name + ": record before: " + sp.getAll());
        // These statics outlive a boot because the classes stay loaded in one JVM; clearing them
        // lets the provider start as in a new process instead of finding the previous boot's
        // state.
        YSDKInitProvider.mHasInitYSDK = false;
        YSDKInitProvider.mHasLoadPlugin = false;
        YSDKInitProvider.mStatList = null;
        PluginManager.sInstance = null;
        DynamicInnerApi.sDelayReportApi = null;
        // Cleared so the printout holds only this boot's logs.
        ShadowLog.clear();
        ProgramRun.startProviders();
        // Half a second for work the start hands to other threads before the logs are read; output
        // logged later is not shown for this boot.
        Thread.sleep(500);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only tags beginning with YSDK; the throwable is appended when the log call carried
            // one.
            if (item.tag.startsWith("YSDK")) {
                System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        System.out.println("stat list: " + YSDKInitProvider.mStatList);
        System.out.println("loaded plug-in: " + YSDKInitProvider.isLoadPlugin() + " " + PluginManager.getInstance().getLoadedPluginInfo());
        System.out.println("record after: " + sp.getAll());
    }
}
