/*
 * Turns a profile answer into a PersonInfo through the base class's parsePerson, passing "" as its
 * second argument. errorCode is filled on both paths: in the failure overload of setResult and at
 * the start of parseResponse.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.PersonInfo;

/**
 * A WeChat user's profile; person stays null unless ret is 0. errorCode is the answer's flag,
 * or the HTTP status when the call failed.
 */
public class WxQueryInfoResponse extends BaseResponse {

    public int errorCode;
    public PersonInfo person;

    @Override
    public void setResult(int statusCode, String error) {
        super.setResult(statusCode, error);
        errorCode = statusCode;
    }

    @Override
    public void parseResponse(JsonWrapper json) {
        errorCode = flag;
        if (ret == 0) {
            person = parsePerson(json, "");
        }
    }

    @Override
    public String toString() {
        return super.toString() + (person == null ? "" : " nickname=" + person.nickName);
    }
}
