/*
 * Base info type that reads the openid field and sends JSON parsing to a subclass section.
 * parseJson takes the object under getJsonKey and passes it to parseSection, which receives null
 * when that key is absent.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

abstract public class OpenIdBaseInfo extends BaseInfo {
    public String openId;

    @Override
    public void parseFields(JsonWrapper jsonWrapper) {
        super.parseFields(jsonWrapper);
        openId = jsonWrapper.optString("openid");
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        JSONObject jsonSection = jsonObject.optJSONObject(getJsonKey());
        parseSection(jsonSection);
    }

    abstract public String getJsonKey();

    abstract public void parseSection(JSONObject jsonSection);
}
