package com.tencent.ysdk.module.user;

/**
 * One token of a login: its type (see UserLoginRet), value and expiry time.
 */
public class UserToken {
    public int type = 0;
    public String value = "";
    public long expiration = 0;

    public UserToken() {
    }

    public UserToken(UserToken other) {
        this.type = other.type;
        this.value = other.value;
        this.expiration = other.expiration;
    }
}
