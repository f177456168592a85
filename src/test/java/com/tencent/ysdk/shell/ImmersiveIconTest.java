/*
 * Runs the immersive icon module against a StandInServer that hands out three features: gift with
 * a red point and tips, forum, and accelerate. setUp turns the icon switch on, restarts the SDK,
 * makes sure the module is initialised, clears icons left from earlier tests and logs out. login
 * then logs in as Guest and waits for the icons to load and for the floating ball to attach to
 * this test's activity. The tests tap or drag the ball, work the menu items and the close dialog,
 * and read results from IconPrefs, RedPointManager, started activities and the server's received
 * requests.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * E9: the immersive icon's feature list loads after a login, the floating icon's menu performs an
 * action that opens its page, red points and parked actions; the close dialog's count. E10: the
 * app-store wake-up with no app store.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconTest {

    private StandInServer server;
    private Activity activity;
    private ImmersiveIconModule module;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        // Features are added before the start so the first feature_list request already gets them.
        giveFeatures(server);
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        ConfigManager.set("YSDK_REPORT_URL", server.baseUrl() + "ysdk/w.cgi");
        ConfigManager.set("YSDK_IMMERSIVE_ICON_SWITCH", "true");
        // The SDK starts once per process; each test is a new app start.
        YSDKInitProvider.mHasInitYSDK = false;
        run.ProgramRun.startProviders();
        module = (ImmersiveIconModule) ModuleRegistry.getInstance().getModule("immersiveIcon");
        if (module.featureHandler == null) {
            // registered by an earlier start in this process, with the switch off
            module.initModule();
        }
        // Cleared so login's wait on icons sees this test's load and not a list from an earlier
        // test.
        module.icons = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKApi.logout();
    }

    @After
    public void tearDown() {
        if (IconManager.getInstance().menu != null) {
            // the menu's window goes with this test's app
            IconManager.getInstance().toggleMenu();
            shadowOf(Looper.getMainLooper()).idle();
        }
        YSDKApi.logout();
        server.stop();
    }

    /** The feature list the backend stand-in hands out: two pages and the accelerate panel. */
    public static void giveFeatures(StandInServer server) {
        // gift has red 1 with red_version 1, so its red point and tips show; forum has red 0;
        // accelerate has no url.
        server.iconFeatures.add("{\"tag\":\"gift\",\"inner_id\":\"1001\",\"word\":\"Gifts\",\"red\":1,\"red_version\":1,"
                + "\"tips\":\"New\",\"url\":\"" + server.baseUrl() + "page/gift\"}");
        server.iconFeatures.add("{\"tag\":\"forum\",\"inner_id\":\"1002\",\"word\":\"Forum\",\"red\":0,\"url\":\"" + server.baseUrl() + "page/forum\"}");
        server.iconFeatures.add("{\"tag\":\"accelerate\",\"inner_id\":\"1003\",\"word\":\"Speed\",\"red\":0}");
    }

    private void login() throws InterruptedException {
        YSDKApi.login(ePlatform.Guest);
        // Waits up to 200 times at 25 ms for the feature list, then for the ball to attach with
        // this test's activity, idling the looper between checks so the attach can run.
        for (int i = 0; i < 200 && module.icons == null; i++) {
            Thread.sleep(25);
        }
        assertNotNull("icons loaded after the login", module.icons);
        IconManager icon = IconManager.getInstance();
        for (int i = 0; i < 200 && (icon.activity != activity || !icon.ball.isAttachedToWindow()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String openId() {
        return LoginManager.getInstance().getCurrentLogin().open_id;
    }

    /**
     * Returns null if no activity started within about 5 seconds.
     */
    private Intent awaitStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    /**
     * A down and an up 50 ms later at the same point, with no move between them.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void iconListLoadsAfterLoginAndMenuOpensItsPage() throws Exception {
        login();
        assertTrue(server.received.toString().contains("/ysdk/icon/feature_list?atk="));
        IconManager icon = IconManager.getInstance();
        assertTrue(icon.ball.isAttachedToWindow());
        tap(icon.ball);
        // The tap opens the menu, whose children follow the feature-list order: child 0 is gift
        // and child 1 is forum.
        IconItemView gift = (IconItemView) icon.menu.getChildAt(0);
        assertEquals("Gifts", gift.wordText.getText().toString());
        assertEquals(View.VISIBLE, gift.redPoint.getVisibility());
        assertEquals(View.VISIBLE, gift.tipsContainer.getVisibility());
        assertEquals(View.GONE, ((IconItemView) icon.menu.getChildAt(1)).redPoint.getVisibility());
        gift.getTabLayout().performClick();
        assertEquals(server.baseUrl() + "page/gift", awaitStarted().getDataString());

        // dropped away from the remove target: parked at the nearer side edge, kept, animated
        long now = SystemClock.uptimeMillis();
        // Drags from 0,0 to 200,400 and releases there. y stays 400, while x is expected at the
        // right edge, screen width minus ball width.
        icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 400, 0));
        int rightEdge = DensityUtil.getScreenWidth(activity) - icon.ball.getWidth();
        assertEquals(rightEdge, IconPrefs.getViewX(openId()));
        assertEquals(400, IconPrefs.getViewY(openId()));
        // A drop away from the target leaves no remove view, and the snap animation has started.
        assertNull(icon.removeView);
        assertTrue(icon.snapper.animatorSet.isStarted());
    }

    @Test
    public void redPointClearsOnActionAndListenerHearsIt() throws Exception {
        login();
        final List<String> events = new ArrayList<>();
        module.regOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(String tag, boolean isRed) {
                events.add(tag + "=" + isRed);
            }
        });
        // Registering reports gift's current red state at once, so the list already holds
        // gift=true.
        assertEquals("[gift=true]", events.toString());
        module.performActionByTag("gift");
        assertNotNull(awaitStarted());
        // The clearing event can arrive after the page has started, so this waits for a second
        // event.
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(25);
        }
        assertEquals("[gift=true, gift=false]", events.toString());
        // Red points are tracked by inner id and version: version 1 of 1001 is now cleared, while
        // version 2 would show.
        assertFalse(RedPointManager.isShowRedPoint("1001", 1));
        assertTrue("a new red-point version shows again", RedPointManager.isShowRedPoint("1001", 2));
    }

    @Test
    public void actionBeforeIconsLoadIsParkedAndReplayed() throws Exception {
        // With no login there are no icons, so the action is expected to be parked in pendingTag
        // and replayed once the list loads.
        module.performActionByTag("forum");
        for (int i = 0; i < 200 && module.pendingTag == null; i++) {
            Thread.sleep(25);
        }
        assertEquals("forum", module.pendingTag);
        login();
        assertEquals(server.baseUrl() + "page/forum", awaitStarted().getDataString());
        assertEquals(null, module.pendingTag);
    }

    @Test
    public void actionWithTheSwitchOffIsIgnored() {
        ConfigManager.set("YSDK_IMMERSIVE_ICON_SWITCH", "false");
        // A module initialised with the switch off does not even park the action. The switch is
        // turned back on before the assertion, so a failure cannot leave it off for later tests.
        ImmersiveIconModule off = new ImmersiveIconModule();
        off.initModule();
        off.performActionByTag("gift");
        ConfigManager.set("YSDK_IMMERSIVE_ICON_SWITCH", "true");
        assertNull(off.pendingTag);
    }

    @Test
    public void closeDialogCountsClosesAndOffersNoTipsAfterThree() throws Exception {
        login();
        IconManager icon = IconManager.getInstance();
        // Four closes: the first drags the ball onto the remove target and the rest call
        // closeIcon; each one must show an IconCloseDialog.
        for (int close = 1; close <= 4; close++) {
            if (close == 1) {
                // dragged onto the remove target and dropped there
                long now = SystemClock.uptimeMillis();
                icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.params.x, icon.params.y, 0));
                icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 400, 0));
                shadowOf(Looper.getMainLooper()).idle();
                // Still away from the target after the first move, so it is not focused.
                assertFalse(icon.removeView.focused);
                // onto the target, where it shows on the screen
                android.graphics.Rect target = icon.removeView.getIconRect();
                // Centres the ball on the target's rect by taking half the ball's size off the
                // rect's centre.
                float x = target.centerX() - icon.ball.getWidth() / 2f;
                float y = target.centerY() - icon.ball.getHeight() / 2f;
                icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                // The same move is sent again after idling before focus is checked.
                icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_MOVE, x, y, 0));
                assertTrue(icon.removeView.focused);
                icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
            } else {
                icon.closeIcon();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(icon.ball.isAttachedToWindow());
            IconCloseDialog dialog = (IconCloseDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // offered once three closes were confirmed
            assertEquals(close > 3 ? View.VISIBLE : View.GONE, dialog.noTipsLayout.getVisibility());
            if (close <= 3) {
                // Confirming makes the stored close count equal this round's number; restoreIcon
                // brings the ball back for the next round.
                dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_confirm_close")).performClick();
                assertEquals(close, IconPrefs.getCloseCount(openId()));
                icon.restoreIcon();
            } else {
                // Fourth round: no tips is ticked, then the cancel button is pressed.
                dialog.noTipsLayout.performClick();
                dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_cancel_close")).performClick();
                assertEquals("still use keeps the count", 3, IconPrefs.getCloseCount(openId()));
                assertNotNull("back on the screen", icon.ball.getParent());
            }
            assertFalse(dialog.isShowing());
        }
        final int[] cancels = {0};
        // A separate dialog, so the count of onCancelClose calls comes from one cancel press only.
        IconCloseDialog counted = new IconCloseDialog(activity, new IconCloseListener() {
            public void onConfirmClose() {
            }

            public void onCancelClose() {
                cancels[0]++;
            }
        });
        counted.show();
        counted.findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_cancel_close")).performClick();
        assertEquals("still use is told once", 1, cancels[0]);
        // Clears the recorded dialogs so the null check only sees what closeIcon shows after no
        // tips was chosen.
        ShadowDialog.reset();
        icon.closeIcon();
        assertEquals("no more tips: closed without asking", null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void acceleratePanelWakesTheAppStoreAndReportsItsAbsence() throws Exception {
        login();
        // With the app store's service unbindable, the wake-up cannot bind on this host and must
        // fail.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.tencent.android.qqdownloader", "com.tencent.assistant.sdk.SDKSupportService"));
        // Opens the menu, then clicks child 2, the accelerate item; its SpeedTestView panel is
        // expected as child 3.
        IconManager.getInstance().toggleMenu();
        ((IconItemView) IconManager.getInstance().menu.getChildAt(2)).getTabLayout().performClick();
        assertTrue("the accelerate feature shows its panel in the menu", IconManager.getInstance().menu.getChildAt(3) instanceof SpeedTestView);
        String report = null;
        for (int i = 0; i < 200 && report == null; i++) {
            Thread.sleep(25);
            // Copied to an array on each pass so the scan does not walk the live received list.
            for (String request : server.received.toArray(new String[0])) {
                if (request.contains("YSDK_Wake_Up")) {
                    report = request;
                }
            }
        }
        assertNotNull(report);
        // failed (-1) after the bind and the instrumentation retries (type 1)
        assertTrue(report, report.matches(".*_3=YSDK_Wake_Up&\\d+_4=-1&.*wake_up_type%3D1.*"));
    }
}
