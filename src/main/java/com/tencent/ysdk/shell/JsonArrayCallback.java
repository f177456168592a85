/*
 * Callback that delivers a result as a JSONArray through its single onResult method.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;

public interface JsonArrayCallback {

    public void onResult(JSONArray result);
}
