/*
 * Points the SDK shell's server and report URLs at a StandInServer before the providers start, so
 * the shell inits against it, then sends seven requests through RequestDispatcher and a stat error
 * report. send blocks on the answers queue for each callback, so requests never overlap and each
 * printed answer belongs to the request named with it. The run ends by printing every request the
 * local server logged.
 */
package run;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.shell.BaseRequest;
import com.tencent.ysdk.shell.ConfigManager;
import com.tencent.ysdk.shell.ConfigRequest;
import com.tencent.ysdk.shell.GameAssistMenuRequest;
import com.tencent.ysdk.shell.QqUserInfoRequest;
import com.tencent.ysdk.shell.QueryCertificationRequest;
import com.tencent.ysdk.shell.RequestDispatcher;
import com.tencent.ysdk.shell.ResponseCallback;
import com.tencent.ysdk.shell.WxScanCodeLoginRequest;
import com.tencent.ysdk.shell.WxUserInfoRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Starts the app's providers as at app start, so the SDK shell inits, then sends each shell
 * request to the backend stand-in on 127.0.0.1 and a stat report; prints what each callback got
 * and what the stand-in received.
 * Run: mvn test -Dtest=ShellRequestsRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRequestsRun {

    /**
     * Each send removes one answer, so at most one normally waits; add throws
     * IllegalStateException if more than four pile up.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
    /**
     * Any answer a request hands its callback is queued unchanged, success or failure alike.
     */
    private final ResponseCallback callback = answers::add;

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(Files.createTempDirectory("standin").toFile());
        // Added before any request, so the config answer the local server gives includes this
        // entry.
        server.sdkConfig.put("YOUR_QQ_APP_ID/YSDK_REPORT_CACHE_MAX", "5");
        // Both URLs are set before startProviders so the shell's init already uses the local
        // server.
        ConfigManager.set("YSDK_SERVER_URL", server.baseUrl() + "ysdk");
        ConfigManager.set("YSDK_REPORT_URL", server.baseUrl() + "ysdk/w.cgi");
        ProgramRun.startProviders();
        // Init logs, read right after the providers start.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("YSDK")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        send(new ConfigRequest(callback));
        send(new QqUserInfoRequest("QQOPENID", "qqkey", callback));
        // The same request with an empty key, to show the outcome when the key is missing.
        send(new QqUserInfoRequest("QQOPENID", "", callback));
        send(new WxUserInfoRequest("WXOPENID", "wxtoken", callback));
        send(new QueryCertificationRequest(1, 2, "WXOPENID", "wxtoken", callback));
        send(new WxScanCodeLoginRequest("wxapp", "YOUR_QQ_APP_ID", "snsapi_login", "n0nce", "", callback));
        send(new GameAssistMenuRequest(ePlatform.WX, "WXOPENID", "wxtoken", "main", callback));
        // Has no callback; the report's arrival shows only in server.received, hence the
        // two-second wait below.
        DynamicInnerApi.reportStatError("run", new IllegalStateException("reported by the run"));
        Thread.sleep(2000);
        System.out.println("== The stand-in received");
        for (String request : server.received) {
            System.out.println(request);
        }
        server.stop();
    }

    private void send(BaseRequest request) throws InterruptedException {
        RequestDispatcher.getInstance().enqueue(request);
        // poll gives null after 20 s with no answer, which prints as null while the run goes on;
        // an answer that comes later is taken by the next send instead.
        System.out.println("== " + request.getClass().getSimpleName() + " callback got: " + answers.poll(20, TimeUnit.SECONDS));
    }
}
