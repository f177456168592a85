/*
 * Keeps the answer's "menus" array as it is, without copying its entries.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;

/**
 * The game-assist menu for one menu tag: its entries as the backend lists them; empty unless ret
 * is 0.
 */
public class GameAssistMenuResponse extends BaseResponse {

    public JSONArray menus = new JSONArray();

    @Override
    public void parseResponse(JsonWrapper json) {
        // A failed answer or a missing array leaves menus as the empty array it started as, so
        // after parsing it is not null.
        if (ret == 0 && json.optJSONArray("menus") != null) {
            menus = json.optJSONArray("menus");
        }
    }

    @Override
    public String toString() {
        return super.toString() + " menus=" + menus;
    }
}
