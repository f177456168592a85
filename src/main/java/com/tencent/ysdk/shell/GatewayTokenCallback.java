/*
 * Continues the gateway login after a token fetch. On success it builds a login request from the
 * token and the message id of the earlier URL result and queues it; on failure it reports through
 * the owning fetcher.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

public class GatewayTokenCallback implements GatewayTokenClient.TokenCallback
{
    public final GatewayTokenFetcher fetcher;
    public final GatewayUrlResult urlResult;

    public GatewayTokenCallback(GatewayTokenFetcher fetcher,GatewayUrlResult urlResult)
    {
        this.fetcher = fetcher;
        this.urlResult = urlResult;
    }

    @Override
    public void onSuccess(String token)
    {
        // Logs only whether a token arrived, never its value.
        Logger.debug("YSDK.Phone", "getGwTokenResult= " + (token == null ? "null" : "<hidden>"));
        // Login needs both the token and the message id returned with the gateway URLs.
        GatewayLoginRequest request = new GatewayLoginRequest(token, this.urlResult.getMsgId(), new GatewayResponseCallback(this,token));
        RequestDispatcher.getInstance().enqueue(request);
    }

    @Override
    public void onFailure(int errorCode, String errMsg)
    {
        Logger.debug("YSDK.Phone", "getGwTokenResultFail errorCode=" + errorCode + " , errMsg= " + errMsg);
        GatewayTokenFetcher.notifyFailure(fetcher);
    }
}
