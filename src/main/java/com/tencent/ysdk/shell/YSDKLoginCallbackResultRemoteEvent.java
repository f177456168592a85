/*
 * A remote event named "YSDK_LOGIN_CALLBACK_RESULT_EVENT" whose payload is a JSON object holding
 * the game open id. The Builder collects the id, and build serialises it once into eventJson.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKLoginCallbackResultRemoteEvent extends RemoteEvent {

    //event里的json内容：{"gameOpenId" : "..."}
    public String eventJson;

    @Override
    public String getEventJson() {
        return eventJson;
    }

    @Override
    public String getEventName() {
        return "YSDK_LOGIN_CALLBACK_RESULT_EVENT";
    }

    public static class Builder {
        public String gameOpenId;

        public Builder setGameOpenId(String gameOpenId) {
            this.gameOpenId = gameOpenId;
            return this;
        }

        private String buildJson() throws JSONException {
            JSONObject json = new JSONObject();
            // With org.json, putting a null value removes the key, so an unset id yields "{}".
            json.put("gameOpenId", gameOpenId);
            return json.toString();
        }

        public YSDKLoginCallbackResultRemoteEvent build() {
            YSDKLoginCallbackResultRemoteEvent instance = new YSDKLoginCallbackResultRemoteEvent();
            try {
                instance.eventJson = this.buildJson();
            } catch (JSONException e) {
                Logger.error("YSDK.YSDKLoginCallbackResultRemoteEvent", e.getMessage());
                // A failed build still returns an event, carrying "none" instead of JSON.
                instance.eventJson = "none";
            }
            return instance;
        }
    }
}
