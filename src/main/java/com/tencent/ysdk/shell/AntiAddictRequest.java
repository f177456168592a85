/*
 * A plain mutable holder: ret and flag start at 0, msg and loginName empty, and setLoginName
 * replaces the account name.
 */
package com.tencent.ysdk.shell;

/**
 * One anti-addiction check: the account it is made for and, when it fails, its ret, flag and msg.
 */
public class AntiAddictRequest {
    public int ret;
    public int flag;
    public String msg = "";
    public String loginName = "";

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
