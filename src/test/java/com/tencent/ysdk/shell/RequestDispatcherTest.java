/*
 * Sends real requests through RequestDispatcher to a StandInServer and checks what reaches the
 * request's callback. Good answers arrive as parsed response objects; failed ones arrive as
 * responses carrying a status and message, or a flag of -1 when the connection itself fails. The
 * callback puts every answer into a bounded queue and send blocks on that queue, so requests run
 * and are checked one at a time. setUp also writes a file whose body is not JSON under the server
 * root, so the failure test can get a 200 answer that does not parse.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * E1: requests go through RequestDispatcher to the backend stand-in and their answers, good or
 * failed, reach the request's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    private StandInServer server;
    /**
     * Capacity 4 is enough because send takes each answer off the queue before the next request is
     * queued. add would throw if the queue were full.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
    private final ResponseCallback callback = answers::add;

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("standin").toFile();
        // The file's path matches the request path under a "broken" base, so
        // WxScanCodeLoginRequest sent there gets "not json" with status 200.
        File broken = new File(root, "broken/auth/wx_scan_code_login");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not json".getBytes());
        server = new StandInServer(root);
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        // The dispatcher's requests run with the application's context set in AppContextHolder.
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object send(BaseRequest request) throws InterruptedException {
        RequestDispatcher.getInstance().enqueue(request);
        // Waits up to 20 seconds. Null means the callback never fired, and the assertion below
        // fails.
        Object answer = answers.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @Test
    public void answerReachesCallbackParsed() throws Exception {
        QqUserInfoResponse qq = (QqUserInfoResponse) send(new QqUserInfoRequest("OPEN1", "key1", callback));
        assertEquals(0, qq.ret);
        assertEquals("user_OPEN1", qq.person.nickName);
        // The recorded request line is the assertion message, so a failure shows what was really
        // sent. Its prefix fixes the method, the path and the order of openkey before timestamp.
        assertTrue(server.received.get(0), server.received.get(0).startsWith("POST /ysdk/relation/qq_userinfo?openkey=key1&timestamp="));

        // the stand-in refuses a token it did not get, and the answer's flag reaches the caller
        WxQueryInfoResponse wx = (WxQueryInfoResponse) send(new WxUserInfoRequest("OPEN2", "", callback));
        assertEquals(1, wx.ret);
        assertEquals(100105, wx.errorCode);
    }

    @Test
    public void failuresReachCallbackAsFailedResponse() throws Exception {
        // a status with no body: failure with the status and its message
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "missing");
        // The "missing" base path has nothing under it, so the server answers 404 with no body.
        // The status becomes flag and its reason phrase becomes msg.
        QueryCertificationResponse missing = (QueryCertificationResponse) send(new QueryCertificationRequest(1, 1, "O", "t", callback));
        assertEquals(1, missing.ret);
        assertEquals(404, missing.flag);
        assertEquals("Not Found", missing.msg);

        // a body that is not JSON: failure with the status and the body
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "broken");
        WxScanCodeLoginResponse broken = (WxScanCodeLoginResponse) send(new WxScanCodeLoginRequest("a", "b", "s", "n", "", callback));
        assertEquals(200, broken.flag);
        assertEquals("not json", broken.msg);

        // https goes through SecureHttpsConnection; a server that speaks no TLS fails the call
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl().replace("http://127.0.0.1", "https://localhost") + "ysdk");
        QqUserInfoResponse tls = (QqUserInfoResponse) send(new QqUserInfoRequest("O", "k", callback));
        assertEquals(1, tls.ret);
        assertEquals(-1, tls.flag);

        // nobody listening
        server.stop();
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        QqUserInfoResponse down = (QqUserInfoResponse) send(new QqUserInfoRequest("O", "k", callback));
        assertEquals(-1, down.flag);
    }
}
