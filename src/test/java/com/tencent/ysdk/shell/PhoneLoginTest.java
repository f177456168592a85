/*
 * Drives the phone login flows end to end under Robolectric, from the login screen through
 * SendPhoneSmsDialog, CaptchaVerifyDialog and SmsVerifyDialog, or through TokenResultDialog for
 * one-click login. Every test starts a new StandInServer and points the SDK's server and report
 * URLs at it. It then reruns the providers and builds MainActivity, so each test starts from a
 * fresh SDK init. Any step that waits on the network or on a task posted to the main thread goes
 * through await, which idles the main looper and polls a condition. Results are read from the
 * dialogs last shown, from the requests and SMS codes the server recorded, and from the game's log
 * lines found by gameGot. Static state a test sets, such as GatewayTokenClient.simNumber,
 * CloudGameHost.cloudInfo and the login itself, is cleared in tearDown so it cannot carry into the
 * next test.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.tmgp.shenghewzcq.MainActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.YSDKLoginActivity;
import com.tencent.ysdk.module.user.YSDKLoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import run.ProgramRun;
import standin.CaptchaPage;
import standin.CloudGameHost;
import standin.StandInServer;

/**
 * E5 and E6: phone SMS login through the captcha and SMS dialogs, one-click login through the
 * operator client stand-in (through the cloud-game host stand-in in a cloud), against the backend
 * stand-in; and the error codes on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private StandInServer server;
    private MainActivity activity;
    /** The SMS dialogs' outcome where a test opens them itself, for their error codes. */
    private final DialogCallback callback = new DialogCallback() {
        @Override
        public void onVerifySuccess(CheckSmsCodeResponse result) {
        }

        @Override
        public void onVerifyFail(int ret, int flag, String msg) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server gets a new temporary root in each test, so the requests it records and the
        // codes it keeps start out empty.
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        // Both URLs are set before the providers start, so every request and report the SDK builds
        // during init and login goes to this server.
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        ConfigManager.set("YSDK_REPORT_URL", server.baseUrl() + "ysdk/w.cgi");
        // Clearing the static flag lets startProviders run the SDK init again, because an earlier
        // test in the same process would otherwise have left it set.
        YSDKInitProvider.mHasInitYSDK = false;
        ProgramRun.startProviders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logging out before the test starts means no login from init or from an earlier test can
        // satisfy a later gameGot check.
        YSDKApi.logout();
    }

    @After
    public void tearDown() {
        YSDKApi.logout();
        server.stop();
        // These statics are read by the code under test, so a SIM number or cloud info left here
        // would send the next test down the one-click or cloud path.
        GatewayTokenClient.simNumber = null;
        CloudGameHost.cloudInfo = null;
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 s in all, and throws an AssertionError
     * when time runs out. The main looper is idled before each check, because Robolectric only
     * runs the tasks that background threads post to it when it is idled.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** What the game last received for that method, or null. */
    private static String gameGot(String method) {
        // The loop overwrites got on every match, so the last matching line wins. For
        // "OnTanWanLoginSuc" it matches any line containing ".OnTanWanLoginSuc(".
        String got = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            got = item.msg.contains("." + method + "(") ? item.msg : got;
        }
        return got;
    }

    /** The last dialog of that kind shown, or null. */
    private static <T extends Dialog> T shown(Class<T> kind) {
        // Keeping the last match means a dialog that was closed and then opened again is found as
        // its newer instance, not the old one.
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = kind.isInstance(dialog) ? kind.cast(dialog) : found;
        }
        return found;
    }

    /** Opens the login screen with the phone button, as the game's login does, and taps it. */
    private void tapPhoneLogin() {
        // Phone is the only login platform configured, so the login screen shows the phone button
        // that tapPhone looks for.
        YsdkLoginConfig config = new YsdkLoginConfig.Builder().configLoginPlatform(ePlatform.Phone).create();
        YSDKLoginManager.getInstance().showLoginUi(config, activity, LoginManager.getInstance());
        // showLoginUi only records an intent for YSDKLoginActivity, and Robolectric does not start
        // activities by itself. The activity is therefore built from that intent, and the looper
        // is idled so its LoginDialog is shown before tapPhone searches for it.
        Robolectric.buildActivity(YSDKLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        tapPhone();
    }

    private static void tapPhone() {
        LinearLayout buttons = shown(LoginDialog.class).buttons;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each button is tagged with its ePlatform, and enum constants are unique, so a
            // reference comparison finds the phone button.
            if (buttons.getChildAt(i).getTag() == ePlatform.Phone) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    private static SendPhoneSmsDialog type(SendPhoneSmsDialog dialog, String phone) {
        // The text is set first and IME done is fired afterwards, as the keyboard would do, so
        // whatever the dialog does on done runs on the typed number.
        dialog.phoneInputBox.setText(phone);
        dialog.phoneInputBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return dialog;
    }

    private SendPhoneSmsDialog openPhoneDialog(String phone) {
        // This path skips the login screen, and the dialog's outcome goes to the do-nothing
        // callback.
        SendPhoneSmsDialog dialog = new SendPhoneSmsDialog(callback);
        DialogManager.showDialog(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        return type(dialog, phone);
    }

    /** Sends from the phone dialog, passes the captcha and waits for the SMS dialog's first send. */
    private SmsVerifyDialog toSmsDialog(SendPhoneSmsDialog phoneDialog) throws Exception {
        phoneDialog.sendSmsCodeView.performClick();
        await(() -> shown(CaptchaVerifyDialog.class) != null && shown(CaptchaVerifyDialog.class).isShowing());
        // The captcha page reports itself shown with a size of 300 by 200. The dialog's web view
        // only becomes visible after that report, which is what the next wait checks.
        CaptchaPage.shown(300, 200);
        await(() -> shown(CaptchaVerifyDialog.class).webView.view.getVisibility() == View.VISIBLE);
        CaptchaPage.solve(server.baseUrl());
        await(() -> shown(SmsVerifyDialog.class) != null && shown(SmsVerifyDialog.class).isShowing());
        // The phone dialog must already be closed once the SMS dialog is up, so only one of the
        // two is on screen.
        assertFalse(phoneDialog.isShowing());
        SmsVerifyDialog smsDialog = shown(SmsVerifyDialog.class);
        // Returns only once verifying is false and the server has received a send_sms request, so
        // the SMS dialog's first send has finished before the caller goes on.
        await(() -> !smsDialog.verifying.get() && server.received.stream().anyMatch(r -> r.contains("/phone/send_sms")));
        return smsDialog;
    }

    @Test
    public void smsLoginFromTheLoginScreen() throws Exception {
        // no SIM for one-click: the phone button leads to the SMS login
        tapPhoneLogin();
        // No SIM number is set, so one-click login is not offered and tapping phone opens the SMS
        // dialog.
        await(() -> shown(SendPhoneSmsDialog.class) != null && shown(SendPhoneSmsDialog.class).isShowing());
        // the device's Back goes to the login screen, whose phone button opens the dialog again
        SendPhoneSmsDialog first = shown(SendPhoneSmsDialog.class);
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        // The test checks that the login dialog's window is visible again, not merely that the
        // dialog exists, because Back from the phone dialog must bring it back on screen.
        assertEquals(View.VISIBLE, shown(LoginDialog.class).getWindow().getDecorView().getVisibility());
        tapPhone();
        await(() -> shown(SendPhoneSmsDialog.class) != first && shown(SendPhoneSmsDialog.class).isShowing());
        // This number has seven digits, too short to be accepted.
        SendPhoneSmsDialog phoneDialog = type(shown(SendPhoneSmsDialog.class), "1380013");
        phoneDialog.sendSmsCodeView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The send button stays disabled and no captcha dialog appears, so a short number never
        // reaches the server.
        assertFalse("a short number is refused", phoneDialog.sendSmsCodeView.isEnabled());
        assertEquals(null, shown(CaptchaVerifyDialog.class));
        // The clear button empties the field, so the next type call starts from an empty box.
        phoneDialog.phoneNumClearView.performClick();

        SmsVerifyDialog smsDialog = toSmsDialog(type(phoneDialog, "13800138000"));
        await(() -> smsDialog.sendResult != null);
        // The server keeps the last code it sent for each number in smsInbox. That code is needed
        // to enter a right code here and to pick a wrong one in the next step.
        String code = server.smsInbox.get("13800138000");
        assertNotNull(code);
        assertEquals("验证码已发送至：13800138000", smsDialog.tipsView.getText().toString());

        // Picks a code that is always wrong: "111111" if the real code is "000000", otherwise
        // "000000". Setting the text alone starts verification, and input is disabled until the
        // error comes back, which is why the test waits for the field to be enabled again.
        smsDialog.codeEditText.setText(code.equals("000000") ? "111111" : "000000");
        await(() -> smsDialog.codeEditText.isEnabled());
        assertEquals(VerifyErrorCode.VERIFY_CODE_ERROR.getMessage(), smsDialog.errorTipView.getText().toString());

        smsDialog.codeEditText.setText(code);
        await(() -> gameGot("OnTanWanLoginSuc") != null);
        // The success line must contain the first 16 characters of StandInServer.md5 of "phone"
        // plus the number, here of "phone13800138000", so the login belongs to the number that was
        // verified.
        assertTrue(gameGot("OnTanWanLoginSuc").contains(StandInServer.md5("phone13800138000").substring(0, 16)));
        assertFalse(smsDialog.isShowing());
    }

    @Test
    public void smsErrorCodes() throws Exception {
        // a number the backend refuses: the error shows and input stops
        SmsVerifyDialog badNumber = toSmsDialog(openPhoneDialog("12345678901"));
        // After the backend refuses the number, code input is switched off, so nothing more can be
        // sent from this dialog.
        await(() -> !badNumber.codeEditText.isEnabled());
        assertEquals(VerifyErrorCode.PHONE_NUM_ERROR.getMessage(), badNumber.errorTipView.getText().toString());
        badNumber.dismiss();

        // a second code within 30 s: busy, and a code typed without a sent SMS is refused with a toast
        toSmsDialog(openPhoneDialog("13900139000")).dismiss();
        SmsVerifyDialog busy = toSmsDialog(openPhoneDialog("13900139000"));
        await(() -> VerifyErrorCode.VERIFY_CODE_BUSY.getMessage().equals(busy.tipsView.getText().toString()));
        busy.codeEditText.setText("123456");
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast text must equal the SMS_NOT_SENT message built with 104011, read from the text
        // view that ToastUtils keeps.
        assertEquals(VerifyErrorCode.SMS_NOT_SENT.getMessage(104011), ToastUtils.getTextView().getText().toString());
        assertTrue("the code can be typed again", busy.codeEditText.isEnabled());

        // the captcha page fails to load: the send button comes back and a toast tells it
        SendPhoneSmsDialog phoneDialog = openPhoneDialog("13700137000");
        phoneDialog.sendSmsCodeView.performClick();
        await(() -> shown(CaptchaVerifyDialog.class) != null && shown(CaptchaVerifyDialog.class).isShowing());
        CaptchaPage.status("1001");
        await(() -> !shown(CaptchaVerifyDialog.class).isShowing());
        await(() -> VerifyErrorCode.CAPTCHA_LOAD_FAIL.getMessage(104014).equals(ToastUtils.getTextView().getText().toString()));
        // Once the captcha dialog has closed on a load failure, the send button is enabled again,
        // so the player can try again from the same dialog.
        assertTrue(phoneDialog.sendSmsCodeView.isEnabled());

        // a failed captcha closes and its spinner goes too
        phoneDialog.sendSmsCodeView.performClick();
        // The same phone dialog is reused, and the captcha dialog found is the newest one shown.
        await(() -> shown(CaptchaVerifyDialog.class).isShowing());
        CaptchaPage.failed("9");
        await(() -> !shown(CaptchaVerifyDialog.class).isShowing());
        assertFalse(shown(CommonLoadingDialog.class).isShowing());
    }

    @Test
    public void oneClickLogin() throws Exception {
        // With a SIM number set, tapping phone goes to one-click login and shows TokenResultDialog
        // instead of the SMS dialog.
        GatewayTokenClient.simNumber = "13600136000";
        tapPhoneLogin();
        await(() -> shown(TokenResultDialog.class) != null);
        TokenResultDialog dialog = shown(TokenResultDialog.class);
        // The number is masked as its first three digits, four stars and its last four:
        // "13600136000" becomes "136****6000".
        assertEquals("136****6000", ((TextView) dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_token_phone"))).getText().toString());
        dialog.findViewById(ResourceUtils.getId("com_tencent_ysdk_token_confirm")).performClick();
        await(() -> gameGot("OnTanWanLoginSuc") != null);
        // One-click login must produce the same kind of user id as SMS login, taken from the md5
        // of "phone" plus the SIM number.
        assertTrue(gameGot("OnTanWanLoginSuc").contains(StandInServer.md5("phone13600136000").substring(0, 16)));
    }

    /** The host puts the game in a cloud and the app starts there. */
    private void startInCloud() throws Exception {
        // The host's offer id, open id, link id and platform id set here come back unchanged in
        // the pay URL checked at the end of cloudOneClickLoginAndPay.
        CloudGameHost.cloudInfo = new JSONObject().put("client_offerid", "host-offer").put("client_openid", "host-open")
                .put("linkid", "link-7").put("platformid", "cloud-pf").put("support_login_platforms", 8 | 16);
        // The providers are run again and a new MainActivity replaces the one from setUp, so the
        // SDK reads the cloud info at init. The wait on CloudEnvManager's link id makes sure the
        // cloud environment is loaded before any login starts.
        YSDKInitProvider.mHasInitYSDK = false;
        ProgramRun.startProviders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "link-7".equals(CloudEnvManager.getInstance().getLinkId()));
    }

    /** A host whose library cannot take the game event. */
    @Implements(CgSdk.class)
    public static class FailingHost extends CloudGameHost {
        @Implementation
        protected static void nativeSendGameEvent(String data) {
            // Throws on every call, so every game event sent to the host fails the way it would if
            // the native library were absent.
            throw new UnsatisfiedLinkError("nativeSendGameEvent");
        }
    }

    @Test
    @Config(shadows = FailingHost.class)
    public void cloudOneClickTheHostCannotTakeFallsBackToSmsOnce() throws Exception {
        startInCloud();
        tapPhoneLogin();
        await(() -> shown(SendPhoneSmsDialog.class) != null);
        // Moves the main looper's clock on by 11 seconds, so any delayed task posted by the
        // one-click attempt runs. The count then proves that the SMS fallback opened exactly one
        // phone dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SendPhoneSmsDialog).count());
    }

    @Test
    public void cloudOneClickLoginAndPay() throws Exception {
        // the operator answers on the player's phone
        startInCloud();
        GatewayTokenClient.simNumber = "13500135000";
        tapPhoneLogin();
        LinearLayout buttons = shown(LoginDialog.class).buttons;
        List<Object> platforms = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            platforms.add(buttons.getChildAt(i).getTag());
        }
        // The buttons must follow the host's support_login_platforms in this order, not the
        // Phone-only config built by tapPhoneLogin.
        assertEquals("the host's platforms", Arrays.asList(ePlatform.WX, ePlatform.Phone, ePlatform.Guest), platforms);
        await(() -> shown(TokenResultDialog.class) != null);
        shown(TokenResultDialog.class).findViewById(ResourceUtils.getId("com_tencent_ysdk_token_confirm")).performClick();
        await(() -> gameGot("OnTanWanLoginSuc") != null);
        assertTrue(gameGot("OnTanWanLoginSuc").contains(StandInServer.md5("phone13500135000").substring(0, 16)));

        // Payment starts through the same activity that logged in, so the pay flow sees the cloud
        // login.
        activity.pay("{\"amount\":\"6\",\"serverId\":\"3\",\"orderId\":\"order-1\"}");
        await(() -> shown(H5PayDialog.class) != null);
        String url = shadowOf(shown(H5PayDialog.class).webBrowserView.webView).getLastLoadedUrl();
        // Only the query string after the first '?' is parsed into a map, so the assertions below
        // compare single parameters.
        Map<String, String> query = StandInServer.query(url.substring(url.indexOf('?') + 1));
        assertEquals("host-offer", query.get("client_offerid"));
        assertEquals("host-open", query.get("client_openid"));
        assertEquals("link-7", query.get("linkid"));
        assertEquals("cloud-pf", query.get("platformid"));
    }
}
