/*
 * Separates sending a request from the transport; status and message are read after execute
 * returns.
 */
package com.tencent.ysdk.shell;

/**
 * Sends one request and keeps the status and message of its answer.
 */
public interface HttpConnector {

    /** The answer's body, "" when there is none or the call failed. */
    String execute(BaseRequest request);

    int getResponseCode();

    String getResponseMessage();
}
