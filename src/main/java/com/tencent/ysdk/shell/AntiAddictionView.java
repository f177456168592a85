/*
 * A check takes the request, two JSON objects, a force-rebind flag and the login name, and reports
 * through the callback given to setCallback, so that is set first.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * The anti-addiction check of a login, its outcome going to the {@link CheckCallback} set.
 */
public interface AntiAddictionView {

    void setCallback(CheckCallback callback);

    boolean checkAntiAddiction(AntiAddictRequest request, JSONObject jsonObject1, JSONObject jsonObject2,
                               boolean forceRebind, String loginName);
}
