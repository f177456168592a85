/*
 * Turns the "icons" array of an answer into IconItem objects, kept in array order.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon's feature list: one IconItem per entry of "icons".
 */
public class FeatureListResponse extends BaseResponse {

    public List<IconItem> iconList = new ArrayList<>();

    @Override
    public void parseResponse(JsonWrapper json) {
        JSONArray icons = json.optJSONArray("icons");
        // A missing array leaves the list empty; unlike the config parse, ret is not checked
        // before reading.
        for (int i = 0; icons != null && i < icons.length(); i++) {
            iconList.add(new IconItem(icons.optJSONObject(i)));
        }
    }

    @Override
    public String toString() {
        return super.toString() + " icons=" + iconList.size();
    }
}
