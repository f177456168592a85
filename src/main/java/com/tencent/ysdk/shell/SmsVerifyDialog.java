/*
 * Drives the SMS code step of a phone login. On create it requests a code and starts the resend
 * countdown, then verifies the code once six characters are typed. Send results come back through
 * onSendSuccess and onSmsSendError, and verify results through onVerifySuccess and onVerifyFail.
 * The SendResult from a successful send supplies the key and id that the verify call needs. UI
 * work from callbacks is posted through mainHandler, and the verifying flag together with the
 * disabled input keeps a single verify in flight. Back returns to SendPhoneSmsDialog with the same
 * callback, and close dismisses the dialog and notifies the callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;
import com.tencent.ysdk.shell.libware.ui.view.CountdownButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 输入验证码弹框
 * Dialog where the user types the SMS code sent to phoneNumber. The code is verified as soon
 * as six characters are entered.
 */
public class SmsVerifyDialog extends BaseDialog implements DialogCallback, ISmsSendReqCallback {

    private static final String TAG = "YSDK.SmsVerifyDialog";

    public String phoneNumber;
    public String sessionId;
    public CountdownButton countdownButton;
    public EditText codeEditText;
    public TextView tipsView;
    public TextView errorTipView;
    public Handler mainHandler;
    /**
     * Null until a send succeeds, and replaced by each later success; verifySmsCode will not
     * verify without it.
     */
    public SendResult sendResult;
    public SmsRequester smsRequester;
    public SmsSendRequester smsSendRequester;
    /**
     * Stops a second verify request while one is pending. It is set when six characters are typed,
     * and cleared on verify failure, when no code was sent yet, or when a new code is requested.
     */
    public AtomicBoolean verifying = new AtomicBoolean(false);

