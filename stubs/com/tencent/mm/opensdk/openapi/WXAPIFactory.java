/*
 * Ignores appId and checkSignature; isWXAppInstalled and registerApp just return the run-set flag,
 * where the real SDK checks the device. With authErrCode 0 the first login reply carries code
 * player.1; otherwise the code is empty.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat open SDK. The WeChat app is not here: it counts as not installed, so
 * requests are refused, unless a run sets {@link #installed}; then each request is kept in
 * {@link #sent}. It also plays the WeChat app's answer to a login request: it starts the game's
 * activity (the app's entry for WeChat's replies) with the reply in the extras the SDK reads: a
 * new code for the WeChat account in {@link #account}, or the error code a run put in
 * {@link #authErrCode} (-2: the user cancelled).
 */
public class WXAPIFactory {
    public static boolean installed = false;
    public static final List<BaseReq> sent = new ArrayList<>();

    public static int authErrCode = 0;
    public static String account = "player";
    private static int codes = 0;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                sent.add(req);
                if (req instanceof SendAuth.Req) {
                    Intent reply = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".MainActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("wx_callback", "onResp")
                            .putExtra("wx_transaction", req.transaction)
                            .putExtra("wx_errCode", authErrCode)
                            .putExtra("wx_errStr", authErrCode == 0 ? "" : "auth error " + authErrCode)
                            .putExtra("wx_code", authErrCode == 0 ? account + "." + (++codes) : "");
                    context.startActivity(reply);
                }
                return true;
            }

            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }
        };
    }
}
