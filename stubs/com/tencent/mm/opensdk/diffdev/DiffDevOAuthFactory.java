package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

import standin.StandInServer;

/**
 * Stand-in for the WeChat open SDK's scan login (WeChat and its server are not here). auth checks
 * the signature the app's backend made (the stand-in backend's recipe, {@link StandInServer}) and
 * hands over the QR image, a plain placeholder (one black square); a bad signature ends the login
 * with an error. The scan is WeChat's on another device, played by a run's call to {@link #scan}:
 * the user confirms there and the app gets a new code for that WeChat account.
 */
public class DiffDevOAuthFactory {
    private static OAuthListener waiting;
    private static int codes = 0;

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new IDiffDevOAuth() {
            @Override
            public boolean auth(String appId, String scope, String noncestr, String timestamp, String signature, OAuthListener listener) {
                if (!StandInServer.md5(appId + noncestr + scope + timestamp).equals(signature)) {
                    listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_NormalErr, null);
                    return false;
                }
                waiting = listener;
                Bitmap qrcode = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                qrcode.eraseColor(Color.BLACK);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                qrcode.compress(Bitmap.CompressFormat.PNG, 100, png);
                listener.onAuthGotQrcode(null, png.toByteArray());
                return true;
            }

            @Override
            public boolean stopAuth() {
                waiting = null;
                return true;
            }
        };
    }

    /** The QR code is scanned with WeChat on another device and the login confirmed there. */
    public static void scan(String account) {
        // Needs a login waiting from auth: the listener is taken and cleared first, so a second
        // scan with no new auth throws NullPointerException. Codes count across logins, so account
        // p gets p.1, then p.2.
        OAuthListener listener = waiting;
        waiting = null;
        listener.onQrcodeScanned();
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, account + "." + (++codes));
    }
}
