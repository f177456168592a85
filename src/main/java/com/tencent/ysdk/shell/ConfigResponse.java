/*
 * Parses the settings map out of a backend answer: parseResponse copies each entry of the
 * "configs" object into configs as a string, and skips the copy when ret is not 0 or the object is
 * missing.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The backend's settings for this app ("configs": key to value); empty unless ret is 0.
 */
public class ConfigResponse extends BaseResponse {

    public final Map<String, String> configs = new HashMap<>();

    @Override
    public void parseResponse(JsonWrapper json) {
        JSONObject values = json.optJSONObject("configs");
        if (ret != 0 || values == null) {
            return;
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns a non-string value into its text, so a number 3 is kept as "3"; a
            // second parse adds to the same map.
            configs.put(key, values.optString(key));
        }
    }

    @Override
    public String toString() {
        return super.toString() + " configs=" + configs;
    }
}
