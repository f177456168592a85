/*
 * Tests the accelerate panel, a SpeedTestView built by YybAccelerateHelper, against a
 * StandInServer. Showing the panel runs a speed test that fills in loss and delay figures, and an
 * address nobody answers gives the error figures and a toast. The panel only reacts to activity
 * resumes while it is on screen, and its accelerate button opens a download page when no store app
 * is installed. A separate test shows a MsgItem through MsgBoxApiImpl and shows it again by its
 * id. awaitTestEnd decides that a test has ended once the panel's speedTestTv is no longer
 * visible.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.module.msgbox.MsgItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * E10: the accelerate panel's speed test against the backend stand-in, its error path, and the
 * acceleration jump with no app store installed. E11: a message shown through MsgBoxApiImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestAndMsgBoxTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        // what YSDKInitProvider does at app start (once per process)
        YSDKDynamicUtil.invoke("init", RuntimeEnvironment.getApplication(), null);
        // A plain Activity hosts the panel, and its started intents are read by the download and
        // message tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SpeedTestView showPanel() {
        SpeedTestView view = (SpeedTestView) YybAccelerateHelper.createAccelerateViewIfSupported(
                new AccelerateConfig("icon", new TabInfo("tab"), 1, false), "Accelerate", activity);
        activity.setContentView(view.getView());
        // onShown(true) is what starts the test, which is why isTesting is checked straight after.
        view.onShown(true);
        return view;
    }

    private void awaitTestEnd(SpeedTestView view) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most 200 rounds of 20 ms, about 4 seconds, idling the looper each round. On a
        // timeout it returns without failing, and the assertions that follow then fail.
        for (int i = 0; i < 200 && view.speedTestTv.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void speedTestRunsOnShowAndShowsFigures() throws Exception {
        SpeedTestView view = showPanel();
        assertTrue(view.isTesting);
        awaitTestEnd(view);
        // Loss is shown with two decimals and a percent sign, and delay as digits followed by
        // "ms".
        assertEquals("0.00%", view.netLossRateTv.getText().toString());
        assertTrue(view.wifiDelayTv.getText().toString().matches("\\d+ms"));
        assertEquals(View.VISIBLE, view.netDetailLayout.getVisibility());
        assertEquals(View.VISIBLE, view.retestIv.getVisibility());

        // Unchecking auto-start brings back the manual start button. Checking it again starts a
        // new test at once, and that test is waited out so it does not outlive this test.
        view.autoStartCheckBox.setChecked(false);
        assertEquals("the start button is back", View.VISIBLE, view.startTestTv.getVisibility());
        view.autoStartCheckBox.setChecked(true);
        assertTrue(view.isTesting);
        awaitTestEnd(view);
    }

    @Test
    public void panelHearsResumesOnlyWhileOnTheScreen() {
        SpeedTestView view = (SpeedTestView) YybAccelerateHelper.createAccelerateViewIfSupported(
                new AccelerateConfig("icon", new TabInfo("tab"), 1, false), "Accelerate", activity);
        // Here the view itself is set as the content, so it is attached to this activity's window.
        activity.setContentView(view);
        view.startGameAccTv.setVisibility(View.GONE);
        // Building and resuming a second activity produces the resume the panel listens for. While
        // the panel is attached, it makes startGameAccTv visible again.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(View.VISIBLE, view.startGameAccTv.getVisibility());
        // After its content is replaced, the panel is detached, and the next resume must leave the
        // button hidden.
        activity.setContentView(new View(activity));
        view.startGameAccTv.setVisibility(View.GONE);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("taken off the screen, it is let go", View.GONE, view.startGameAccTv.getVisibility());
    }

    @Test
    public void speedTestWithNoAnswerShowsError() throws Exception {
        int port;
        // The socket is closed again right away, so its port was free a moment ago and is most
        // likely refused when the panel sends its request.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ConfigManager.set("YSDK_SERVER_URL", "http://127.0.0.1:" + port + "/ysdk");
        SpeedTestView view = showPanel();
        awaitTestEnd(view);
        // With no answer, the loss field keeps "..." and the toast below reports the network
        // error.
        assertEquals("...", view.netLossRateTv.getText().toString());
        assertEquals("网络异常请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accelerateWithoutAppStoreOpensItsDownload() throws Exception {
        SpeedTestView view = showPanel();
        assertEquals(View.VISIBLE, view.startGameAccTv.getVisibility());
        view.startGameAccTv.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With no store app installed, the click starts an activity that views the store's
        // download page, read here as the intent's data.
        assertEquals("http://a.app.qq.com/o/myapp-down?g_f=1246886", started.getDataString());
    }

    @Test
    public void messageIsShownAndShownAgainById() throws Exception {
        MsgItem item = new MsgItem();
        item.setMessageId("m1");
        // A POP_WINDOW item is shown as an AlertDialog, with the text as its message and the push
        // button as its positive button.
        item.setMessageType(MsgItem.MsgItemType.POP_WINDOW);
        item.setTitle("Notice");
        item.setText("Server maintenance at 10:00");
        item.setPushButtonText("More");
        item.setPushButtonUrl("https://news.example/m1");
        MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Server maintenance at 10:00", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an activity viewing the item's push button URL.
        assertEquals("https://news.example/m1", shadowOf(activity).getNextStartedActivity().getDataString());

        // Resetting clears the recorded dialogs, so the latest one found next can only be the one
        // shown by id.
        ShadowAlertDialog.reset();
        // Showing by the id "m1" must bring back the item shown above, and its title proves it is
        // the same item.
        MsgBoxApiImpl.getInstance().showMsgBoxObj("m1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
