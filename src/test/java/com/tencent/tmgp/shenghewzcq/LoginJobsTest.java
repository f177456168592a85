package com.tencent.tmgp.shenghewzcq;

import static com.tencent.tmgp.shenghewzcq.MainActivityJobsTest.awaitUnity;
import static com.tencent.tmgp.shenghewzcq.MainActivityJobsTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import standin.StandInServer;

/**
 * Login, logout and the SDK's user callbacks (C1, C2, C6, E2, E3), each from MainActivity with the
 * backend and WeChat stand-ins up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    StandInServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        ConfigManager.set("QQ_APP_ID", "1106");
        // The SDK starts once per process; each test is a new app start.
        YSDKInitProvider.mHasInitYSDK = false;
        run.ProgramRun.startProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        YSDKApi.logout();
        WXAPIFactory.installed = true;
        WXAPIFactory.authErrCode = 0;
    }

    @After
    public void stop() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("YSDK") || item.throwable != null) System.out.println(item.tag + ": " + item.msg + " " + item.throwable);
        }
        YSDKApi.logout();
        WXAPIFactory.installed = false;
        WXAPIFactory.sent.clear();
        server.stop();
    }

    /** Plays WeChat's reply: the intent the WeChat stand-in started reaches the game's activity. */
    void deliverWeChatReply() throws InterruptedException {
        Intent reply = null;
        for (int i = 0; i < 100 && reply == null; i++) {
            Thread.sleep(50);
            reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), reply.getComponent().getClassName());
        controller.newIntent(reply);
    }

    static JSONObject loginJson(String message) throws Exception {
        return new JSONObject(message.substring("OnTanWanLoginSuc(".length(), message.length() - 1));
    }

    @Test
    public void weChatLoginWithCodeReachesTheGame() throws Exception {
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
        assertTrue(server.received.toString().contains("/auth/wx_first_login?code=adult1."));
        // The record is stored: login("WeChat") again reuses it without asking WeChat.
        ShadowLog.clear();
        int sent = WXAPIFactory.sent.size();
        activity.login("WeChat");
        assertNotNull(awaitUnity("OnTanWanLoginSuc"));
        assertEquals(sent, WXAPIFactory.sent.size());
    }

    @Test
    public void weChatCancelGivesItsToastAndLogout() throws Exception {
        WXAPIFactory.authErrCode = -2;
        activity.login("WeChat");
        deliverWeChatReply();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("用户取消授权，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getCurrentLogin());
        assertNull(awaitUnity("OnTanWanLoginSuc"));
    }

    @Test
    public void guestLoginAndLogout() throws Exception {
        YSDKApi.login(ePlatform.Guest);
        String message = awaitUnity("OnTanWanLoginSuc");
        assertNotNull(message);
        assertTrue(loginJson(message).getString("userid").startsWith("G"));
        activity.changeAccount();
        assertNotNull(awaitUnity("OnLogoutAccount"));
        assertNull(LoginManager.getInstance().getCurrentLogin());
    }
}
