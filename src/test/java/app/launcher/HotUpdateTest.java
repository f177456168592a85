/*
 * Drives the launcher's whole hot-update flow under Robolectric against a StandInServer that
 * serves files from a temporary folder: each test writes a version.json and zips into the server
 * root, starts the launcher, steps the main looper until the game starts or a panel waits, and
 * clicks that panel's button to go on. The flow keeps its state in static fields of UpdateConfig,
 * MainController, UpdateUiController and StageFactory, so setUp resets them before every test.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import app.ui.UpdateUiController;
import app.update.GameResUnzip;
import app.update.config.UpdateConfig;
import app.update.status.UpdateStatus;
import com.game.hotupdate.core.MainController;
import com.game.hotupdate.core.update.base.StageFactory;
import com.tencent.tmgp.shenghewzcq.MainActivity;
import com.tencent.ysdk.shell.BundleExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import my.alvinex.common.R;
import run.ProgramRun;
import standin.StandInServer;

/**
 * The hot update run from the launcher against the stand-in update server.
 */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /**
     * Read once when the class loads, so a test that swaps UpdateConfig.bundledResources has it
     * restored by the next setUp.
     */
    static final String[] BUNDLED = UpdateConfig.bundledResources;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    StandInServer server;
    Activity launcher;
    UpdateUiController ui;

    @Before
    public void setUp() throws Exception {
        ProgramRun.startProviders();
        // A fresh server folder per test, so files served by one test never reach the next.
        server = new StandInServer(tmp.newFolder("server"));
        // Points the version check at this test's server.
        UpdateConfig.defaultUrl = server.baseUrl() + "version.json";
        UpdateConfig.currentStatus = null;
        UpdateConfig.patchApplied = false;
        // Fixed values, so every test starts from the same configuration whatever the previous
        // test left.
        UpdateConfig.updateWindowSize = 5;
        UpdateConfig.restartAfterUpdate = 0;
        UpdateConfig.restartPending = false;
        UpdateConfig.localOnly = false;
        // Cleared so getInstance builds new controllers instead of reusing ones bound to an
        // earlier activity.
        MainController.instance = null;
        UpdateUiController.sharedInstance = null;
        // Emptied so stage objects from an earlier test are not reused.
        StageFactory.stages.clear();
        UpdateConfig.resourcesReady = false;
        UpdateConfig.bundledResources = BUNDLED;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each entry holds "content of " plus its name; parent folders are made first.
     */
    static void zip(File file, String... names) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("content of " + name).getBytes("UTF-8"));
                out.closeEntry();
            }
        }
    }

    /**
     * Whatever sits in server.root is what the server answers, so this sets the reply to GET
     * /name.
     */
    void serve(String name, String text) throws Exception {
        Files.write(new File(server.root, name).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Starts the launcher. It stops in UpdateUiController.bindViews, whose three blank view names
     * find no panel; the test hands in the panels those names stand for and goes on from there.
     */
    void startLauncher() {
        try {
            // setup runs create, start and resume; it must throw before finishing, so reaching
            // fail means the panels were found after all.
            Robolectric.buildActivity(LauncherActivity.class).setup();
            fail("bindViews found the unnamed panels");
        } catch (NullPointerException e) {
            // Checking the throwing method keeps any other NullPointerException from passing as
            // the expected one.
            assertEquals("hideAllPanels", e.getStackTrace()[0].getMethodName());
        }
        ui = UpdateUiController.getInstance();
        launcher = ui.activity;
        // Each panel is taken as the parent layout of its button, which bindViews did find.
        ui.updateInfoLayout = (RelativeLayout) ui.updateButton.getParent();
        ui.restartLayout = (RelativeLayout) ui.restartButton.getParent();
        ui.errorPanel = (RelativeLayout) ui.errorButton.getParent();
        // With the panels set, the hide and the logo intro are run here so the launcher carries on
        // from where setup stopped.
        ui.hideAllPanels();
        ui.playLogoIntro();
    }

    /** Runs the main looper until the game starts or a panel waits for the user. */
    Intent runUntilStop(View panel) throws Exception {
        // At most 400 rounds of 100 ms looper time, 40 seconds in all, before the run counts as
        // stuck.
        for (int i = 0; i < 400; i++) {
            // Moves the main looper's clock forward and runs whatever is due, including posts from
            // the update's background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Taking the next started intent also removes it, so later calls see only newer
            // starts.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // With panel null only an activity start ends the wait.
            if (panel != null && panel.getVisibility() == View.VISIBLE) {
                return null;
            }
            // Real time for the download and unzip threads, which idleFor does not advance.
            Thread.sleep(10);
        }
        // The status in the message shows which stage the flow was stuck in.
        throw new AssertionError("the update did not end; status " + UpdateConfig.currentStatus);
    }

    File dir(String name) {
        // Mode 0 is MODE_PRIVATE; the folder is created if absent, so checks under it work even
        // before the update wrote there.
        return launcher.getDir(name, 0);
    }

    @Test
    public void newerVersionsAreFetchedAppliedAndTheGameStarts() throws Exception {
        // Every version is raised to 1.1, so each part is fetched from resUrl; the four zips below
        // are what the server hands out for those downloads.
        serve("version.json", "{\"resUrl\":\"" + server.baseUrl() + "\",\"patchAssest_version\":\"1.1\","
                + "\"libVersion\":\"1.1\",\"dex_version\":\"1.1\",\"specialResVersion\":\"1.1\",\"showUpdateWndSize\":\"0\","
                + "\"restartAfterUpdate\":\"1\"}");
        zip(new File(server.root, "hotLib.zip"), "libgame.so");
        zip(new File(server.root, "assets.zip"), "assets/bin/Data/patched.unity3d");
        zip(new File(server.root, "hotdex.zip"), "classes.dex");
        zip(new File(server.root, "IndependentRes2019_HJ.zip"), "IndependentRes/fromServer.txt");
        startLauncher();

        // The flow first stops on the update-info panel, waiting for the user to accept the
        // download.
        assertEquals(null, runUntilStop(ui.updateInfoLayout));
        // Before the download, original_resource already holds the bundled user agreement but not
        // the CommonRes2019 zip.
        assertTrue(new File(dir("original_resource"), "assets/user_agreement.html").exists());
        assertFalse(new File(dir("original_resource"), "assets/CommonRes2019.zip").exists());
        // Accepting starts the downloads.
        ui.updateButton.performClick();

        // the downloaded native libraries cannot join this host's class loader
        assertEquals(null, runUntilStop(ui.errorPanel));
        // The error panel has replaced the update-info panel.
        assertEquals(View.INVISIBLE, ui.updateInfoLayout.getVisibility());
        assertEquals(launcher.getString(R.string.error_tips), ui.errorDescLabel.getText().toString());
        assertEquals(UpdateStatus.so_Load_Failed, UpdateConfig.currentStatus);
        // The library file was still unpacked into the patch folder although loading it failed.
        File libDir = new File(dir("assest_patch"), "1.0-1/HJ/lib");
        assertTrue(new File(libDir, "libgame.so").exists());
        // Here the error button leads on to the restart panel.
        ui.errorButton.performClick();

        assertEquals(null, runUntilStop(ui.restartLayout));
        // Choosing to restart later lets the launcher go on and start the game.
        ui.restartLaterButton.performClick();
        Intent game = runUntilStop(null);
        assertEquals("com.tencent.tmgp.shenghewzcq.MainActivity", game.getComponent().getClassName());
        // the base APK packed from original_resource with the downloaded assets
        assertTrue(new ZipFile(new File(dir("assest_patch"), "1.0-1/HJ/base.apk")).getEntry("assets/bin/Data/patched.unity3d") != null);
        // The downloaded dex lands in dex_patch, the independent resources come from the server
        // and CommonRes from the bundle.
        assertTrue(new File(dir("dex_patch"), "classes.dex").exists());
        File files = launcher.getFilesDir();
        assertTrue(new File(files, "IndependentRes/fromServer.txt").exists());
        assertTrue(new File(files, "CommonRes/common.txt").exists());
        // The newer special-resource version is recorded once its download is in.
        assertEquals("1.1", MainController.getInstance().resourceState.updateInfo.specialResVersion);
    }

    @Test
    public void noNewerVersionsStartsTheGameWithBundledResourcesOnly() throws Exception {
        // Versions equal to the installed 1.0, so nothing is offered for download.
        serve("version.json", "{\"resUrl\":\"" + server.baseUrl() + "\",\"patchAssest_version\":\"1.0\","
                + "\"libVersion\":\"1.0\",\"dex_version\":\"1.0\"}");
        startLauncher();

        // The error panel is only a stop condition here; the flow must reach the game without
        // showing it.
        Intent game = runUntilStop(ui.errorPanel);
        assertEquals("com.tencent.tmgp.shenghewzcq.MainActivity", game.getComponent().getClassName());
        // The launcher finishes itself after starting the game.
        assertTrue(launcher.isFinishing());
        // the game activity starts: its onCreate ran init() and initOnCreate()
        assertTrue(Robolectric.buildActivity(MainActivity.class, game).setup().get().api != null);
        // Only the version file was requested, so no zip was downloaded.
        assertEquals("[GET /version.json]", server.received.toString());
        assertTrue(new File(launcher.getFilesDir(), "CommonRes/common.txt").exists());
        assertFalse(new File(dir("dex_patch"), "classes.dex").exists());

        // the next start: the bundled resources are unpacked, so the first screen spins
        MainController.instance = null;
        UpdateUiController.sharedInstance = null;
        startLauncher();
        runUntilStop(ui.errorPanel);
        assertTrue(ui.loadingRotateView.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void baseApkOfferedWholeIsDownloadedAndPatchedIn() throws Exception {
        // The version file sets ApkAssest, and assets.zip is not yet on the server.
        serve("version.json", "{\"resUrl\":\"" + server.baseUrl() + "\",\"patchAssest_version\":\"1.1\","
                + "\"libVersion\":\"1.0\",\"dex_version\":\"1.0\",\"ApkAssest\":\"true\"}");
        startLauncher();

        // the download fails while the server has no file; the error's retry fetches it again
        assertEquals(null, runUntilStop(ui.errorPanel));
        // The failed download ends in the assets status.
        assertEquals(UpdateStatus.androidAssest_failed, UpdateConfig.currentStatus);
        // Served only now, so the retry's download is the first that can succeed.
        zip(new File(server.root, "assets.zip"), "assets/bin/Data/whole.unity3d");
        ui.errorButton.performClick();
        runUntilStop(ui.errorPanel);
        File baseApk = new File(dir("assest_patch"), "1.0-1/HJ/base.apk");
        assertTrue(new ZipFile(baseApk).getEntry("assets/bin/Data/whole.unity3d") != null);
        // The launcher's AssetManager opens the new entry, so the packed base.apk now serves its
        // assets; asset paths drop the leading "assets/".
        assertTrue(launcher.getAssets().open("bin/Data/whole.unity3d") != null);
    }

    @Test
    public void failedPackingOfTheBaseApkIsRetriedFromTheError() throws Exception {
        // Assets 1.1 against the installed 1.0 with the zip already served, so the download works
        // and only the packing can fail.
        serve("version.json", "{\"resUrl\":\"" + server.baseUrl() + "\",\"patchAssest_version\":\"1.1\","
                + "\"libVersion\":\"1.0\",\"dex_version\":\"1.0\"}");
        zip(new File(server.root, "assets.zip"), "assets/bin/Data/patched.unity3d");
        startLauncher();
        // A folder occupying the baseDownCache.apk path makes the packing fail, as the status
        // below shows.
        File packed = new File(dir("assest_patch"), "1.0-1/HJ/baseDownCache.apk");
        // mkdirs returns true only when it created the folder, so nothing was there before.
        assertTrue(packed.mkdirs());

        assertEquals(null, runUntilStop(ui.errorPanel));
        assertEquals(UpdateStatus.androidAssest_failed, UpdateConfig.currentStatus);
        // The folder is empty, so delete removes it and the retry can write the file.
        packed.delete();
        ui.errorButton.performClick();
        // A non-null intent means the game started after the retry.
        assertTrue(runUntilStop(ui.errorPanel) != null);
        assertTrue(new ZipFile(new File(dir("assest_patch"), "1.0-1/HJ/base.apk")).getEntry("assets/bin/Data/patched.unity3d") != null);
    }

    @Test
    public void everyBundledResourceIsUnpackedAndAFailingOneWaitsForTheRetry() throws Exception {
        // Only two bundled zips: the first default entry and the independent-resource zip.
        UpdateConfig.bundledResources = new String[] {BUNDLED[0], "/assets/IndependentRes2019_HJ.zip"};
        // No resUrl and versions equal to the installed ones, so only the bundled resources are
        // unpacked.
        serve("version.json", "{\"patchAssest_version\":\"1.0\",\"libVersion\":\"1.0\",\"dex_version\":\"1.0\"}");
        startLauncher();
        // a file where the first resource's folder goes fails its unzip every time
        File blocker = new File(launcher.getFilesDir(), "CommonRes");
        // createNewFile returns true only if no file existed, so the blocker is this test's own.
        assertTrue(blocker.createNewFile());

        assertEquals(null, runUntilStop(ui.errorPanel));
        assertEquals(UpdateStatus.unzip_reszip_failed, UpdateConfig.currentStatus);
        // One more second of looper and real time, so the stage can go through its retries before
        // they are counted.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The failing unzip was retried three times and still ended at the error.
        assertEquals(3, StageFactory.get(GameResUnzip.class).retryCount);
        blocker.delete();
        // With the blocker gone the retry unpacks both zips and the game starts.
        ui.errorButton.performClick();
        assertTrue(runUntilStop(ui.errorPanel) != null);
        assertTrue(new File(launcher.getFilesDir(), "CommonRes/common.txt").exists());
        assertTrue(new File(launcher.getFilesDir(), "IndependentRes/necessary.txt").exists());
    }

    @Test
    public void missingVersionFileShowsTheErrorAndRetryFetchesItAgain() throws Exception {
        // Nothing is served, so fetching version.json fails.
        startLauncher();

        assertEquals(null, runUntilStop(ui.errorPanel));
        assertEquals(UpdateStatus.Versoin_Download_Failed, UpdateConfig.currentStatus);
        assertEquals(launcher.getString(R.string.error_tips), ui.errorDescLabel.getText().toString());
        serve("version.json", "{\"patchAssest_version\":\"1.0\",\"libVersion\":\"1.0\",\"dex_version\":\"1.0\"}");
        // Set before the retry; the version file is still fetched again, as the request list below
        // shows.
        UpdateConfig.localOnly = true;
        ui.errorButton.performClick();

        assertEquals("com.tencent.tmgp.shenghewzcq.MainActivity", runUntilStop(ui.errorPanel).getComponent().getClassName());
        // Two GETs: the failed one and the retry's.
        assertEquals("[GET /version.json, GET /version.json]", server.received.toString());
        // with localOnly the necessary resources come from the bundled zip
        assertTrue(new File(launcher.getFilesDir(), "IndependentRes/necessary.txt").exists());
    }

    @Test
    public void failedNecessaryResourcesAreRetriedByTheirOwnStage() throws Exception {
        // specialResVersion 2.0 while IndependentRes2019_HJ.zip is not served, so only the
        // necessary-resource download fails.
        serve("version.json", "{\"resUrl\":\"" + server.baseUrl() + "\",\"patchAssest_version\":\"1.0\","
                + "\"libVersion\":\"1.0\",\"dex_version\":\"1.0\",\"specialResVersion\":\"2.0\"}");
        startLauncher();

        assertEquals(null, runUntilStop(ui.errorPanel));
        assertEquals(UpdateStatus.NecessaryRes_Load_Failed, UpdateConfig.currentStatus);
        // Served now, so the retry of that stage can fetch it.
        zip(new File(server.root, "IndependentRes2019_HJ.zip"), "IndependentRes/fromServer.txt");
        ui.errorButton.performClick();

        runUntilStop(ui.errorPanel);
        assertTrue(new File(launcher.getFilesDir(), "IndependentRes/fromServer.txt").exists());
        // The new version number is kept once the retry succeeds.
        assertEquals("2.0", MainController.getInstance().resourceState.updateInfo.specialResVersion);
    }

    @Test
    public void unreadableVersionFileShowsTheExitDialog() throws Exception {
        // Text that is not JSON makes the version parse fail.
        serve("version.json", "not a version file");
        startLauncher();

        // Waits up to 100 rounds for a dialog instead of a panel, since this failure shows an
        // alert.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(launcher.getString(R.string.config_file_no_exit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(UpdateStatus.Versoin_Parse_Failed, UpdateConfig.currentStatus);
    }

    @Test
    public void versionsCompareBySegments() {
        // Versions compare segment by segment as numbers: 1.0 is below 1.1.
        assertEquals(-1, BundleExtractor.compareVersions("1.0", "1.1"));
        // 10 beats 9 numerically although "1.10" sorts before "1.9" as text.
        assertEquals(1, BundleExtractor.compareVersions("1.10", "1.9"));
        // A missing segment counts as 0, so "1" equals "1.0".
        assertEquals(0, BundleExtractor.compareVersions("1.0", "1"));
        // An empty version is below any real one.
        assertEquals(-1, BundleExtractor.compareVersions("", "1.0"));
    }
}
