/*
 * Lazily created singleton whose handler runs on the looper that AppContextHolder returns for 2.
 * enqueue posts a request as message 0, and the handler hands it to the thread pool. On the pool,
 * processRequest picks an HTTP or HTTPS connector by URL scheme, runs it and reports the outcome
 * to the request's responseHandler.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.net.HttpURLConnection;

/**
 * Moves requests onto a looper thread, then runs each one on the thread pool so the network call
 * never blocks that looper.
 */
public class RequestDispatcher {

    /**
     * volatile, so the double-checked getInstance never hands out a dispatcher that is only partly
     * built.
     */
    public static volatile RequestDispatcher instance;

    public Handler handler;

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                if (instance == null) {
                    RequestDispatcher dispatcher = new RequestDispatcher();
                    // initHandler runs before the instance is published, so no caller of enqueue
                    // can see a null handler.
                    dispatcher.initHandler();
                    instance = dispatcher;
                }
            }
        }
        return instance;
    }

    /**
     * Callable from any thread, because sending a message only queues it; all network work happens
     * later on the pool.
     */
    public void enqueue(BaseRequest request)
    {
        // Requests are tagged what = 0; the handler ignores any other code.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * 在线程池中执行请求
     */
    private void postRequest(BaseRequest request)
    {
        // Each request becomes its own pool task, so one slow connection does not hold up the next
        // request waiting on the looper.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                processRequest(request);
            }
        });
    }

    /**
     * 发送请求，并把结果交给请求的回调
     */
    private void processRequest(BaseRequest request)
    {
        // startTime is set just before the connection is built and run.
        request.startTime = System.currentTimeMillis();
        String url = request.getUrl();
        HttpConnector connector;
        // Only URLs starting with "https:" get the request's HTTPS configuration.
        if (url.startsWith("https:")) {
            // The scheme match is case-sensitive, so a URL starting "HTTPS:" goes to the plain
            // connector.
            connector = new SecureHttpsConnection(url, request.getHttpsConfig());
        } else {
            connector = new HttpUrlConnector(url);
        }
        // execute blocks this pool thread until the exchange finishes. The status and message are
        // read from the connector afterwards.
        String resultStr = connector.execute(request);
        // In debug mode, the full URL and response body are logged.
        if (AppContextHolder.getInstance().isDebug()) {
            Logger.info("YSDK_SERVER", "=======================================");
            Logger.info("YSDK_SERVER", request.getClass().toString());
            Logger.info("YSDK_SERVER", url);
            Logger.info("YSDK_SERVER", resultStr);
            Logger.info("YSDK_SERVER", String.valueOf(connector.getResponseCode()));
            Logger.info("YSDK_SERVER", connector.getResponseMessage());
            Logger.info("YSDK_SERVER", "=======================================");
        }
        Logger.debug("YSDK_SERVER", "traceId= " + request.getTraceId());
        // A request succeeds on status 200 or on any non-empty body. A non-200 response with a
        // body therefore still reaches onSuccess, together with its status code.
        if (connector.getResponseCode() == HttpURLConnection.HTTP_OK || !StringUtils.isEmpty(resultStr)) {
            // Example: status 500 with body "{}" calls onSuccess(500, "{}"), and status 200 with
            // an empty body calls onSuccess with 200 and that empty body.
            request.responseHandler.onSuccess(connector.getResponseCode(), resultStr);
        } else {
            if (AppContextHolder.getInstance().isDebug())
                Logger.error("YSDK_SERVER", request.getClass().getName());
            Logger.error("YSDK_SERVER", "responseBody is null");
            // An empty response message is passed on as "".
            if (StringUtils.isEmpty(connector.getResponseMessage()))
                request.responseHandler.onFailure(connector.getResponseCode(), "");
            else
                request.responseHandler.onFailure(connector.getResponseCode(), connector.getResponseMessage());
        }
    }

    public void initHandler()
    {
        // The handler is bound to this looper, so handleMessage and dispatchRequest run on that
        // looper's thread, not on the caller's.
        Looper looper = AppContextHolder.getInstance().getLooper(2);
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    // A message with what = 0 but another payload is only logged.
                    if (message.obj instanceof BaseRequest)
                    {
                        dispatchRequest((BaseRequest)message.obj);
                    }else {
                        Logger.debug("YSDK_SERVER", message.toString());
                    }
                }
            }
        };
    }

    private void dispatchRequest(BaseRequest request)
    {
        postRequest(request);
    }
}
