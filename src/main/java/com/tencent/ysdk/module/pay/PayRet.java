package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * Result of a recharge. payState (0 paid, 1 cancelled, -1 unknown, 2 error) is set only when ret is
 * 0.
 */
public class PayRet extends BaseRet {
    public int payState = -1;
    public int realSaveNum = 0;
    public int payChannel = 0;
    public int provideState = 0;
    public String extendInfo = "";

    @Override
    public String toString() {
        return super.toString() + "payState : " + payState + "\nrealSaveNum : " + realSaveNum
                + "\npayChannel : " + payChannel + "\nprovideState : " + provideState
                + "\nextendInfo : " + extendInfo + "\n";
    }
}
