package com.tencent.mm.opensdk.diffdev;

/**
 * Stand-in for the WeChat open SDK (the WeChat app is not here): how a scan login ended.
 */
public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_NormalErr
}
