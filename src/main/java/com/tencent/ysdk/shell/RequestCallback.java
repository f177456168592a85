/*
 * Abstract raw-result callback: onResponse gets the HTTP status and body, and onFail gets the
 * status and an error message.
 */
package com.tencent.ysdk.shell;

/**
 * Gets a request's raw answer: the status and body, or the status and error message.
 */
public abstract class RequestCallback {

    public abstract void onResponse(int code, String body);

    public abstract void onFail(int code, String message);
}
