/*
 * Decodes the role report JSON leniently: every field uses an opt getter, so missing keys default
 * one by one and only unparsable text is logged.
 */
package sdk.bridge.common.model;

import core.sdk.lib.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The role data the game sends to submitExtendData(): report type, zone, role, level and the
 * creation and level-up times in milliseconds.
 */
public class RoleInfo {
    public int type;
    public int zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public long createTime;
    public long levelUpTime;

    /**
     * A malformed text gives a role of type 0, which is not reported.
     */
    public static RoleInfo parse(String json) {
        // The only JSONException comes from the JSONObject constructor, so on failure every field
        // keeps its Java default: 0 for numbers and null for strings.
        RoleInfo info = new RoleInfo();
        try {
            JSONObject jo = new JSONObject(json);
            // A missing or non-numeric value gives 0; a numeric string such as "3" is converted.
            info.type = jo.optInt("type");
            info.zoneId = jo.optInt("zoneId");
            // A missing key gives "" here, not null as in the failure case.
            info.zoneName = jo.optString("zoneName");
            info.roleId = jo.optString("roleId");
            info.roleName = jo.optString("roleName");
            info.roleLevel = jo.optString("roleLevel");
            // Times are kept in the unit the game sent; nothing converts them.
            info.createTime = jo.optLong("createTime");
            info.levelUpTime = jo.optLong("levelUpTime");
        } catch (JSONException e) {
            Logger2.error("RoleInfo parse error: " + json, e);
        }
        return info;
    }
}
