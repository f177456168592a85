/*
 * Runs each login path through MainActivity, with a fresh StandInServer and a fresh SDK start for
 * every test. Results are read from the messages the game received (through
 * MainActivityJobsTest.unity and awaitUnity), from toasts, dialogs and log lines, and from the
 * requests the server recorded. Replies from the WeChat and QQ apps are played by hand:
 * deliverWeChatReply hands the started intent back to the activity, and deliverQqReply returns an
 * activity result. The static fields on WXAPIFactory, Tencent and GatewayTokenClient act as
 * switches read by the SDK side and are put back in stop(). restart() rebuilds the server and
 * activity but leaves the SDK's stored login record, which the AUTO test relies on.
 */
package com.tencent.tmgp.shenghewzcq;

import static com.tencent.tmgp.shenghewzcq.MainActivityJobsTest.awaitUnity;
import static com.tencent.tmgp.shenghewzcq.MainActivityJobsTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.YSDKLoginActivity;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.GatewayTokenClient;
import com.tencent.ysdk.shell.H5PayDialog;
import com.tencent.ysdk.shell.LoginDialog;
import com.tencent.ysdk.shell.LoginManager;
import com.tencent.ysdk.shell.ResourceUtils;
import com.tencent.ysdk.shell.TokenResultDialog;
import com.tencent.ysdk.shell.framework.AppContextHolder;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Login, logout and the SDK's user callbacks (C1, C2, C6, E2, E3), each from MainActivity with the
 * backend, WeChat and QQ stand-ins up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    StandInServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        start();
        // Clears any login left from earlier, and resets the static anti-addiction flag so that
        // guestLoginThroughTheLoginScreen can wait for it to become true.
        YSDKApi.logout();
        YSDKCallback.mAntiAddictExecuteState = false;
    }

    /** An app start: the SDK inits, the game activity starts. */
    void start() throws Exception {
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        // The URLs are set before the providers start, so the SDK start sees this test's server
        // address.
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        ConfigManager.set("YSDK_PAY_URL", server.baseUrl() + "pay/index.html");
        // The SDK starts once per process; each test is a new app start.
        YSDKInitProvider.mHasInitYSDK = false;
        run.ProgramRun.startProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // By default the WeChat side reports installed and answers with success; single tests
        // change these fields before they call login.
        WXAPIFactory.installed = true;
        WXAPIFactory.authErrCode = 0;
    }

    @After
    public void stop() {
        // The statics are put back to the defaults the other tests assume, because they are not
        // part of the per-test start.
        YSDKApi.logout();
        WXAPIFactory.installed = false;
        WXAPIFactory.sent.clear();
        GatewayTokenClient.simNumber = null;
        Tencent.installed = false;
        Tencent.authErrCode = 0;
        server.stop();
    }

    /** Plays WeChat's reply: the intent the WeChat stand-in started reaches the game's activity. */
    void deliverWeChatReply() throws InterruptedException {
        Intent reply = null;
        // Polls the application, not the activity, for up to about five seconds. If nothing
        // arrives, reply stays null and the next line throws.
        for (int i = 0; i < 100 && reply == null; i++) {
            Thread.sleep(50);
            reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), reply.getComponent().getClassName());
        // newIntent delivers the reply the same way a running activity receives a new intent.
        controller.newIntent(reply);
    }

    /** What the game received to this method within a second, or null. */
    static String after(String method) throws InterruptedException {
        // Sleeps the full second before it looks, so the result can be trusted as "nothing came"
        // when it is null. Presence checks use awaitUnity instead.
        Thread.sleep(1000);
        for (String message : unity()) {
            if (message.startsWith(method + "(")) {
                return message;
            }
        }
        return null;
    }

    static JSONObject loginJson(String message) throws Exception {
        // Strips the method name and the closing parenthesis. For example,
        // "OnTanWanLoginSuc({...})" gives "{...}". It only fits messages to that method.
        return new JSONObject(message.substring("OnTanWanLoginSuc(".length(), message.length() - 1));
    }

    @Test
    public void weChatLoginWithCodeReachesTheGame() throws Exception {
        // the start found the manifest as the SDK checks it
        assertTrue(ShadowLog.getLogsForTag("YSDK_CHECK").isEmpty());
        WXAPIFactory.account = "adult1";
        activity.login("WeChat");
        deliverWeChatReply();
        String message = awaitUnity("OnTanWanLoginSuc");
        assertNotNull(message);
        JSONObject json = loginJson(message);
        assertEquals("WX", json.getString("type"));
        assertEquals("wx_adult1", json.getString("userid"));
        JSONObject ext = new JSONObject(json.getString("ext"));
        assertEquals("desktop_m_wx-00000000-android", ext.getString("pf"));
        assertEquals(json.getString("Token"), ext.getString("openkey"));
        // The server got the code the WeChat side produced for this account, so the login went
        // through the backend's first-login call.
        assertTrue(server.received.toString().contains("/auth/wx_first_login?code=adult1."));
        // The record is stored: login("WeChat") again reuses it without asking WeChat.
        ShadowLog.clear();
        int sent = WXAPIFactory.sent.size();
        activity.login("WeChat");
        assertNotNull(awaitUnity("OnTanWanLoginSuc"));
        // No new request was handed to WXAPIFactory, so the second login came from the stored
        // record.
        assertEquals(sent, WXAPIFactory.sent.size());
    }

    @Test
    public void weChatCancelGivesItsToastAndLogout() throws Exception {
        WXAPIFactory.authErrCode = -2;
        activity.login("WeChat");
        deliverWeChatReply();
        // The toast is posted through the main looper, so each wait round also idles it.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getCurrentLogin());
        assertNull(after("OnTanWanLoginSuc"));
    }

    @Test
    public void guestLoginAndLogout() throws Exception {
        YSDKApi.login(ePlatform.Guest);
        String message = awaitUnity("OnTanWanLoginSuc");
        assertNotNull(message);
        // Guest user ids begin with "G", which tells this login apart from the WeChat and QQ ones.
        assertTrue(loginJson(message).getString("userid").startsWith("G"));
        activity.changeAccount();
        assertNotNull(awaitUnity("OnLogoutAccount"));
        assertNull(LoginManager.getInstance().getCurrentLogin());
    }

    /** A WeChat account the judge counts as a minor (even) or an adult (odd). */
    static String account(boolean minor) {
        // Tries "p0", "p1", … and returns the first one whose "wx_" form has a hash code of the
        // wanted parity. For example, if "wx_p0".hashCode() is odd, account(false) returns "p0".
        // The loop always ends, because both parities occur among the candidates.
        for (int i = 0; ; i++) {
            if ((("wx_p" + i).hashCode() & 1) == (minor ? 0 : 1)) {
                return "p" + i;
            }
        }
    }

    void weChatLogin(String account) throws Exception {
        WXAPIFactory.account = account;
        activity.login("WeChat");
        deliverWeChatReply();
        assertNotNull(awaitUnity("OnTanWanLoginSuc"));
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Never fails by itself: it stops after about five seconds, and callers assert the
        // condition again afterwards.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void guestLoginThroughTheLoginScreen() throws Exception {
        YsdkLoginConfig config = new YsdkLoginConfig.Builder().configLoginPlatform(ePlatform.WX).create();
        YSDKLoginManager.getInstance().showLoginUi(config, activity, LoginManager.getInstance());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // showLoginUi only asks for YSDKLoginActivity to start; building it from that intent plays
        // what the system would do.
        YSDKLoginActivity screen = Robolectric.buildActivity(YSDKLoginActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        // WeChat as the game asked, and the guest button
        assertEquals(2, dialog.buttons.getChildCount());
        assertEquals(ePlatform.WX, dialog.buttons.getChildAt(0).getTag());
        assertEquals(View.INVISIBLE, screen.closeBtn.getVisibility());
        dialog.buttons.getChildAt(1).performClick();
        String message = awaitUnity("OnTanWanLoginSuc");
        assertNotNull(message);
        assertTrue(loginJson(message).getString("userid").startsWith("G"));
        idleUntil(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        // the judge sends a guest to register a real name: the game shows the page
        idleUntil(() -> YSDKCallback.mAntiAddictExecuteState);
        assertTrue(YSDKCallback.mAntiAddictExecuteState);
        // Put back so later tests do not see a flag this test set.
        YSDKCallback.mAntiAddictExecuteState = false;
    }

    @Test
    public void closingTheLoginScreenLogsOut() throws Exception {
        YSDKLoginManager.getInstance().showLoginUi(new YsdkLoginConfig.Builder().create(), activity, LoginManager.getInstance());
        Robolectric.buildActivity(YSDKLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        // The message names the three buttons a default config shows: QQ, WeChat and guest.
        assertEquals("default mask: QQ, WeChat and guest", 3, ((LoginDialog) ShadowDialog.getLatestDialog()).buttons.getChildCount());
        // the game hears the screen closed (10002) and logs out
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("ret.flag10002")));
    }

    /** A new app start: the SDK's login in memory is gone, its stored record kept. */
    void restart() throws Exception {
        // Only the in-memory login is dropped. Whatever the SDK stored stays, and AUTO later reads
        // it.
        LoginManager.getInstance().currentLogin = null;
        server.stop();
        start();
        // Log lines from before the restart are cleared, so awaitUnity can only find messages from
        // the new start.
        ShadowLog.clear();
    }

    @Test
    public void autoAfterARestartRestoresEachPlatformsLoginAndWithNoneFails() throws Exception {
        // Phone comes last on purpose: the 30-minute check after the loop needs the phone login to
        // be the current one.
        for (ePlatform platform : new ePlatform[] {ePlatform.WX, ePlatform.Guest, ePlatform.QQ, ePlatform.Phone}) {
            YSDKApi.logout();
            // Each round clears the log, so awaitUnity matches this round's login and not an
            // earlier one.
            ShadowLog.clear();
            if (platform == ePlatform.WX) {
                weChatLogin(account(false));
            } else if (platform == ePlatform.Guest) {
                YSDKApi.login(ePlatform.Guest);
            } else if (platform == ePlatform.QQ) {
                Tencent.installed = true;
                Tencent.account = "alice";
                activity.login("QQ");
                deliverQqReply();
            } else {
                GatewayTokenClient.simNumber = "13600136000";
                YSDKApi.login(ePlatform.Phone);
                // The phone login shows a TokenResultDialog with the number, and nothing goes on
                // until its confirm button is pressed.
                idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TokenResultDialog);
                ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("com_tencent_ysdk_token_confirm")).performClick();
            }
            JSONObject first = new JSONObject(loginJson(awaitUnity("OnTanWanLoginSuc")).getString("ext"));
            restart();
            activity.login("AUTO");
            JSONObject restored = new JSONObject(loginJson(awaitUnity("OnTanWanLoginSuc")).getString("ext"));
            // openid, pf and pfkey must come back unchanged, which shows AUTO restored the same
            // login and did not make a new one.
            assertEquals(first.getString("openid"), restored.getString("openid"));
            assertEquals(first.getString("pf"), restored.getString("pf"));
            assertEquals(first.getString("pfkey"), restored.getString("pfkey"));
            // the restored login is the SDK's current one: the pay dialog opens, the judge is asked
            activity.pay(PayAndRoleTest.ORDER);
            H5PayDialog pay = PayAndRoleTest.payDialog();
            assertNotNull(platform.name(), pay);
            pay.dismiss();
            // server here is the one created by restart(), so the timing request was made after
            // the restored login.
            idleUntil(() -> server.received.toString().contains("scene=timing"));
            assertTrue(platform.name(), server.received.toString().contains("scene=timing"));
        }
        // the phone login's timed login (30 minutes on) logs in again from its record
        ShadowLog.clear();
        // The timed login is posted on looper 0 of AppContextHolder, not on the main looper, so
        // that looper's clock is moved on 30 minutes.
        shadowOf(AppContextHolder.getInstance().getLooper(0)).idleFor(Duration.ofMinutes(30));
        assertNotNull(awaitUnity("OnTanWanLoginSuc"));
        // no record: AUTO takes the game's failure branch
        activity.logoutAccount();
        // and after the logout no timed login runs again
        ShadowLog.clear();
        // After the logout, a further 60 minutes on the same looper must produce no "auto login"
        // line.
        shadowOf(AppContextHolder.getInstance().getLooper(0)).idleFor(Duration.ofMinutes(60));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("auto login")));
        restart();
        activity.login("AUTO");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("UserLogin error!!!")));
        assertNull(after("OnTanWanLoginSuc"));
    }

    @Test
    public void wakeupAgainstTheCurrentLogin() throws Exception {
        weChatLogin(account(false));
        Intent wakeup = new Intent(activity, MainActivity.class).putExtra("wx_callback", "onReq").putExtra("wx_errCode", 0);
        // The first wakeup carries the current account's openid; the second carries another one.
        controller.newIntent(new Intent(wakeup).putExtra("wx_openId", "wx_" + WXAPIFactory.account));
        controller.newIntent(new Intent(wakeup).putExtra("wx_openId", "wx_someone"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("flag:3302")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("diff account")));
        // Neither wakeup logs the game out.
        assertNull(after("OnLogoutAccount"));
    }

    @Test
    public void antiAddictionTipsThenAlertForAMinor() throws Exception {
        weChatLogin(account(true));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        // A minor's login first shows the tips dialog; pressing its button lets the timer run.
        assertEquals("未成年人每日游戏时间受限", shadowOf(tips).getMessage().toString());
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the judge is asked again after the duration it gave (60 s)
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Waits for a dialog other than the tips one, so the tips dialog cannot pass for the
        // alert.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != tips);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日游戏时间已用完", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(awaitUnity("OnLogoutAccount"));
        assertTrue(server.received.toString().contains("scene=timing"));
    }

    @Test
    public void realNameAndLoginRequiredReachTheGame() throws Exception {
        // a registered adult plays on
        String account = account(false);
        weChatLogin(account);
        assertNull(after("OnLogoutAccount"));
        activity.logoutAccount();
        // unregistered: the game start's check sends it to register
        server.unregistered.add("wx_" + account);
        ShadowLog.clear();
        weChatLogin(account);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您的账号没有进行实名认证，请完成实名认证后重试", ShadowToast.getTextOfLatestToast());
        assertNotNull(awaitUnity("OnLogoutAccount"));
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The page is a dialog whose content view holds a WebBrowserView; its WebView's last
        // loaded URL is the page it opened.
        WebView web = ((WebBrowserView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).webView;
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "ysdk/page/realname?openid=wx_" + account, url);
        // The page URL is fetched straight from the server to show it resolves to a real page.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        page.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("请重新登录游戏", ShadowToast.getTextOfLatestToast());
        // a guest whose time is up must log in (3100)
        server.guestSeconds = 0;
        ShadowLog.clear();
        YSDKApi.login(ePlatform.Guest);
        assertNotNull(awaitUnity("OnTanWanLoginSuc"));
        idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("ret.flag3100")));
        assertNotNull(awaitUnity("OnLogoutAccount"));
    }

    /** With WeChat not installed, login("WeChat") opens the scan screen, which shows the QR code. */
    ActivityController<QRActivity> scanScreen() throws Exception {
        // Not installed sends login("WeChat") to QRActivity instead of the app.
        WXAPIFactory.installed = false;
        activity.login("WeChat");
        Intent qr = null;
        for (int i = 0; i < 100 && qr == null; i++) {
            Thread.sleep(50);
            qr = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(QRActivity.class.getName(), qr.getComponent().getClassName());
        ActivityController<QRActivity> screen = Robolectric.buildActivity(QRActivity.class, qr).setup();
        // The QR image is set after the activity starts, so the test waits until the view has a
        // drawable.
        idleUntil(() -> screen.get().qrcodeView.getDrawable() != null);
        assertNotNull(screen.get().qrcodeView.getDrawable());
        return screen;
    }

    @Test
    public void weChatScanLoginReachesTheGame() throws Exception {
        QRActivity screen = scanScreen().get();
        // WeChat on another device scans the code
        DiffDevOAuthFactory.scan("adult1");
        String message = awaitUnity("OnTanWanLoginSuc");
        assertNotNull(message);
        assertEquals("wx_adult1", loginJson(message).getString("userid"));
        assertTrue(server.received.toString().contains("/auth/wx_first_login?code=adult1."));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingTheScanScreenCancelsTheLogin() throws Exception {
        ActivityController<QRActivity> screen = scanScreen();
        screen.get().onBackPressed();
        // Runs the rest of the lifecycle, as the system would after back is pressed, so the scan
        // screen's teardown runs.
        screen.pause().stop().destroy();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getCurrentLogin());
        assertNull(after("OnTanWanLoginSuc"));
    }

    /** Plays Android handing QQ's answer back: the activity that started QQ's login gets its result. */
    void deliverQqReply() {
        // Takes the request the activity started for a result and answers it with the code and
        // intent the Tencent fields hold.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Tencent.resultCode, Tencent.reply);
    }

    /** The game's QQ login of an account (adult to the judge), checked against what QQ answered. */
    void qqLogin(String account) throws Exception {
        ShadowLog.clear();
        Tencent.account = account;
        activity.login("QQ");
        deliverQqReply();
        JSONObject json = loginJson(awaitUnity("OnTanWanLoginSuc"));
        // The answer JSON in the reply intent is what the QQ side returned, and the game's message
        // must carry the same tokens.
        JSONObject answer = new JSONObject(Tencent.reply.getStringExtra("answer"));
        assertEquals("QQ", json.getString("type"));
        assertEquals("qq_" + account, json.getString("userid"));
        assertEquals(answer.getString("access_token"), json.getString("Token"));
        JSONObject ext = new JSONObject(json.getString("ext"));
        assertEquals(answer.getString("pay_token"), ext.getString("openkey"));
        assertEquals(answer.getString("pay_token"), ext.getString("payToken"));
    }

    @Test
    public void qqLoginForTwoAccountsThenPayWithTheQqSession() throws Exception {
        Tencent.installed = true;
        ConfigManager.set("YSDK_PAY_URL", server.baseUrl() + "pay/index.html");
        qqLogin("alice");
        activity.changeAccount();
        qqLogin("dave");
        // Read after the second login, so this is dave's pay token. Paying must use the newest QQ
        // session, not alice's.
        String payToken = new JSONObject(Tencent.reply.getStringExtra("answer")).getString("pay_token");
        activity.pay(PayAndRoleTest.ORDER);
        String url = PayAndRoleTest.pageUrl(PayAndRoleTest.payDialog());
        // Parses only the query part of the page URL, after the first '?'.
        Map<String, String> query = StandInServer.query(url.substring(url.indexOf('?') + 1));
        assertEquals("qq", query.get("account"));
        assertEquals("game", query.get("c"));
        assertEquals("qq_dave", query.get("openid"));
        assertEquals(payToken, query.get("openkey"));
    }

    String toast() throws Exception {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // The reset makes the next toast() wait for a new toast instead of returning this one
        // again.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void qqNotInstalledCancelAndErrorGiveTheirToastsAndLogout() throws Exception {
        // Logs in as a guest first, so there is a login for the failed QQ attempt to drop.
        YSDKApi.login(ePlatform.Guest);
        assertNotNull(awaitUnity("OnTanWanLoginSuc"));
        ShadowLog.clear();
        activity.login("QQ");
        assertEquals("手机未安装手Q，请安装后重试", toast());
        assertNotNull(awaitUnity("OnLogoutAccount"));
        assertNull(LoginManager.getInstance().getCurrentLogin());
        Tencent.installed = true;
        Tencent.authErrCode = -2;
        activity.login("QQ");
        deliverQqReply();
        assertEquals("用户取消授权，请重试", toast());
        // A non-cancel error code gives a different toast from the cancel case above.
        Tencent.authErrCode = 100044;
        activity.login("QQ");
        deliverQqReply();
        assertEquals("QQ登录失败，请重试", toast());
        assertNull(LoginManager.getInstance().getCurrentLogin());
        assertNull(after("OnTanWanLoginSuc"));
    }
}
