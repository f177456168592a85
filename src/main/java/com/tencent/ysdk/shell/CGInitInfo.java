/*
 * Reads the host's settings from JSON text. A key that is absent reads as 0 or false, so, for
 * example, "{}" gives loginMode 0 and dynamicLoadOkhttp false.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a cloud-game host hands {@link CGInitCommand}: the login mode and whether okhttp is to be
 * loaded. Nothing in the tree names the JSON keys, so they are the getters' names.
 */
public class CGInitInfo {
    public int loginMode;
    public boolean dynamicLoadOkhttp;

    /** Null when the text is not a JSON object. */
    public static CGInitInfo parse(String json) {
        // Text that does not parse as an object, such as "[1]" or "abc", gives null instead of an
        // exception, so callers must check for null.
        try {
            JSONObject object = new JSONObject(json);
            CGInitInfo info = new CGInitInfo();
            info.loginMode = object.optInt("loginMode");
            info.dynamicLoadOkhttp = object.optBoolean("dynamicLoadOkhttp");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getLoginMode() {
        return loginMode;
    }

    public boolean isDynamicLoadOkhttp() {
        return dynamicLoadOkhttp;
    }
}
