package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * Stand-in for the cloud-game SDK's device info answer: keeps the data object it came with.
 */
public class DeviceInfo {
    public JSONObject data = new JSONObject();

    public void parseFromJson(JSONObject json) {
        data = json;
    }
}
