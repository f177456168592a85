/*
 * Holds four identity strings read from JSON, with "" for any that are absent. parseFromCgInfo
 * reads them from a JSON string nested under "yyb_extra", while parse reads the same keys straight
 * from the given object. Both return the shared EMPTY instance for null input.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YybIdentityInfo {
    /**
     * Returned by every null or missing-input case; its fields are public and not final, so a
     * write to it is seen by every holder.
     */
    public static final YybIdentityInfo EMPTY = new YybIdentityInfo();
    public String guid = "";
    public String sourceGuid = "";
    public String openId = "";
    public String infoJson = "";

    public static YybIdentityInfo parseFromCgInfo(JSONObject data) {
        if (null == data) {
            return EMPTY;
        }

        Logger.debug("YSDK_CG_LOGIN", "parseFromCGInfo= " + data.toString());
        // optString yields "" for a missing key, so a missing yyb_extra also returns EMPTY.
        String yybExtraStr = data.optString("yyb_extra");
        if (TextUtils.isEmpty(yybExtraStr)) {
            Logger.debug("YSDK_CG_LOGIN", "parseFromCGInfo yybExtraStr == null");
            return EMPTY;
        }

        YybIdentityInfo yybInfo = new YybIdentityInfo();
        // If yyb_extra is not valid JSON, the parse fails before any field is set, so the caller
        // gets a new instance with all four fields "" rather than EMPTY.
        try {
            JSONObject yybObj = new JSONObject(yybExtraStr);
            yybInfo.guid = yybObj.optString("yybGuid", "");
            yybInfo.sourceGuid = yybObj.optString("yybSourceGuid", "");
            yybInfo.openId = yybObj.optString("openId", "");
            yybInfo.infoJson = yybObj.optString("yybInfoJson", "");
        } catch (JSONException e) {
            Logger.warn("YSDK_CG_LOGIN", "parseFromCGInfo fail " + e.getMessage());
        }
        return yybInfo;
    }

    public static YybIdentityInfo parse(JSONObject data) {
        if (null == data) {
            return EMPTY;
        }

        Logger.debug("YSDK_CG_LOGIN", "parse= " + data.toString());
        YybIdentityInfo yybInfo = new YybIdentityInfo();
        // No nesting here: the keys are read from data itself.
        yybInfo.guid = data.optString("yybGuid", "");
        yybInfo.sourceGuid = data.optString("yybSourceGuid", "");
        yybInfo.openId = data.optString("openId", "");
        yybInfo.infoJson = data.optString("yybInfoJson", "");
        return yybInfo;
    }

    /**
     * Gets infoJson.
     *
     * @return the value of infoJson
     */
    public String getInfoJson() {
        return infoJson;
    }

    /**
     * Gets yybOpenId.
     *
     * @return the value of yybOpenId
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * Gets sourceGuid.
     *
     * @return the value of sourceGuid
     */
    public String getSourceGuid() {
        return sourceGuid;
    }

    @Override
    public String toString() {
        return "YybIdentityInfo{" +
                "guid='" + guid + '\'' +
                ", yybSourceGuid='" + sourceGuid + '\'' +
                ", yybOpenId='" + openId + '\'' +
                ", yybInfoJson='" + infoJson + '\'' +
                '}';
    }
}
