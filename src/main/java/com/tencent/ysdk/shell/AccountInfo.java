package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account a login screen is shown for: its key and the platforms the screen offers
 * ({@link LoginPlatformMask} bits). As JSON: {"accountKey": "...", "platforms": 12}.
 */
public class AccountInfo {
    public String accountKey;
    public int platforms;

    public String getAccountKey() {
        return accountKey;
    }

    /** Null when json is not such an object. */
    public static AccountInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            AccountInfo info = new AccountInfo();
            info.accountKey = object.optString("accountKey");
            info.platforms = object.optInt("platforms");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
