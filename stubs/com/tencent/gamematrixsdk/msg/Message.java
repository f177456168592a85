package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * Stand-in for the cloud-game SDK's notification: {"cmd": ..., "data": {...}}; text that is no
 * such JSON gives an empty cmd and data.
 */
public class Message {
    public String cmd = "";
    public JSONObject data = new JSONObject();

    public void parseFromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            cmd = object.optString("cmd");
            JSONObject body = object.optJSONObject("data");
            data = body == null ? new JSONObject() : body;
        } catch (Exception e) {
            cmd = "";
        }
    }
}
