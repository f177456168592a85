package com.tencent.mm.opensdk.diffdev;

/**
 * Stand-in for the WeChat open SDK (the WeChat app is not here): what a scan login tells the app.
 */
public interface OAuthListener {
    void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf);

    void onQrcodeScanned();

    /** The login's end: WechatAuth_Err_OK with the login code, or the error. */
    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
