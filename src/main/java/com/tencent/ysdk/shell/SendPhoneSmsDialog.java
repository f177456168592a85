/*
 * Phone-number step of SMS verification. The user types a number, and the editor's done action
 * validates it and sets the send button's state. Clicking send with an 11-character raw number
 * opens a captcha dialog. The captcha outcome comes back through CaptchaVerifyListener, which
 * posts tasks to this dialog's main-looper handler. On success, sendSmsCode opens SmsVerifyDialog
 * with the phone and ticket and dismisses this dialog; on failure, the button is enabled again.
 * Dismissing the dialog sets handler to null.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tencent.ysdk.libware.util.DialogUtils;
import com.tencent.ysdk.shell.framework.AppContextHolder;
import com.tencent.ysdk.shell.libware.ui.view.AutoSeparateEditText;

/***
 * 手机发送短信dialog
 */
public class SendPhoneSmsDialog extends BaseDialog {

    /**
     * Same RGB as the enabled color, but with alpha 0x73 instead of 0xff, so a disabled button
     * shows a lighter blue.
     */
    public static final int disabledBlueColor = Color.parseColor("#730080ff");
    public static final int enabledBlueColor = Color.parseColor("#ff0080ff");

    /**
     * Bound to the main looper, so tasks posted by CaptchaVerifyListener run on the UI thread. The
     * dismiss listener resets it to null.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public AutoSeparateEditText phoneInputBox;
    public TextView sendSmsCodeView;
    public View phoneNumErrTips;
    public View phoneNumClearView;
    /**
     * Defaults to false; only the two-argument constructor sets it.
     */
    public boolean showBack = false;

    public SendPhoneSmsDialog(DialogCallback callback) {
        super(AppContextHolder.getInstance().getActivity(), callback);
    }

    public SendPhoneSmsDialog(boolean showBack, DialogCallback callback) {
        super(AppContextHolder.getInstance().getActivity(), callback);

        this.showBack = showBack;
    }

    @Override
    public String getLayoutName() {
        return "com_tencent_ysdk_phone_send_sms";
    }

