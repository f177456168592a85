package com.tencent.ysdk.framework.common;

/**
 * Common part of every result the SDK hands to the game: ret 0 is success, flag tells the case,
 * msg describes it.
 */
public class BaseRet {
    public int ret = 0;
    public int flag = 0;
    public String msg = "";

    public BaseRet() {
    }

    public BaseRet(int ret, int flag, String msg) {
        this.ret = ret;
        this.flag = flag;
        this.msg = msg;
    }

    public BaseRet(BaseRet other) {
        copy(other);
    }

    public void copy(BaseRet other) {
        if (other != null) {
            this.ret = other.ret;
            this.flag = other.flag;
            this.msg = other.msg;
        }
    }

    @Override
    public String toString() {
        return "ret : " + ret + "\nflag : " + flag + "\nmsg : " + msg + "\n";
    }
}
