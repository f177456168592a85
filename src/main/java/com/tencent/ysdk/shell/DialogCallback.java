/*
 * Two exits for the SMS dialogs: a success carries the check's full answer, a failure only its
 * numbers and text.
 */
package com.tencent.ysdk.shell;

/**
 * The outcome of the phone SMS login dialogs: the checked code's answer, or a failure (a wrong
 * code, or ret 1 flag 10002 when the user closes the dialog).
 */
public interface DialogCallback {

    void onVerifySuccess(CheckSmsCodeResponse result);

    void onVerifyFail(int ret, int flag, String msg);
}
