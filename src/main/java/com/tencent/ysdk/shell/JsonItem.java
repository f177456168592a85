/*
 * Gives each named part of a JSON answer a handler that receives that part's object.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * A named part of a JSON answer and its handler (see {@link MobileDataModule}).
 */
public abstract class JsonItem {

    public abstract String getName();

    /**
     * Gets the JSON object that sits under the name returned by getName.
     */
    public abstract void handleJson(JSONObject object);
}
