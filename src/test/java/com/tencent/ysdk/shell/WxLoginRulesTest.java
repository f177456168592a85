/*
 * Drives the WeChat user module through saved login records whose tokens expire at chosen times.
 * It checks the resulting flags and the refresh requests that StandInServer receives, and it also
 * checks how AutoLoginTask bounds its configured intervals. start points YSDK_SERVER_URL at a
 * fresh server, restarts the providers and routes login notifications into the logins queue, so a
 * refresh that finishes later can be awaited. stop logs out and stops the server, so the next test
 * starts without a session.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The rules the WeChat login rests on: the stored tokens' expiry (refresh token within a day,
 * access token within half an hour, a refresh at most once a minute) and the auto-login interval.
 */
@RunWith(RobolectricTestRunner.class)
public class WxLoginRulesTest {
    StandInServer server;
    /**
     * Capacity is four. add throws IllegalStateException if a fifth notification arrives while
     * four are still unread.
     */
    final BlockingQueue<UserLoginRet> logins = new ArrayBlockingQueue<>(4);

    @Before
    public void start() throws Exception {
        server = new StandInServer(Files.createTempDirectory("standin").toFile());
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        // This static flag outlives earlier tests, so it is reset before the providers start.
        YSDKInitProvider.mHasInitYSDK = false;
        run.ProgramRun.startProviders();
        LoginManager.getInstance().gameListener = new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                logins.add(ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }
        };
    }

    @After
    public void stop() {
        LoginManager.getInstance().logout();
        server.stop();
    }

    /** Stores a login whose tokens were issued so that they expire in the given seconds. */
    static WxUserModule stored(long accessLeft, long refreshLeft) {
        // All token times here are whole seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        WxLoginRecord record = new WxLoginRecord();
        record.open_id = "wx_rules";
        // The refresh token is treated as issued 30 days before its expiry. For example,
        // refreshLeft 3600 gives an issue time of now + 3600 - 2592000.
        long rtkIssued = now + refreshLeft - 30 * 86400;
        record.accessToken = "1.x";
        // The token is the issue time, a dot, then the md5 of "rtk", the open id and the issue
        // time. It uses the same md5 helper that StandInServer has.
        record.refreshToken = rtkIssued + "." + StandInServer.md5("rtk" + record.open_id + rtkIssued);
        record.accessTokenExpiration = now + accessLeft;
        record.refreshTokenExpiration = now + refreshLeft;
        WxLoginStore.saveRecord(record);
        // Index 2 of the modules list is cast to WxUserModule. Its lastLoginRecord is cleared so
        // that the module reads the record just saved.
        WxUserModule module = (WxUserModule) LoginManager.getInstance().modules.get(2);
        module.lastLoginRecord = null;
        return module;
    }

    @Test
    public void tokenExpiry() throws Exception {
        // 7000 s are left on the access token and 30 days on the refresh token. Both are beyond
        // the half-hour and one-day limits, so the flag is 0.
        UserLoginRet ret = stored(7000, 30 * 86400).getLoginRecord();
        assertEquals(0, ret.flag);
        assertEquals("1.x", ret.getAccessToken());
        assertEquals("1.x", stored(7000, 30 * 86400).getLastLoginRet().getAccessToken());

        // the refresh token runs out within a day: no login
        ret = stored(7000, 3600).getLoginRecord();
        assertEquals(1, ret.ret);
        assertEquals(3100, ret.flag);

        // the access token runs out within half an hour: checking, and the token is refreshed once a minute
        WxUserModule module = stored(600, 30 * 86400);
        // 600 s is under the half-hour limit, so two reads in a row both report 3102. The second
        // read falls within the same minute, so it must not start another refresh.
        assertEquals(3102, module.getLoginRecord().flag);
        assertEquals(3102, module.getLoginRecord().flag);
        // The refreshed login arrives through the listener set in start, so poll waits up to ten
        // seconds for it.
        UserLoginRet refreshed = logins.poll(10, TimeUnit.SECONDS);
        assertNotNull(refreshed);
        assertEquals(0, refreshed.flag);
        assertEquals(0, module.getLoginRecord().flag);
        // Counts the requests to /auth/wx_check_token that carry checkOnly=0. Exactly one shows
        // that both reads shared a single refresh.
        long refreshes = server.received.stream().filter(r -> r.contains("/auth/wx_check_token") && r.contains("checkOnly=0")).count();
        assertEquals(1, refreshes);
        // a held result updated with the refreshed login reads its new tokens
        ret.copy(refreshed);
        assertEquals(refreshed.getAccessToken(), ret.getAccessToken());
    }

    @Test
    public void autoLoginInterval() {
        AutoLoginTask task = new AutoLoginTask();
        ConfigManager.set("YSDK_LOGIN_INTERVAL", "120");
        // 120 is capped to 90, 5 is raised to 10, and a value that is not a number falls back to
        // 30.
        assertEquals(90, task.getLoginInterval());
        ConfigManager.set("YSDK_LOGIN_INTERVAL", "5");
        assertEquals(10, task.getLoginInterval());
        ConfigManager.set("YSDK_LOGIN_INTERVAL", "soon");
        assertEquals(30, task.getLoginInterval());
        ConfigManager.set("YSDK_NEXT_LOGIN_INTERVAL", "40");
        // A configured 40 gives 15 for the next-login interval.
        assertEquals(15, task.getNextLoginInterval());
        // Cleared so later tests do not read these values.
        ConfigManager.set("YSDK_LOGIN_INTERVAL", "");
        ConfigManager.set("YSDK_NEXT_LOGIN_INTERVAL", "");
    }
}
