package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * Stand-in for the cloud-game SDK's cloud info notification: keeps the data object it came with.
 */
public class CloudInfo {
    public JSONObject data = new JSONObject();

    public void parseFromJson(JSONObject json) {
        data = json;
    }
}
