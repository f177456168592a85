/*
 * Command that decodes its parameter string into account info. If that account has a key and
 * LoginGuard allows it, the command shows a login dialog for it on the current activity's UI
 * thread.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.AppContextHolder;

public class ShowLoginTask extends BaseCommand {

    public AccountInfo accountInfo;

    public ShowLoginTask(String params) {
        super(params);
        // Parsed once at construction, so execute acts on the parameters given to the constructor.
        accountInfo = AccountInfo.parse(StringCodec.decode(params));
    }

    @Override
    public void execute() {
        // A missing account or an empty account key stops the task quietly, and so do a LoginGuard
        // refusal and the lack of a current activity.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getAccountKey())) {
            return;
        }
        if (!LoginGuard.getInstance().canShowLogin(accountInfo.getAccountKey())) {
            return;
        }

        final Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity == null) {
            return;
        }

        // Dialog creation is posted to the activity's UI thread, because Android views must be
        // built there and execute makes no promise about its own thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.showDialog(new LoginDialog(activity, accountInfo));
            }
        });
    }
}
