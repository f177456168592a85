package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the QQ open SDK. The QQ app is not here: it counts as not installed, so a share
 * ends in the listener's onError, unless a run sets {@link #installed}; then the share is kept in
 * {@link #shared} and completes. It also plays the QQ app's answer to a login: {@link #login}
 * starts QQ's authorisation for the activity's result and puts QQ's answer in {@link #resultCode}
 * and {@link #reply} (new tokens for the QQ account in {@link #account}, or the error a run put in
 * {@link #authErrCode}: -2 the user cancelled); Android, which a run plays, hands them to the
 * activity's onActivityResult, and {@link #onActivityResultData} reads them for the listener.
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 7101;

    public static boolean installed = false;
    public static final List<Bundle> shared = new ArrayList<>();

    public static String account = "player";
    public static int authErrCode = 0;
    public static int resultCode;
    public static Intent reply;

    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Returns the run-set flag, where the QQ SDK checks the device for QQ.
     */
    public boolean isQQInstalled(Context context) {
        return installed;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!installed) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        shared.add(params);
        listener.onComplete(null);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        reply = new Intent();
        // The answer is fixed here, before the result: -2 gives RESULT_CANCELED and onCancel; 0
        // gives RESULT_OK and a JSON answer with openid qq_player; any other code, say -1, gives
        // RESULT_OK with error -1, which onActivityResultData turns into onError.
        resultCode = authErrCode == -2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        if (authErrCode == 0) {
            reply.putExtra("answer", "{\"ret\":0,\"openid\":\"qq_" + account + "\",\"access_token\":\""
                    + UUID.randomUUID() + "\",\"pay_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":7776000"
                    + ",\"pf\":\"desktop_m_qq-00000000-android\",\"pfkey\":\"" + UUID.randomUUID() + "\"}");
        } else {
            reply.putExtra("error", authErrCode).putExtra("error_msg", "auth error " + authErrCode);
        }
        Intent auth = new Intent("com.tencent.tauth.LOGIN")
                .putExtra("appid", appId).putExtra("scope", scope);
        activity.startActivityForResult(auth, REQUEST_LOGIN);
    }

    /** False for a result that is not a QQ login's. */
    public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.onError(new UiError(data.getIntExtra("error", -1), data.getStringExtra("error_msg"), null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("answer")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        }
        return true;
    }
}
