/*
 * Reads the game's order JSON into three string fields; getString fails on any missing key, so all
 * three keys are required.
 */
package sdk.bridge.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order the game sends to pay(): amount in yuan, server (zone) id and the game's order id.
 */
public class PayInfo {
    public String amount;
    public String serverId;
    public String orderId;

    /**
     * A missing key or malformed text throws JSONException to the caller, unlike RoleInfo.parse; a
     * numeric value is turned into its text, so 6 becomes "6".
     */
    public static PayInfo parse(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        PayInfo info = new PayInfo();
        info.amount = jo.getString("amount");
        info.serverId = jo.getString("serverId");
        info.orderId = jo.getString("orderId");
        return info;
    }
}
