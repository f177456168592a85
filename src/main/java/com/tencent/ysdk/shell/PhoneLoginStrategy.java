/*
 * Contract for one phone login path: it takes a login request and reports failures. ErrorCallback
 * adds a bare-code hook, which PhoneUserModule uses to switch to SMS login.
 */
package com.tencent.ysdk.shell;

public interface PhoneLoginStrategy {
    void request(final LoginRequestParams request, final ErrorCallback errorCallback);

    void setListener(final ErrorCallback errorCallback);

    /**
     * Adds a hook that receives a bare numeric error code to FailureCallback.
     */
    interface ErrorCallback extends FailureCallback {
        void onErrorCode(int errorCode);
    }
}
