/*
 * Turns an answer into ret, flag and msg, then lets subclasses read their own fields. setResult
 * with a JsonWrapper parses the common fields first and then calls parseResponse. setResult with
 * an error text replaces all three fields instead.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.PersonInfo;

/**
 * A parsed backend answer: ret 0 is success. A failed call gives ret 1, the HTTP status in flag
 * and the error in msg.
 */
public class BaseResponse {

    /**
     * Starts at 1, so a response that is never filled in reads as a failure.
     */
    public int ret = 1;
    public int flag;
    public String msg = "";

    public void setResult(int statusCode, JsonWrapper json) {
        // The HTTP status is not used here: a parsed body decides success through its ret alone.
        parseCommonFields(json);
        parseResponse(json);
    }

    public void setResult(int statusCode, String error) {
        ret = 1;
        flag = statusCode;
        msg = error;
    }

    public void parseCommonFields(JsonWrapper json) {
        // ret defaults to 1, so an answer without ret reads as a failure even on HTTP 200.
        ret = json.optInt("ret", 1);
        flag = json.optInt("flag");
        msg = json.optString("msg");
    }

    /** Reads the fields of the subclass's answer. */
    public void parseResponse(JsonWrapper json) {
    }

    /** A user's profile in a relation answer; the open id stays as given when the answer has none. */
    public PersonInfo parsePerson(JsonWrapper json, String openId) {
        PersonInfo person = new PersonInfo();
        // For example, an answer without "openid" built for openId "A1" gives a person whose
        // openId is "A1"; every other missing field is read through optString with no default
        // given.
        person.openId = json.optString("openid", openId);
        person.nickName = json.optString("nickname");
        person.userId = json.optString("userid");
        person.gender = json.optString("gender");
        person.pictureSmall = json.optString("picture_small");
        person.pictureMiddle = json.optString("picture_middle");
        person.pictureLarge = json.optString("picture_large");
        person.province = json.optString("province");
        person.city = json.optString("city");
        person.country = json.optString("country");
        return person;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "'}";
    }
}
