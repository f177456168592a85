/*
 * Checks four things: calls routed through YSDKDynamicUtil.invoke reach the shell; the report
 * module batches stat items and posts them to /ysdk/w.cgi on StandInServer; a refused batch is
 * cached and sent again; and the shell reads its channel from the app's package file. setUp starts
 * a fresh server, points YSDK_REPORT_URL at it, runs the shell's init and waits for the report
 * list to drain. awaitReport then polls for the first report POST. The report module is a shared
 * singleton found through ModuleRegistry, so the tests read its reportList and reportTimes
 * directly.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.shell.CgiReportItem;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.ModuleRegistry;
import com.tencent.ysdk.shell.ReportCache;
import com.tencent.ysdk.shell.ReportModule;
import com.tencent.ysdk.shell.RequestDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/**
 * D2 and E12: calls reach the shell through YSDKDynamicUtil.invoke, and the shell's stat report
 * posts its batch to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class YSDKInnerApiTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        ConfigManager.set("YSDK_REPORT_URL", server.baseUrl() + "ysdk/w.cgi");
        // what YSDKInitProvider does when no plug-in is loaded
        YSDKDynamicUtil.invoke("init", RuntimeEnvironment.getApplication(), null);
        // a batch still under way from an earlier start would clear this test's items with its own
        ReportModule module = (ReportModule) ModuleRegistry.getInstance().getModule("report");
        // Polls up to 200 times at 50 ms, about ten seconds, and carries on even if items remain.
        for (int i = 0; i < 200 && !module.reportList.isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first received request that starts with POST /ysdk/w.cgi. It rescans the whole
     * list every 50 ms for up to ten seconds, so a post that arrived earlier also counts.
     */
    private String awaitReport() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String request : server.received) {
                if (request.startsWith("POST /ysdk/w.cgi")) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        // The failure message lists everything the server did receive.
        throw new AssertionError("no report posted; got " + server.received);
    }

    @Test
    public void gameCallsReachShellAndFailuresAreReported() throws Exception {
        // the manifest declares what the check needs; with QQ's return activity turned off it reports
        RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.tencent.tauth.AuthActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Init runs with the AuthActivity component disabled. The check can be seen only through a
        // YSDK_CHECK log line that names that component.
        YSDKApi.init();
        boolean checked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any one matching log item sets checked, and |= keeps it true from then on.
            checked |= "YSDK_CHECK".equals(item.tag) && item.msg.contains("com.tencent.tauth.AuthActivity");
        }
        assertTrue("the shell's init checked the manifest", checked);

        // a call the shell does not answer: invoke returns null and reports the failure
        assertNull(YSDKDynamicUtil.invoke("noSuchCall"));
        // The failure report is posted in the background, so the test waits for it. Its body must
        // name ReflectException.
        assertTrue(awaitReport().contains("ReflectException"));
    }

    @Test
    public void statItemsAreBatchedAndPosted() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("loadResult", "0");
        // The event is added before the error, so the body is expected to carry the event name
        // under 0_3 and the exception class name under 1_3.
        DynamicInnerApi.reportApiEventWithDeviceInfo("YSDK_Load_Event", 0, "ok", params);
        DynamicInnerApi.reportStatError("test", new IllegalStateException("boom"));
        String report = awaitReport();
        assertTrue(report, report.contains("0_3=YSDK_Load_Event"));
        assertTrue(report, report.contains("1_3=java.lang.IllegalStateException"));
        // The params map is sent URL-encoded, so loadResult=0 appears with its equals sign as %3D.
        assertTrue(report, report.contains("loadResult%3D0"));
        ReportModule module = (ReportModule) ModuleRegistry.getInstance().getModule("report");
        // After the post, the sent items should leave reportList. This waits up to five seconds
        // for that.
        for (int i = 0; i < 100 && !module.reportList.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, module.reportList.size());
    }

    @Test
    public void itemAddedWhileABatchIsUnderWayStaysForTheNext() throws Exception {
        // A task posted to the dispatcher's handler blocks it until the latch opens. The error's
        // batch waits behind it while the later event joins reportList.
        CountDownLatch hold = new CountDownLatch(1);
        RequestDispatcher.getInstance().handler.post(() -> {
            try {
                // The wait is bounded at ten seconds, so the handler cannot stay blocked if the
                // test fails before countDown.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        DynamicInnerApi.reportStatError("test", new IllegalStateException("sent"));
        DynamicInnerApi.reportApiEventWithDeviceInfo("YSDK_Later_Event", 0, "ok", null);
        ReportModule module = (ReportModule) ModuleRegistry.getInstance().getModule("report");
        // Waits until both items are in the list, so the later event is present before the held
        // batch goes out.
        for (int i = 0; i < 100 && module.reportList.size() < 2; i++) {
            Thread.sleep(50);
        }
        // Opening the latch frees the handler, and the held batch posts.
        hold.countDown();
        awaitReport();
        // Waits until the list shrinks from two. Only the item in the posted batch should be
        // removed, which leaves the later event.
        for (int i = 0; i < 100 && module.reportList.size() == 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, module.reportList.size());
        assertEquals("YSDK_Later_Event", module.reportList.get(0).params.getString("commandid"));
    }

    @Test
    public void batchTheBackendRefusesIsKeptForLater() throws Exception {
        // With the server stopped, the report post fails.
        server.stop();
        DynamicInnerApi.reportStatError("test", new IllegalStateException("offline"));
        ReportModule module = (ReportModule) ModuleRegistry.getInstance().getModule("report");
        // Waits until the failed batch is cached under report_cgi and reportTimes has reached one.
        for (int i = 0; i < 200 && (ReportCache.load("report_cgi") == null || module.reportTimes != 1); i++) {
            Thread.sleep(50);
        }
        boolean kept = false;
        for (CgiReportItem item : ReportCache.load("report_cgi")) {
            // The cached items keep their command id, which for an error is the exception's class
            // name.
            kept |= "java.lang.IllegalStateException".equals(item.params.getString("commandid"));
        }
        assertTrue(kept);
        // A refused batch leaves reportList empty, so its items are held only in the cache.
        assertEquals(0, module.reportList.size());
        assertEquals(1, module.reportTimes);
        // the next batch carries the kept items and the new one
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        // The URL is set again from the new server's baseUrl before the next report.
        ConfigManager.set("YSDK_REPORT_URL", server.baseUrl() + "ysdk/w.cgi");
        DynamicInnerApi.reportStatError("test", new IllegalArgumentException("online"));
        String report = awaitReport();
        assertTrue(report, report.contains("0_3=java.lang.IllegalStateException"));
        assertTrue(report, report.contains("1_3=java.lang.IllegalArgumentException"));
    }

    @Test
    public void shellReadsThePackagesChannel() throws Exception {
        // sourceDir points at a file the test writes, so the shell's init reads the channel from
        // that file.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "channel.apk");
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        // signing block entry first, then the zip comment (v1), else the default channel
        Files.write(apk.toPath(), withSigningBlock(zip("channelId=2001"), "channelId=3001"));
        // Init is invoked after each rewrite so the channel is read again.
        YSDKDynamicUtil.invoke("init", RuntimeEnvironment.getApplication(), null);
        assertEquals("3001", AppContextHolder.getInstance().getChannel());
        Files.write(apk.toPath(), zip("channelId=2001"));
        YSDKDynamicUtil.invoke("init", RuntimeEnvironment.getApplication(), null);
        assertEquals("2001", AppContextHolder.getInstance().getChannel());
        Files.write(apk.toPath(), zip(null));
        YSDKDynamicUtil.invoke("init", RuntimeEnvironment.getApplication(), null);
        assertEquals("00000000", AppContextHolder.getInstance().getChannel());
    }

    /**
     * Builds a zip with one entry whose comment is the given text. Passing null leaves the zip
     * without a comment.
     */
    private static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            zip.closeEntry();
            zip.setComment(comment);
        }
        return out.toByteArray();
    }

    /** Puts a signing block with a v2 entry and a channel entry before the central directory. */
    private static byte[] withSigningBlock(byte[] zip, String channel) {
        // Little-endian, because both the zip records and the signing block store their integers
        // that way.
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // 22 bytes is the size of the zip end record when the zip has no comment. A comment moves
        // the record's start earlier, so the scan steps back one byte at a time until the four
        // bytes match the constant.
        int eocd = zip.length - 22;
        while (in.getInt(eocd) != 0x06054b50) {
            eocd--;
        }
        // Offset 16 of the end record holds where the central directory starts. The block is
        // inserted right before that point.
        int cd = in.getInt(eocd + 16);
        byte[] value = channel.getBytes();
        // The pairs take 8+4+4 bytes for the first entry (length, id, int value) and 8+4+value
        // bytes for the channel entry. For channelId=3001 (14 bytes) that is 16 + 12 + 14 = 42.
        int pairs = 8 + 4 + 4 + 8 + 4 + value.length;
        // The block is a leading size field, the pairs, then a trailing size field and the 16-byte
        // text. For the example that is 8 + 42 + 24 = 74 bytes.
        ByteBuffer block = ByteBuffer.allocate(8 + pairs + 24).order(ByteOrder.LITTLE_ENDIAN);
        // Both size fields hold pairs + 24, the length that follows the leading size field. The
        // first pair's length of 8 covers its id and its zero value.
        block.putLong(pairs + 24).putLong(8).putInt(0x7109871a).putInt(0);
        block.putLong(4 + value.length).putInt(0x59534443).put(value);
        block.putLong(pairs + 24).put("APK Sig Block 42".getBytes());
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the zip up to the central directory, then the block, then the rest. This shifts
        // the central directory and the end record by the block's size.
        out.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
        // The end record has moved by the block's length. Its central directory offset is raised
        // by the same amount so that readers still find the directory.
        out.putInt(eocd + block.capacity() + 16, cd + block.capacity());
        return out.array();
    }
}

