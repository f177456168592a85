/*
 * Runnable posted to the SMS dialog's handler after a captcha failure. It passes false to
 * updateSendButton, which leaves the send button enabled, then shows a long toast only when the
 * mapped error code asks for one.
 */
package com.tencent.ysdk.shell;

public class CaptchaFailTask implements Runnable {
    public final CaptchaVerifyListener listener;
    public final int errorCode;

    public CaptchaFailTask(CaptchaVerifyListener captchaVerifyListener, int errorCode) {
        listener = captchaVerifyListener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        SendPhoneSmsDialog.updateSendButtonStatic(listener.dialog, false);

        VerifyErrorCode code = VerifyErrorCode.fromCode(errorCode);
        if (code.needToast()) {
            ToastUtils.showLongToast(code.getMessage(errorCode));
        }
    }
}
