package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat open SDK. The WeChat app is not here: it counts as not installed, so
 * requests are refused, unless a run sets {@link #installed}; then each request is kept in
 * {@link #sent}.
 */
public class WXAPIFactory {
    public static boolean installed = false;
    public static final List<BaseReq> sent = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                sent.add(req);
                return true;
            }
        };
    }
}
