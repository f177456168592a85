package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * Result of the game being woken up by a platform app.
 */
public class WakeupRet extends BaseRet {
    public int platform = 0;
    public String open_id = "";
}
