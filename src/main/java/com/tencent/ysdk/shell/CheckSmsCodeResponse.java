/*
 * Parses a check-sms-code reply: the base class reads the common fields first, then the openid
 * string is kept for getOpenId.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

public class CheckSmsCodeResponse extends BaseResponse {

    public String openId;

    @Override
    public void parseResponse(JsonWrapper reader) {
        super.parseCommonFields(reader);
        this.openId = reader.optString("openid");
        Logger.debug("YSDK.CheckSmsCodeResponse","openid= "+this.openId);
    }

    public String getOpenId() {
        return openId;
    }
}
