/*
 * Registers a JSON item named mobileData whose handler ignores the object it is given.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class MobileDataModule extends JsonItem
{

    @Override
    public String getName()
    {
        return "mobileData";
    }

    @Override
    public void handleJson(JSONObject object) {

    }
}
