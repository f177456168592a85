/*
 * Receives the gateway login reply. When ret is zero it posts a ResponseRunnable to the UI thread
 * to show the result; otherwise it reports failure through the fetcher reached via tokenCallback,
 * which started the chain.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

public class GatewayResponseCallback implements ResponseCallback<GatewayLoginResponse>
{
    public final GatewayTokenCallback tokenCallback;
    public final String token;

    public GatewayResponseCallback(GatewayTokenCallback callback, String token)
    {
        tokenCallback = callback;
        this.token = token;
    }

    @Override
    public void onResponse(GatewayLoginResponse response)
    {
        Logger.debug("YSDK.Phone", "response= " + response.toString() + " , ret= " + response.ret);
        if (response.ret == 0) {
            UiThreadHelper.runOnUiThread(new ResponseRunnable(this,response));
        } else {
            GatewayTokenFetcher.notifyFailure(tokenCallback.fetcher);
        }
    }

}
