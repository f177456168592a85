/*
 * Builds the feature-list call for one user and turns either outcome into a FeatureListResponse:
 * onSuccess hands it the JSON answer, onFailure the status and error text, and both pass it to the
 * callback given at construction.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Asks the backend for the icon's feature list of a signed-in user. Success and failure both
 * reach the callback as a FeatureListResponse.
 */
public class FeatureListRequest extends BaseRequest {

    public ePlatform platform;
    public String openId;
    public String token;
    public ResponseCallback callback;

    public FeatureListRequest(ePlatform platform, String openId, String token, ResponseCallback callback) {
        super("/icon/feature_list");
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        FeatureListResponse response = new FeatureListResponse();
        response.setResult(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        FeatureListResponse response = new FeatureListResponse();
        response.setResult(statusCode, error);
        callback.onResponse(response);
    }

    @Override
    public String buildUrl() {
        try {
            // The URL carries the access token, the icon version from ConfigManager (YSDK_1 when
            // unset) and the shared parameters for this platform and open id, with token and
            // version URL-encoded.
            return getBaseUrl() + "?atk=" + UrlEncoder.encode(token)
                    + "&iconVersion=" + UrlEncoder.encode(ConfigManager.getString("YSDK_IMMERSIVE_ICON_VERSION", "YSDK_1"))
                    + buildCommonParams(platform, openId);
        } catch (Exception e) {
            // Any exception while building is logged and yields an empty URL instead of
            // propagating.
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }
}
