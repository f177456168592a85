/*
 * Runs the app end to end with the immersive icon switched on, and prints what it sees instead of
 * asserting. It starts StandInServer with the features from ImmersiveIconTest.giveFeatures, points
 * YSDK_SERVER_URL at it, starts the providers and MainActivity, logs in as a guest, then waits for
 * IconManager's ball to appear. Every later step acts on the same IconManager singleton: opening
 * the menu with a tap, closing and restoring the icon five times, opening the accelerate panel,
 * and showing a message item. Background work is awaited by polling with short sleeps while idling
 * the main looper.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tencent.tmgp.shenghewzcq.MainActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.IconItemView;
import com.tencent.ysdk.shell.IconManager;
import com.tencent.ysdk.shell.ImmersiveIconTest;
import com.tencent.ysdk.shell.MsgBoxApiImpl;
import com.tencent.ysdk.shell.ResourceUtils;
import com.tencent.ysdk.shell.SpeedTestView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import standin.StandInServer;

/**
 * Starts the app with the immersive icon switched on and the backend stand-in on 127.0.0.1, logs
 * in as a guest, and prints: the feature list request, the floating icon's menu, the page a menu
 * tap opens, the close dialog over five closes (no-tips chosen at the fourth), the speed-test figures of
 * the menu's accelerate panel and a
 * message shown through the message box.
 * Run: mvn test -Dtest=FloatingIconRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingIconRun {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(Files.createTempDirectory("standin").toFile());
        ImmersiveIconTest.giveFeatures(server);
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        // The switch is set before the providers start and the activity is built.
        ConfigManager.set("YSDK_IMMERSIVE_ICON_SWITCH", "true");
        ProgramRun.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        YSDKApi.login(ePlatform.Guest);
        IconManager icon = IconManager.getInstance();
        // Polls up to 200 rounds of 25 ms, about five seconds. Idling the main looper each round
        // lets posted UI work create the ball.
        for (int i = 0; i < 200 && icon.ball == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== backend received: " + server.received);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and point make a tap on the ball, after which
        // icon.menu is read.
        icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        for (int i = 0; i < icon.menu.getChildCount(); i++) {
            IconItemView item = (IconItemView) icon.menu.getChildAt(i);
            System.out.println("== menu item: " + item.wordText.getText() + ", red point shown: " + item.redPoint.isShown());
        }
        ((IconItemView) icon.menu.getChildAt(0)).getTabLayout().performClick();
        // Waits up to about five seconds for the tab tap to start an activity, without idling the
        // looper.
        for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
        }
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        System.out.println("== opened: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        for (int close = 1; close <= 5; close++) {
            // reset clears the last dialog, so getLatestDialog returns null when a close shows no
            // dialog.
            ShadowDialog.reset();
            icon.closeIcon();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("== close " + close + ": dialog " + (dialog == null ? "none" : "shown, no-tips row shown: "
                    + dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_ll_close_floating_ball_not_tips")).isShown()));
            // Closes 1 to 3 confirm. At close 4 the no-tips row is ticked and the close is
            // cancelled, so close 5, by the class comment, prints none.
            if (close < 4) {
                dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_confirm_close")).performClick();
            } else if (dialog != null) {
                dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_ll_close_floating_ball_not_tips")).performClick();
                dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_cancel_close")).performClick();
            }
            // Restoring after each round puts the ball back for the next close.
            icon.restoreIcon();
        }

        // Taps the ball again to reopen the menu. The third item's tab is then tapped, and the
        // child at index 3 is read as the SpeedTestView panel.
        icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ((IconItemView) icon.menu.getChildAt(2)).getTabLayout().performClick();
        SpeedTestView panel = (SpeedTestView) icon.menu.getChildAt(3);
        // Waits up to about five seconds for the Wi-Fi delay text to fill, which is taken as the
        // sign that the figures are in.
        for (int i = 0; i < 200 && panel.wifiDelayTv.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (TextView figure : new TextView[]{panel.netTypeTv, panel.netLossRateTv, panel.wifiDelayTv, panel.highLatencyTv}) {
            System.out.println("== speed test: " + figure.getText());
        }

        MsgItem item = new MsgItem();
        item.setMessageId("m1");
        item.setMessageType(MsgItem.MsgItemType.POP_WINDOW);
        item.setTitle("Notice");
        item.setText("Maintenance at 10:00");
        MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
        // The looper is idled so the POP_WINDOW item's alert dialog exists before its message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== message shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        server.stop();
    }
}
