/*
 * Reads the message id and the "urlList" array from an answer; the list is final and only grows,
 * so a second parse would append to the earlier entries.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway URLs of a one-click phone login and the login's message id.
 */
public class GatewayUrlResult extends BaseResponse {

    public final List<String> urlList = new ArrayList<>();
    public String msgId = "";

    @Override
    public void parseResponse(JsonWrapper json) {
        msgId = json.optString("msgId");
        JSONArray urls = json.optJSONArray("urlList");
        // A missing array leaves the list empty; entries are read with optString in array order.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            urlList.add(urls.optString(i));
        }
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public String getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        // Prints only the number of URLs, not the URLs themselves.
        return "GatewayUrlResult{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', urls=" + urlList.size()
                + ", msgId='" + msgId + "'}";
    }
}
