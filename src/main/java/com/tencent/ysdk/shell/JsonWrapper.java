/*
 * Wraps a backend answer in a JSONObject built straight from its text.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON answer from the backend.
 */
public class JsonWrapper extends JSONObject {

    public JsonWrapper(String json) throws JSONException {
        // Text that is not a valid JSON object throws a JSONException, so no wrapper is created.
        super(json);
    }
}
