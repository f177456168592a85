/*
 * Parses a real-name certification answer. Both fields stay -1 unless ret is 0, and a key missing
 * from a successful answer also leaves -1.
 */
package com.tencent.ysdk.shell;

/**
 * Whether the user's real name is verified and the user's age group, -1 when unknown.
 */
public class QueryCertificationResponse extends BaseResponse {

    public int realNameStatus = -1;
    public int adultType = -1;

    @Override
    public void parseResponse(JsonWrapper json) {
        if (ret == 0) {
            realNameStatus = json.optInt("realname_status", -1);
            adultType = json.optInt("adult_type", -1);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " realNameStatus=" + realNameStatus + " adultType=" + adultType;
    }
}
