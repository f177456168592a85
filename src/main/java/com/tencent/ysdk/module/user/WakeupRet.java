package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.KVPair;

import java.util.Vector;

/**
 * Result of the game being woken up by a platform app.
 */
public class WakeupRet extends BaseRet {
    public int platform = 0;
    public String open_id = "";
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    public Vector<KVPair> ext_info = new Vector<>();
}
