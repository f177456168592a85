/*
 * Two exits for an SMS code request: one for the parsed result, one for the bare failure numbers.
 */
package com.tencent.ysdk.shell;

/**
 * The answer to an SMS code request: the keys the code's check needs, or the failure's ret, flag
 * and HTTP status.
 */
public interface ISmsSendReqCallback {

    void onSendSuccess(SendResult result);

    void onSmsSendError(int ret, int flag, int errorCode);
}
