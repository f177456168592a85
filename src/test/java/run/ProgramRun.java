/*
 * Resolves the app's launcher activity from its manifest, serves a version file from a temporary
 * folder through StandInServer and points UpdateConfig.defaultUrl at it, then creates and resumes
 * the launcher and runs its main looper. The activity the launcher started, if any, is built with
 * the intent it was given, its view tree is printed by print, and the log lines tagged Unity,
 * which UnityPlayer.UnitySendMessage writes, are listed. startProviders is public because the
 * other runs call it to mimic process start; it must run before any activity or request, as on a
 * device.
 */
package run;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.update.config.UpdateConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Starts the program in its host: the manifest's launcher activity under Robolectric, its update
 * server a stand-in on 127.0.0.1 (UpdateConfig.defaultUrl) serving a version JSON made here; then
 * the activity the launcher starts. Prints where the launcher stopped if it did, what the screen
 * shows and what the game received through UnityPlayer.UnitySendMessage.
 * Run: mvn test -Dtest=ProgramRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRun {

    @Test
    public void start() throws Exception {
        // Run first because the device creates manifest providers before the first activity, so
        // whatever they set up at app start exists when the launcher's onCreate runs.
        startProviders();
        // MAIN plus LAUNCHER, limited to the app's own package, matches the activity the home
        // screen would open.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; with no launcher activity in the manifest the list is
        // empty and get throws IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The update server: a stand-in on 127.0.0.1 with a version JSON that offers no newer files.
        File root = Files.createTempDirectory("update-server").toFile();
        Files.write(new File(root, "version.json").toPath(), ("{\"patchAssest_version\":\"1.0\","
                + "\"libVersion\":\"1.0\",\"dex_version\":\"1.0\"}").getBytes("UTF-8"));
        StandInServer server = new StandInServer(root);
        // Set before the activity is built, so the launcher's update check, from its first
        // lifecycle call on, goes to the local server on 127.0.0.1.
        UpdateConfig.defaultUrl = server.baseUrl() + "version.json";
        // Passing main makes getIntent() in the launcher return the same MAIN intent a real launch
        // would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, main);
        // setup() runs create, start, postCreate, resume and visible in order; a RuntimeException
        // from any step is caught so the run can still report how far the launcher got.
        try {
            controller.setup();
        } catch (RuntimeException e) {
            System.out.println("== The launcher stopped: " + e);
            // At most the top four frames, fewer when the trace is shorter.
            for (int i = 0; i < 4 && i < e.getStackTrace().length; i++) {
                System.out.println("   at " + e.getStackTrace()[i]);
            }
        }
        // get() gives the activity instance even when setup stopped partway, so the intents it
        // started can still be read.
        Activity activity = controller.get();
        // Each round advances the paused main looper's clock by 100 ms, running the tasks that
        // fall due, then sleeps 50 ms of real time so the server and background threads can
        // answer; 100 rounds give 10 s of looper time and about 5 s of wall time.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The first started intent not yet consumed, or null when the launcher started nothing;
        // only that one is followed.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("== Update server received " + server.received);
        // Stopped before the next activity is built, so requests that activity makes get no answer
        // from the local server.
        server.stop();
        if (started != null) {
            System.out.println("== Started " + started.getComponent().getClassName());
            // Built with the started intent so its extras reach the new activity, and without the
            // looper rounds the launcher was given.
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        }
        System.out.println("== Screen of " + activity.getClass().getName());
        // Starting at the decor view shows the window's own frame views as well as the content.
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== The game received");
        // ShadowLog keeps every Log call of this test, so this also lists messages sent while the
        // launcher was still in front.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("Unity".equals(item.tag)) {
                System.out.println(item.msg);
            }
        }
    }

    /**
     * What the device does as the app starts, before its first activity: creates each manifest
     * provider with the Application as its context (Robolectric's own controller hands it the base
     * context instead).
     */
    public static void startProviders() throws Exception {
        // Each call makes fresh provider instances in manifest order; attachInfo sets a provider's
        // context and info and then calls its onCreate, so a provider's start-up work runs here. A
        // provider class that cannot be loaded or instantiated makes the whole call throw.
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(app, info);
        }
    }

    /**
     * Prints in pre-order with two more spaces per level; an INVISIBLE or GONE view is skipped
     * with its whole subtree. Buttons and edit fields extend TextView, so their text prints too: a
     * FrameLayout holding a TextView showing Hi prints FrameLayout, then two spaces and TextView
     * "Hi".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
