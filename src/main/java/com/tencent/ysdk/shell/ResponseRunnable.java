/*
 * Runs on the UI thread after a successful gateway login. It shows a TokenResultDialog built from
 * the token, the response and the fetcher's error callback.
 */
package com.tencent.ysdk.shell;

public class ResponseRunnable implements Runnable
{
    public final GatewayResponseCallback responseCallback;
    public final GatewayLoginResponse response;

    public ResponseRunnable(GatewayResponseCallback responseCallback, GatewayLoginResponse response)
    {
        this.responseCallback = responseCallback;
        this.response = response;
    }

    @Override
    public void run()
    {
        // Closes the loading dialog before the result dialog is shown.
        DialogStateManager.getInstance().hideLoading();
        // The fetcher is reached through the token callback, the only link from here back to it.
        TokenResultDialog tokenResultDialog = new TokenResultDialog(this.responseCallback.token, this.response, GatewayTokenFetcher.getCallback(this.responseCallback.tokenCallback.fetcher));
        tokenResultDialog.show();
    }
}
