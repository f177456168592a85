/*
 * Runnable posted to the SMS dialog's handler once the captcha passes. It hands the listener's
 * phone number and the captcha result, used as the ticket, to the dialog.
 */
package com.tencent.ysdk.shell;

public class CaptchaSuccessTask implements Runnable {
    public final CaptchaVerifyListener listener;
    public final String result;

    public CaptchaSuccessTask(CaptchaVerifyListener captchaVerifyListener, String captchaResult) {
        listener = captchaVerifyListener;
        result = captchaResult;
    }

    @Override
    public void run() {
        // 验证码校验成功
        // 发送短信逻辑
        SendPhoneSmsDialog.sendSmsCodeStatic(listener.dialog, listener.phone, result);
    }
}
