package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (the WeChat app is not here): the base of a request to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}
