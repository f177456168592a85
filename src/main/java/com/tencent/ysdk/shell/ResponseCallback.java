/*
 * A generic callback that takes one parsed response of type T.
 */
package com.tencent.ysdk.shell;

/**
 * Gets a request's parsed answer, success or failure alike.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);
}