    @Override
    public void initViews() {
        // 发送短信按钮
        sendSmsCodeView = findViewById(ResourceUtils.getId("com_tencent_ysdk_send_sms_code"));
        sendSmsCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the input box exists and the raw number is non-empty and
                // exactly 11 characters. The full phone-number format check happens in the
                // editor's done action, not here.
                if (null == phoneInputBox) return;
                String phoneNumStr = phoneInputBox.getRawText();
                if (TextUtils.isEmpty(phoneNumStr)) {
                    return;
                }
                if (phoneNumStr.length() != 11) {
                    return;
                }
                showCaptcha(phoneNumStr);
            }
        });

        // 手机号输入框
        phoneInputBox = findViewById(ResourceUtils.getId("com_tencent_ysdk_phone_input_box"));
        phoneNumErrTips = findViewById(ResourceUtils.getId("com_tencent_ysdk_phone_num_err_tips"));
        phoneInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Spaces are removed before counting, so "123 4567 8901" counts as 11. Any other
                // length hides the error tip, so the tip disappears as soon as an edit moves the
                // length away from 11.
                int length = s.toString().replaceAll(" ", "").length();
                if (length != 11) {
                    if (phoneNumErrTips.getVisibility() != View.INVISIBLE) {
                        phoneNumErrTips.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 输入完成时校验手机号
        phoneInputBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is handled. false is returned, so the event is not consumed
                // and the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Logger.debug("YSDK.SendPhoneSmsDialog", "onEditorAction action done");
                    String phoneStr = phoneInputBox.getText().toString();
                    // The clear button shows for any non-empty text and hides when the text is
                    // empty.
                    if (phoneStr.length() == 0) {
                        phoneNumClearView.setVisibility(View.INVISIBLE);
                    } else {
                        if (phoneNumClearView.getVisibility() != View.VISIBLE) {
                            phoneNumClearView.setVisibility(View.VISIBLE);
                        }
                    }

                    int length = phoneStr.replaceAll(" ", "").length();
                    // Eleven digits that pass PhoneUtils.isPhoneNumber enable the send button.
                    // Eleven digits that fail disable it, show the tip and select all the text for
                    // retyping. Any other length disables it.
                    if (length == 11) {
                        boolean isPhoneNum = PhoneUtils.isPhoneNumber(phoneInputBox.getRawText());
                        if (!isPhoneNum) {
                            updateSendButton(true);
                            phoneNumErrTips.setVisibility(View.VISIBLE);
                            phoneInputBox.requestFocus();
                            phoneInputBox.setSelection(0, phoneInputBox.getText().toString().length());
                        } else {
                            updateSendButton(false);
                        }
                    } else {
                        updateSendButton(true);
                    }
                }
                return false;
            }

        });

        // 手机号输入框清空按钮
        phoneNumClearView = findViewById(ResourceUtils.getId("com_tencent_ysdk_phone_num_clear"));
        phoneNumClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged with length 0, which hides the error tip.
                phoneInputBox.setText("");
            }
        });

        // 地区容器，点击无效果
        View phoneAreaContainer = findViewById(ResourceUtils.getId("com_tencent_ysdk_phone_area_container"));
        phoneAreaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 地区
        TextView phoneAreaView = findViewById(ResourceUtils.getId("com_tencent_ysdk_phone_area"));
        // The back button appears only when the dialog was opened with showBack true.
        showBackButton(showBack);
    }

    @Override
    public void initListeners() {
        setTitleBarListener(new BaseDialog.TitleBarListener() {
            @Override
            public void onBackClick(View v) {
                Logger.debug("YSDK.SendPhoneSmsDialog", "onBackClick");
                // Back returns to the previous dialog on DialogStackManager's stack before closing
                // this one. Close skips the stack and only dismisses.
                DialogStackManager.getInstance().goBack();
                hideKeyboard();
                dismiss();
            }

            @Override
            public void onCloseClick(View v) {
                Logger.debug("YSDK.SendPhoneSmsDialog", "onCloseClick");
                hideKeyboard();
                dismiss();
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler = null;
            }
        });
    }

    /**
     * These static bridges let the captcha tasks reach the private sendSmsCode and
     * updateSendButton, with the dialog passed in explicitly.
     */
    public static void sendSmsCodeStatic(SendPhoneSmsDialog self, String phoneNum, String ticket){
        self.sendSmsCode(phoneNum, ticket);
    }

    public static void updateSendButtonStatic(SendPhoneSmsDialog self, boolean disabled){
        self.updateSendButton(disabled);
    }

    private void showCaptcha(String phoneNum) {
        // The listener holds this dialog and the number, so the captcha result can be routed back
        // here.
        CaptchaVerifyDialog dialog = new CaptchaVerifyDialog(getOwnerActivity(), new CaptchaVerifyListener(this, phoneNum));
        DialogUtils.showSelf(dialog);
    }

    private void sendSmsCode(String phoneNum, String ticket) {
        // This dialog's own callback is handed to SmsVerifyDialog, so the next step reports to the
        // same caller. This dialog dismisses right after showing it.
        SmsVerifyDialog smsVerifyDialog = new SmsVerifyDialog(phoneNum, ticket, callback);
        DialogUtils.showSelf(smsVerifyDialog);
        dismiss();
    }

    public static Handler getHandlerOf(SendPhoneSmsDialog instance) {
        return instance.handler;
    }

    /**
     * true disables the button and dims its text; false enables it at full color.
     */
    private void updateSendButton(boolean disabled){
        if (disabled) {
            sendSmsCodeView.setTextColor(disabledBlueColor);
            sendSmsCodeView.setEnabled(false);
        } else {
            sendSmsCodeView.setTextColor(enabledBlueColor);
            sendSmsCodeView.setEnabled(true);
        }
    }

}
