/*
 * A title-less dialog on the current activity whose layout and views are found by name through
 * ResourceUtils. It shows the phone from the gateway answer. Confirm builds a login result from
 * the answer's open id for the phone module registered in LoginManager, and the other button
 * defers to the ErrorCallback.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * The one-click login's last step: shows the masked number the operator's token stands for.
 * Confirming hands the phone account's login to the phone module; choosing another way closes the
 * dialog and tells the listener (code 0), which goes on to the SMS login.
 */
public class TokenResultDialog extends Dialog {

    public final String token;
    public final GatewayLoginResponse response;
    public final PhoneLoginStrategy.ErrorCallback listener;

    public TokenResultDialog(String token, GatewayLoginResponse response, PhoneLoginStrategy.ErrorCallback listener) {
        // Both the dialog's context and its owner are the activity that AppContextHolder holds at
        // construction.
        super(AppContextHolder.getInstance().getActivity());
        setOwnerActivity(AppContextHolder.getInstance().getActivity());
        this.token = token;
        this.response = response;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, as Android requires of window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId("com_tencent_ysdk_token_result"), null));
        ((TextView) findViewById(ResourceUtils.getId("com_tencent_ysdk_token_phone"))).setText(response.phone);
        findViewById(ResourceUtils.getId("com_tencent_ysdk_token_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first, so the dialog is gone before the login or the
                // fallback starts.
                dismiss();
                // The module is found by the value of ePlatform.Phone, and it logs in with the
                // result that PhoneUserModule builds from the answer's open id.
                LoginManager.getInstance().modules.get(ePlatform.Phone.val()).loginWithUserLoginRet(PhoneUserModule.loginRet(response.openId));
            }
        });
        findViewById(ResourceUtils.getId("com_tencent_ysdk_token_other")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With a null listener, choosing another way only closes the dialog.
                if (listener != null) {
                    listener.onErrorCode(0);
                }
            }
        });
    }
}
