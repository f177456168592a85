/*
 * Response to a QQ profile query. The open id given at construction is passed to parsePerson to
 * build the profile.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.PersonInfo;

/**
 * A QQ user's profile; person stays null unless ret is 0.
 */
public class QqUserInfoResponse extends BaseResponse {

    public final String openId;
    public PersonInfo person;

    public QqUserInfoResponse(String openId) {
        this.openId = openId;
    }

    @Override
    public void parseResponse(JsonWrapper json) {
        if (ret == 0) {
            // A non-zero ret leaves person null, which QqUserModule.queryUserInfo turns into flag
            // 3201.
            person = parsePerson(json, openId);
        }
    }

    @Override
    public String toString() {
        return super.toString() + (person == null ? "" : " nickname=" + person.nickName);
    }
}
