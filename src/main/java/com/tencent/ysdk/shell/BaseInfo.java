/*
 * Subclasses must implement parseJson, and may override parseFields to read a JsonWrapper; the
 * base version leaves the object unchanged.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * Information read from a backend answer: parseFields reads the fields of an answer, parseJson
 * the part of a JSON object a subclass picks (see {@link OpenIdBaseInfo}).
 */
public abstract class BaseInfo {

    /** Nothing in the tree names a field common to every info, so the base reads none. */
    public void parseFields(JsonWrapper jsonWrapper) {
    }

    public abstract void parseJson(JSONObject jsonObject);
}
