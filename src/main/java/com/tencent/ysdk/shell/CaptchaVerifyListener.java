/*
 * Receives the captcha dialog's outcome for one SendPhoneSmsDialog and phone number. It logs the
 * outcome and posts a CaptchaFailTask or CaptchaSuccessTask to that dialog's handler, so the
 * follow-up UI work runs on the main looper the dialog's handler was built with.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

/**
 * 验证码验证结果监听器
 */
public class CaptchaVerifyListener implements CaptchaVerifyDialog.CaptchaListener {
    public final SendPhoneSmsDialog dialog;
    public final String phone;

    public CaptchaVerifyListener(SendPhoneSmsDialog dialog, String phone) {
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onError(int ret, int errorCode, String msg) {
        Logger.error("YSDK.SendPhoneSmsDialog", "onCaptchaVerifyFail errorCode= " + errorCode + " ,errMsg= " + msg);
        SendPhoneSmsDialog.getHandlerOf(dialog).post(new CaptchaFailTask(this, errorCode));
    }

    @Override
    public void onResult(String result) {
        Logger.debug("YSDK.SendPhoneSmsDialog", "onCaptchaVerifySucc");
        SendPhoneSmsDialog.getHandlerOf(dialog).post(new CaptchaSuccessTask(this, result));
    }
}
