/*
 * Builds the login screen. It adds one button for each mask bit that is set, then a guest button,
 * and sends taps to the login UI's presenter and back presses to onLoginUiClose. The buttons
 * container must be found before any button is added.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.libware.ui.view.LoginButtonView;

/**
 * The login screen: a button per platform the mask offers (QQ, WeChat, phone) and one to play as
 * a guest. A tap goes to the screen's presenter; back closes the screen without a login.
 */
public class LoginDialog extends Dialog {

    public final LoginPlatformMask platforms;
    /**
     * Set in onCreate; it is null before then, and addButton relies on it being set.
     */
    public LinearLayout buttons;

    public LoginDialog(Activity activity, LoginPlatformMask platforms) {
        super(activity);
        this.platforms = platforms;
        setOwnerActivity(activity);
    }

    /** The screen for an account: the platforms it offers. */
    public LoginDialog(Activity activity, AccountInfo accountInfo) {
        this(activity, new LoginPlatformMask(accountInfo.platforms));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("com_tencent_ysdk_login_dialog"));
        // This must come before the addButton calls, because each of them adds its view to this
        // container.
        buttons = findViewById(ResourceUtils.getId("com_tencent_ysdk_login_dialog_buttons"));
        // Example: a mask of 12 sets bits 4 and 8, so this shows QQ and WeChat, skips phone, and
        // always adds the guest button.
        if (platforms.has(4)) {
            addButton(ePlatform.QQ, "com_tencent_ysdk_login_btn_qq", "QQ登录");
        }
        if (platforms.has(8)) {
            addButton(ePlatform.WX, "com_tencent_ysdk_login_btn_wx", "微信登录");
        }
        if (platforms.has(16)) {
            addButton(ePlatform.Phone, "com_tencent_ysdk_login_btn_phone", "手机号登录");
        }
        // The guest button is added whatever the mask holds, so the screen never ends up with no
        // button at all.
        addButton(ePlatform.Guest, "com_tencent_ysdk_login_btn_guest", "游客登录");
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The UI is read when the cancel happens, not when the dialog is built, so the UI
                // configured at that moment is the one closed. If no UI is configured, cancelling
                // does nothing more.
                IYSDKLoginUi ui = YSDKLoginManager.getInstance().getLoginUi();
                if (ui != null) {
                    ui.onLoginUiClose();
                }
            }
        });
    }

    private void addButton(final ePlatform platform, String background, String text) {
        LoginButtonView button = new LoginButtonView(getContext());
        button.setLoginBackground(background);
        button.setLoginIcon("");
        button.setLoginText(text);
        // The platform is stored as the view's tag; the click handler itself uses the captured
        // final platform.
        button.setTag(platform);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IYSDKLoginUi ui = YSDKLoginManager.getInstance().getLoginUi();
                // Only a DefaultLoginUi has a presenter to route to. With any other configured UI,
                // a tap does nothing here.
                if (ui instanceof DefaultLoginUi) {
                    ((DefaultLoginUi) ui).presenter.login(platform);
                }
            }
        });
        buttons.addView(button);
    }
}
