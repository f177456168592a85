/*
 * Drives MainActivity.onUpdateClick against a StandInServer that serves a 100 KiB zero-filled
 * game.apk from a temporary folder, then pumps the main looper until an installer activity starts
 * or a posted task throws. The success test checks the started intent, the update.apk left in the
 * cache dir and the reported progress. The failure tests check the update status, the top frame of
 * the thrown exception and the error code in the log. Each test gets its own folder and server,
 * and the server is stopped after it.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.update.config.UpdateConfig;
import app.update.status.UpdateStatus;
import com.tencent.tmgp.shenghewzcq.MainActivity;
import com.tencent.ysdk.framework.dynamic.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * A7: the game's onUpdateClick(url, md5) downloads the APK from the stand-in server on 127.0.0.1,
 * checks its MD5 and starts the installer; a wrong MD5 or a missing file goes to the update
 * screen's error path.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallStageTest {
    /**
     * The temporary folder is also the server's root, so game.apk written here is served and
     * none.apk is not.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    StandInServer server;
    MainActivity activity;
    String md5;

    @Before
    public void start() throws Exception {
        File apk = folder.newFile("game.apk");
        // 100 * 1024 = 102400 zero bytes; the digest is taken from the file as written, so it
        // matches what the server sends.
        Files.write(apk.toPath(), new byte[100 * 1024]);
        md5 = MD5.getFileMD5(apk);
        server = new StandInServer(folder.getRoot());
        // Providers are started before the activity is built, in the same order the other activity
        // tests use.
        run.ProgramRun.startProviders();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the download thread has handed on its result. */
    Throwable runUntilSettled() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds. The download runs on another thread, so
        // each round sleeps before it idles and looks again.
        for (int i = 0; i < 100; i++) {
            try {
                ShadowLooper.idleMainLooper();
            } catch (RuntimeException e) {
                // A RuntimeException thrown by a posted task is returned, not rethrown, so the
                // error tests can inspect it. The NullPointerException from showError arrives
                // here.
                return e;
            }
            // peek leaves the intent queued, so the caller's getNextStartedActivity still finds
            // it.
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return null;
            }
            Thread.sleep(50);
        }
        // A timeout also returns null, so on the success path it is the intent checks that follow
        // which fail.
        return null;
    }

    @Test
    public void rightMd5DownloadsAndStartsTheInstaller() throws Exception {
        // The digest is passed upper-cased, so this test passes only if the check accepts that
        // form.
        activity.onUpdateClick(server.baseUrl() + "game.apk", md5.toUpperCase());
        assertNull(runUntilSettled());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.tencent.tmgp.shenghewzcq.fileprovider/apk/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The cached file hashes to the served file's digest, which shows the whole body was
        // written.
        assertEquals(md5, MD5.getFileMD5(new File(activity.getCacheDir(), "update.apk")));
        // progress() joins every reported step, so endsWith checks that the last report was 1.0.
        assertTrue(progress().endsWith("DownLoading(1.0)"));
    }

    @Test
    public void wrongMd5IsError7002OnTheUpdateScreen() throws Exception {
        // Thirty-two hex digits that differ from the real digest: the download succeeds and only
        // the check fails.
        activity.onUpdateClick(server.baseUrl() + "game.apk", "0123456789abcdef0123456789abcdef");
        assertStopsInShowError(7002);
    }

    @Test
    public void missingApkIsError7001OnTheUpdateScreen() throws Exception {
        activity.onUpdateClick(server.baseUrl() + "none.apk", md5);
        assertStopsInShowError(7001);
        // This server is new for the test, so it saw only this job's requests: one first try plus
        // UpdateConfig.retryCount retries, e.g. 4 requests when retryCount is 3.
        assertEquals(1 + UpdateConfig.retryCount, server.received.size());
    }

    /**
     * The error reaches UpdateUiController.showError; its error panel's view name is blank in
     * bindViews (a hidden string), so the panel is null there and the job stops at that line.
     */
    void assertStopsInShowError(int code) throws Exception {
        Throwable stop = runUntilSettled();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(UpdateStatus.apkInstallFailed, UpdateConfig.currentStatus);
        assertTrue(stop instanceof NullPointerException);
        // Frame 0 is where the exception was thrown, so this pins it to showError itself.
        assertEquals("showError", stop.getStackTrace()[0].getMethodName());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The colon and spaces around the code keep 7001 from matching inside a longer number
            // such as 70010.
            logged |= item.msg.contains(": " + code + " ");
        }
        assertTrue(logged);
    }

    static String progress() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("Unity".equals(item.tag) && item.msg.contains(".DownLoading(")) {
                // Keeps what follows the first dot. For example,
                // "(KYsdk_callback).DownLoading(0.5)" gives "DownLoading(0.5)".
                sb.append(item.msg.substring(item.msg.indexOf('.') + 1));
            }
        }
        return sb.toString();
    }
}
