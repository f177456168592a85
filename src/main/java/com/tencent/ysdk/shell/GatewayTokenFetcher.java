/*
 * Runs the phone-gateway login as a chain of asynchronous steps. setListener stores the error
 * callback and at once queues a URL request. A zero ret passes the URL list to GatewayTokenClient,
 * whose callback queues the login request. Any non-zero ret or failure along the way ends in
 * notifyResult. The callback field is shared state that the result dialog reads later, so it must
 * be set before the chain starts.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import java.util.List;

public class GatewayTokenFetcher implements PhoneLoginStrategy
{
    public PhoneLoginStrategy.ErrorCallback callback;

    private void requestGwUrl()
    {
        GatewayUrlRequest request = new GatewayUrlRequest(new ResponseCallback<GatewayUrlResult>() {
            @Override
            public void onResponse(GatewayUrlResult result) {
                Logger.debug("YSDK.Phone", "getGwUrlResult= " + result.toString());
                if (result.ret == 0) {
                    requestGwToken(result);
                } else {
                    notifyResult();
                }
            }
        });
        RequestDispatcher.getInstance().enqueue(request);
    }

    private void requestGwToken(GatewayUrlResult result)
    {
        List list = result.getUrlList();
        GatewayTokenClient client = new GatewayTokenClient();
        client.requestToken(list, new GatewayTokenCallback(this,result));
    }

    public static void notifyFailure(GatewayTokenFetcher fetcher)
    {
        fetcher.notifyResult();
    }

    public static PhoneLoginStrategy.ErrorCallback getCallback(GatewayTokenFetcher fetcher)
    {
        return fetcher.callback;
    }

    public int getResultCode()
    {
        return 0;
    }

    /**
     * Reports getResultCode, which is always 0, so every failure path delivers code 0; nothing is
     * sent when no listener was set.
     */
    private void notifyResult()
    {
        if (callback != null) {
            callback.onErrorCode(getResultCode());
        }
    }

    @Override
    public void setListener(PhoneLoginStrategy.ErrorCallback listener)
    {
        callback = listener;
        requestGwUrl();
    }

    @Override
    public void request(LoginRequestParams params, PhoneLoginStrategy.ErrorCallback errorCallback)
    {
        setListener(errorCallback);
    }
}
