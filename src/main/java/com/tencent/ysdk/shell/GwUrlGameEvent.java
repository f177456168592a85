/*
 * Builds the JSON text of the gateway-token event from a fixed event name, the message id and the
 * URLs in the order given.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The game event that asks the cloud-game host to fetch the operator tokens from the gateway URLs
 * on the player's own phone; the host answers with a token-list broadcast carrying the same
 * message id.
 */
public class GwUrlGameEvent {

    public final List<String> urlList;
    public final String msgId;

    public GwUrlGameEvent(List<String> urlList, String msgId) {
        this.urlList = urlList;
        this.msgId = msgId;
    }

    public String getEventData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("event", "CG_PHONE_OAUTH_GET_GW_TOKEN_LIST");
        data.put("msgId", msgId);
        // The URL list becomes a JSON array in list order; getEventData builds fresh text on each
        // call.
        data.put("urlList", new JSONArray(urlList));
        return data.toString();
    }
}
