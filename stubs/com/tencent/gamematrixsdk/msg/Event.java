package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * Stand-in for the cloud-game SDK's client event notification: the event's "event" field.
 */
public class Event {
    public String event = "";

    public void parseFromJson(JSONObject json) {
        event = json.optString("event");
    }
}
