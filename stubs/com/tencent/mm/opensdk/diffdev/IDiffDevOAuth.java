package com.tencent.mm.opensdk.diffdev;

/**
 * Stand-in for the WeChat open SDK (the WeChat app is not here): the login by scanning a QR code
 * with WeChat on another device.
 */
public interface IDiffDevOAuth {
    /**
     * Starts a scan login signed by the app's backend; the listener hears the QR image, the scan
     * and the end.
     */
    boolean auth(String appId, String scope, String noncestr, String timestamp, String signature, OAuthListener listener);

    boolean stopAuth();
}