    public SmsVerifyDialog(String phoneNumber, String sessionId, DialogCallback callback) {
        super(AppContextHolder.getInstance().getActivity(), callback);
        this.phoneNumber = phoneNumber;
        this.sessionId = sessionId;
        // Bound to the main looper so that callback results can update views from any thread.
        mainHandler = new Handler(Looper.getMainLooper());
        smsRequester = new SmsRequester(this);
        smsSendRequester = new SmsSendRequester(this);
        // Stops the countdown when the dialog goes away so it does not keep ticking, then removes
        // itself so it runs only once.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (countdownButton != null) {
                    countdownButton.stopCountdown();
                }
                setOnDismissListener(null);
            }
        });

    }

    @Override
    public String getLayoutName() {
        return "com_tencent_ysdk_phone_verify";
    }

    @Override
    public void initListeners() {
        setTitleBarListener(new BaseDialog.TitleBarListener() {
            @Override
            public void onBackClick(View v) {
                Logger.debug(TAG, "onBackClick");
                // The phone-entry dialog is shown with the same callback before this one is
                // dismissed, so the final result still reaches the original caller.
                DialogManager.showDialog(new SendPhoneSmsDialog(callback));
                dismiss();
            }

            @Override
            public void onCloseClick(View v) {
                Logger.debug(TAG, "onCloseClick");
                dismiss();
                // The callback is notified after dismissal, so any view it shows in response comes
                // after this dialog has closed.
                notifyClose();
            }
        });
    }

    @Override
    public void initViews() {
        countdownButton = findViewById(ResourceUtils.getId("com_tencent_ysdk_retry_send_sms"));
        // Clicks during the countdown are only logged. A click after it ends opens the input,
        // clears verifying and requests a new code.
        countdownButton.setListener(new CountdownButton.CountdownListener() {
            @Override
            public void onCountingClick(View v) {
                Logger.debug(TAG, "onClickWhenCountdown");
            }

            @Override
            public void onClick(View v) {
                codeEditText.setEnabled(true);
                verifying.set(false);
                requestSmsCode();
            }
        });
        tipsView = findViewById(ResourceUtils.getId("com_tencent_ysdk_sms_tips"));
        codeEditText = findViewById(ResourceUtils.getId("com_tencent_ysdk_sms_verify_code"));
        errorTipView = findViewById(ResourceUtils.getId("com_tencent_ysdk_sms_code_err_tips"));
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Verification fires when the text length is exactly 6, whether the sixth digit is
                // typed or six digits are pasted. Any other length just hides a visible error tip.
                if (s.length() == 6) {
                    if (!verifying.get()) {
                        verifying.set(true);
                        //disabled
                        codeEditText.setEnabled(false);
                        verifySmsCode(s.toString());
                    }
                } else if (errorTipView != null && errorTipView.getVisibility() == View.VISIBLE) {
                    errorTipView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showBackButton(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first code is sent as soon as the dialog is created, with no user action.
        sendSmsAndCountdown();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, any runOnMainThread call finds a null handler; the post then throws, the
        // exception is logged and the runnable is dropped.
        mainHandler = null;
    }

    // 弹框创建后发送验证码并开始倒计时
    private void sendSmsAndCountdown() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // requestSmsCode runs first, so the tips text and loading state are set before the
                // countdown begins.
                requestSmsCode();
                countdownButton.startCountdown();
            }
        });
    }

    private void verifySmsCode(String code) {
        Logger.debug(TAG, "verifySmsCode");
        // With no send result there is no verify key or id to submit, so status 104011 is shown
        // through the send-failure path instead, and the input opens again for a retry.
        if (null == sendResult) {
            verifying.set(false);
            codeEditText.setEnabled(true);
            onSendSmsResult(104011, 104011);
            return;
        }
        // Loading is shown and any old error is hidden before verifying; onVerifySuccess or
        // onVerifyFail finishes the request.
        DialogStateManager.getInstance().showLoading();
        errorTipView.setVisibility(View.INVISIBLE);
        smsRequester.verify(phoneNumber, code, sendResult.getVerifyKey(), sendResult.getVerifyId());
    }


    /**
     * Shows loading, resets the tips text and sends the request. The result returns through
     * onSendSuccess or onSmsSendError, and a request event is reported on every call.
     */
    private void requestSmsCode() {
        //发送请求
        DialogStateManager.getInstance().showLoading();
        errorTipView.setVisibility(View.INVISIBLE);
        tipsView.setText("验证码已发送至：" + phoneNumber);
        smsSendRequester.send(phoneNumber, sessionId);
        reportEvent("YSDK_User_SendSMS_Request", 0, "phone send sms", null);
    }

    //发送验证码结果
    @Override
    public void onSmsSendError(final int ret, final int flag, int errorCode) {
        // Shows the failure on the main thread, then reports it with the three codes joined by
        // underscores; for example, ret 1, flag 2, errorCode 3 gives "1_2_3".
        onSendSmsResult(flag, errorCode);
        Map<String, String> params = new HashMap<>();
        params.put("request_status", String.valueOf(0));
        params.put("error_code", ret + "_" + flag + "_" + errorCode);
        reportEvent("YSDK_User_SendSMS_Result", -1, "send sms fail", params);
    }

    @Override
    public void onVerifySuccess(CheckSmsCodeResponse result) {
        Logger.debug(TAG, "verify succ");
        // The callback is notified before dismissal, so the dismiss listener runs only after the
        // result has been handed over.
        notifySuccess(result);
        dismiss();
    }

    @Override
    public void onVerifyFail(final int ret, int flag, String msg) {
        Logger.debug(TAG, "verify fail ret= " + ret + " ,flag= " + flag + " ,msg= " + msg);
        // Clearing the flag here lets the next six-character input verify again, but the input
        // stays disabled until resetInputState runs on the main thread.
        verifying.set(false);
        notifyFail(ret, flag, msg);
        resetInputState(flag);
    }

    /**
     * Hides loading, enables the input and selects all of its text, so the next keystroke replaces
     * the rejected code. It then shows the flag as a status with error code -1.
     */
    private void resetInputState(final int flag) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogStateManager.getInstance().hideLoading();
                codeEditText.setEnabled(true);
                codeEditText.requestFocus();
                codeEditText.setSelection(0, codeEditText.getText().toString().length());
                onSendSmsFail(flag);
            }
        });
    }

    @Override
    public void onSendSuccess(SendResult result) {
        Logger.debug(TAG, "send succ");
        // Stored for verifySmsCode, which reads the verify key and id from it.
        sendResult = result;
        DialogStateManager.getInstance().hideLoading();
        Map<String, String> params = new HashMap<>();
        params.put("request_status", String.valueOf(0));
        reportEvent("YSDK_User_SendSMS_Result", 0, "send sms succ", params);
    }


    /**
     * Failure events in this class pass -1 as result, while requests and successes pass 0.
     */
    private void reportEvent(String eventName, int result, String desc, Map<String, String> param) {
        // The stored login's platform and open id are attached to every event.
        UserLoginRet ret = new UserLoginRet();
        LoginManager.getInstance().getLoginRecord(ret);
        ReportEventManager.reportEvent(eventName, result, desc, ret.platform, ret.open_id, param, System.currentTimeMillis(),
                true, LoginCategory.Default, "");
    }

    /**
     * Moves the UI work to the main thread, because send callbacks may arrive on other threads.
     */
    private void onSendSmsResult(final int flag, final int errorCode) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogStateManager.getInstance().hideLoading();
                Logger.debug(TAG, "sendSms status " + flag + " ,errorCode= " + errorCode);
                onSendSmsFail(flag, errorCode);
            }
        });
    }

    private void onSendSmsFail(final int status) {
        onSendSmsFail(status, -1);
    }

    /**
     * Sorts the status into three cases. A busy code sets its message as the tip and finishes the
     * countdown. A phone-number error does the same, also shows the error tip and disables the
     * input. Any other status restores the "sent to" tip and shows the error message. A toast with
     * the error code follows when the code asks for one, and any exception is only logged.
     */
    private void onSendSmsFail(final int status, int errcode) {
        try {
            Logger.debug(TAG, "handleSendSmsFail status= " + status + " ,errorCode= " + errcode);
            VerifyErrorCode errorCode = VerifyErrorCode.fromCode(status);

            if (errorCode == VerifyErrorCode.VERIFY_CODE_BUSY) {
                tipsView.setText(errorCode.getMessage());
                errorTipView.setVisibility(View.INVISIBLE);
                countdownButton.finishCountdown();
            } else if (errorCode == VerifyErrorCode.PHONE_NUM_ERROR) {
                tipsView.setText(errorCode.getMessage());
                errorTipView.setVisibility(View.VISIBLE);
                errorTipView.setText(errorCode.getMessage());
                countdownButton.finishCountdown();
                codeEditText.setEnabled(false);
            } else {
                tipsView.setText("验证码已发送至：" + phoneNumber);
                errorTipView.setVisibility(View.VISIBLE);
                errorTipView.setText(errorCode.getMessage());
            }
            if (errorCode.needToast()) {
                ToastUtils.showLongToast(errorCode.getMessage(errcode));
            }
        } catch (Exception e) {
            Logger.error(TAG, "handleSendSmsFail exception " + e.getMessage());
        }
    }

    /**
     * A null runnable is ignored. A failed post, including one made after mainHandler was cleared
     * on detach, is logged and the runnable never runs.
     */
    private void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            mainHandler.post(runnable);
        } catch (Exception e) {
            Logger.error(TAG, "runOnUiThread fail " + e.getMessage());
        }
    }
}
