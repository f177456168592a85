/*
 * Drives MainActivity's pay and role-report calls against a StandInServer, with ConfigManager
 * pointing the SDK's server, pay page and report URLs at it. Before each test, start resets
 * YSDKInitProvider.mHasInitYSDK, starts providers, builds MainActivity and logs in through WeChat.
 * stop logs out and restores WXAPIFactory's static fields so the next test starts clean. payDialog
 * and pageUrl find the showing H5PayDialog and read its WebView's last loaded URL, while PayPage
 * plays the page's side of the flow. Messages to the game are read back through
 * MainActivityJobsTest.awaitUnity and unity.
 */
package com.tencent.tmgp.shenghewzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import sdk.bridge.common.constant.CallbackMethods;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.H5PayDialog;
import com.tencent.ysdk.shell.LoginManager;
import com.tencent.ysdk.shell.ModuleRegistry;
import com.tencent.ysdk.shell.ReportModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PayPage;
import standin.StandInServer;

/**
 * C3 and E8: the game's pay(json) sends GetPayData, then the recharge opens the pay page in
 * H5PayDialog; PAY_SUCCESS reaches the game only when the page says paid. C4: the game's role
 * report reaches the backend stand-in for role types 2, 3 and 4.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAndRoleTest {
    /**
     * Order as the game passes it to pay: the tests expect amount "6" back as "600" in GetPayData
     * and in the page's n parameter, and orderId echoed as app_order_id.
     */
    static final String ORDER = "{\"amount\":\"6\",\"serverId\":\"3\",\"orderId\":\"order-1\"}";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    StandInServer server;

    @Before
    public void start() throws Exception {
        // The server is made before the ConfigManager.set calls because their URLs are built from
        // its baseUrl.
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        ConfigManager.set("YSDK_PAY_URL", server.baseUrl() + "pay/index.html");
        ConfigManager.set("YSDK_REPORT_URL", server.baseUrl() + "ysdk/w.cgi");
        // The SDK starts once per process; each test is a new app start.
        YSDKInitProvider.mHasInitYSDK = false;
        run.ProgramRun.startProviders();
        // setup drives the activity to resumed; the controller is kept so login can deliver
        // WeChat's reply through newIntent.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        login();
    }

    @After
    public void stop() {
        // These statics outlive a test, so logging out and resetting installed, account and sent
        // keep one test's login and sent requests out of the next.
        YSDKApi.logout();
        WXAPIFactory.installed = false;
        WXAPIFactory.account = "player";
        WXAPIFactory.sent.clear();
        server.stop();
    }

    /** The game's WeChat login, WeChat's reply played by its stand-in. */
    void login() throws Exception {
        // Logs out first so activity.login starts a new WeChat login; installed, authErrCode 0 and
        // account adult1 lead to a successful login, which later shows up as openid wx_adult1.
        YSDKApi.logout();
        WXAPIFactory.installed = true;
        WXAPIFactory.authErrCode = 0;
        WXAPIFactory.account = "adult1";
        activity.login("WeChat");
        Intent reply = null;
        // Polls up to 100 times at 50 ms, about 5 seconds, for the activity start the login
        // triggers; that Intent is WeChat's reply, handed back to MainActivity.
        for (int i = 0; i < 100 && reply == null; i++) {
            Thread.sleep(50);
            reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        controller.newIntent(reply);
        // The login is done only once the game hears OnTanWanLoginSuc; null means the reply did
        // not lead to a login.
        assertNotNull(MainActivityJobsTest.awaitUnity("OnTanWanLoginSuc"));
    }

    static H5PayDialog payDialog() {
        // Idles the main looper first so a dialog posted by recharge is shown; returns null when
        // no H5PayDialog is showing, which the no-login case relies on.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof H5PayDialog && dialog.isShowing()) {
                return (H5PayDialog) dialog;
            }
        }
        return null;
    }

    static String pageUrl(H5PayDialog dialog) {
        // The URL the dialog's WebView was last told to load, query included.
        return shadowOf(dialog.webBrowserView.webView).getLastLoadedUrl();
    }

    @Test
    public void payThatThePageLeavesUnpaidSendsNoSuccess() throws Exception {
        activity.pay(ORDER);
        // Strips the GetPayData(...) wrapper from the message so the JSON inside can be parsed.
        JSONObject order = new JSONObject(MainActivityJobsTest.awaitUnity("GetPayData").replaceAll("^GetPayData\\((.*)\\)$", "$1"));
        assertEquals("order-1", order.getString("app_order_id"));
        assertEquals("600", order.getString("amount"));

        H5PayDialog dialog = payDialog();
        assertNotNull(dialog);
        String url = pageUrl(dialog);
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/index.html?"));
        // Parses the query after '?'. zoneid is expected as 1 even though the order's serverId is
        // 3, and openkey must equal the accessToken the game got in GetPayData.
        Map<String, String> query = StandInServer.query(url.substring(url.indexOf('?') + 1));
        assertEquals("1", query.get("zoneid"));
        assertEquals("600", query.get("n"));
        assertEquals("wx_adult1", query.get("openid"));
        assertEquals(order.getString("accessToken"), query.get("openkey"));
        assertEquals("wechat_game", query.get("c"));

        // PayPage.open plays a page load that ends unpaid. After idling, the dialog must be closed
        // with its web view still visible, and no message to the game may start with PAY_SUCCESS.
        PayPage.open(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.received.toString(), dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.webBrowserView.getVisibility());
        for (String message : MainActivityJobsTest.unity()) {
            assertFalse(message, message.startsWith(CallbackMethods.PAY_SUCCESS));
        }
    }

    @Test
    public void payThePageSaysPaidReachesTheGame() throws Exception {
        activity.pay(ORDER);
        H5PayDialog dialog = payDialog();
        // PayPage.paid plays the page reporting payment; PAY_SUCCESS must then reach the game
        // carrying the game's order id.
        PayPage.paid();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        String paid = MainActivityJobsTest.awaitUnity(CallbackMethods.PAY_SUCCESS);
        assertNotNull(paid);
        assertTrue(paid, paid.contains("\"app_order_id\":\"order-1\""));
    }

    @Test
    public void payPageThatNeverLoadsIsLeftByBackOrHasNoLogin() {
        List<PayRet> got = new ArrayList<>();
        // Collects every PayRet in order, so got.get(0), get(1) and get(2) hold the results of the
        // first, second and third recharge.
        PayListener listener = got::add;
        YSDKApi.recharge("1", "600", false, null, "", listener);
        H5PayDialog dialog = payDialog();
        // Five seconds of looper time with no page load lets the load timeout fire: payState 2
        // with "pay h5 load fail", and the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, got.get(0).payState);
        assertEquals("pay h5 load fail", got.get(0).msg);
        assertFalse(dialog.isShowing());

        YSDKApi.recharge("1", "600", false, null, "", listener);
        dialog = payDialog();
        // The back key dismisses the dialog with payState 1 and "pay cancel"; idling five more
        // seconds then shows no late timeout result arrives, so got stays at two.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, got.get(1).payState);
        assertEquals("pay cancel", got.get(1).msg);
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the load timeout goes with the dialog", 2, got.size());

        // Without a login, recharge shows no dialog and answers the listener straight away with
        // flag 3100.
        YSDKApi.logout();
        YSDKApi.recharge("1", "600", false, null, "", listener);
        assertNull(payDialog());
        assertEquals(3100, got.get(2).flag);
    }

    @Test
    public void roleReportsOfTypes2To4ReachTheBackend() throws Exception {
        // The login's own reports first: a batch sent while three are still unanswered is kept for later.
        ReportModule reports = (ReportModule) ModuleRegistry.getInstance().getModule("report");
        // Polls up to 200 times at 50 ms, about 10 seconds, until reportTimes is 1 before
        // submitting any role.
        for (int i = 0; i < 200 && reports.reportTimes != 1; i++) {
            Thread.sleep(50);
        }
        // A type 1 report is sent as well; the last assertion checks that role-1 never reaches the
        // server.
        activity.submitExtendData("{\"type\":1,\"zoneId\":7,\"roleId\":\"role-1\",\"roleLevel\":\"5\"}");
        activity.submitExtendData("{\"type\":2,\"zoneId\":7,\"zoneName\":\"east\",\"roleId\":\"role-2\","
                + "\"roleName\":\"hero\",\"roleLevel\":\"12\",\"createTime\":1234567,\"levelUpTime\":0}");
        String report = null;
        // Rescans everything received on each pass, for up to about 10 seconds, for a report POST
        // naming role-2.
        for (int i = 0; i < 200 && report == null; i++) {
            for (String request : server.received) {
                if (request.startsWith("POST /ysdk/w.cgi") && request.contains("role-2")) {
                    report = request;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(server.received.toString(), report);
        assertTrue(report, report.contains("YSDK_Game_Role_Info"));
        assertTrue(report, report.contains("wx_adult1"));
        // The report body is form-encoded, so = appears as %3D. createTime 1234567 is expected as
        // a roleCTime starting 1234, and levelUpTime 0 as roleLevelUpTime -1.
        assertTrue(report, report.contains("roleLevel%3D12"));
        assertTrue(report, report.contains("roleCTime%3D1234"));
        assertTrue(report, report.contains("roleLevelUpTime%3D-1"));
        assertFalse(server.received.toString().contains("role-1"));
    }

    @Test
    public void buyGoodsPageCarriesEachPlatformsSession() throws Exception {
        // Sessions are built by hand and set on LoginManager.currentLogin directly, so the page
        // URLs are checked without a real login.
        PayBuyGoodsPara goods = new PayBuyGoodsPara();
        goods.goodsTokenUrl = "token-url";
        goods.prodcutId = "p-9";
        // Platform 1 with a type 2 token: the goods page is expected to carry account qq and that
        // token's value as openkey.
        UserLoginRet qq = new UserLoginRet();
        qq.platform = 1;
        qq.open_id = "qq-open";
        UserToken pay = new UserToken();
        pay.type = 2;
        pay.value = "qq-pay";
        qq.token.add(pay);
        LoginManager.getInstance().currentLogin = qq;
        // The dialog is built directly rather than through a recharge call; its URL's query is
        // split off at '?'.
        Map<String, String> query = StandInServer.query(pageUrl(H5PayDialog.createBuyGoodsDialog(activity, goods, null)).split("\\?")[1]);
        assertEquals("goods", query.get("c"));
        assertEquals("qq", query.get("account"));
        assertEquals("qq-pay", query.get("openkey"));
        assertEquals("p-9", query.get("prodcutId"));
        assertEquals("token-url", query.get("params"));

        // Platform 9 with no token gives a recharge page marked user_type phone_no, with no openid
        // or wxAppid.
        UserLoginRet phone = new UserLoginRet();
        phone.platform = 9;
        phone.open_id = "phone-open";
        LoginManager.getInstance().currentLogin = phone;
        query = StandInServer.query(pageUrl(H5PayDialog.createRechargeDialog(activity, "1", "600", null)).split("\\?")[1]);
        assertEquals("phone_no", query.get("user_type"));
        assertNull(query.get("openid"));
        assertNull(query.get("wxAppid"));
    }
}
