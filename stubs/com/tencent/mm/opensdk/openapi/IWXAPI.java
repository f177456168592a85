package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK: the app's handle on WeChat.
 */
public interface IWXAPI {
    /**
     * Hands a request to WeChat; false when WeChat cannot take it.
     */
    boolean sendReq(BaseReq req);

    boolean registerApp(String appId);

    boolean isWXAppInstalled();
}
