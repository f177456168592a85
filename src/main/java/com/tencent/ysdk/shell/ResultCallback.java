package com.tencent.ysdk.shell;

public interface ResultCallback {
    void request(final LoginRequestParams request, final ErrorCallback errorCallback);

    void setListener(final ErrorCallback errorCallback);

    /**
     * Receives a bare numeric error code.
     */
    interface ErrorCallback {
        void onErrorCode(int errorCode);
    }
}
