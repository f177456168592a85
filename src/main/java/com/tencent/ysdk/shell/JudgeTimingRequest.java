/*
 * Builds the anti-addiction judge request from a scene, platform, account and token. Either
 * backend outcome becomes a JudgeTimingResponse that goes to the callback exactly once. The
 * callback is never null-checked, so callers must always supply one.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;

/**
 * Asks the backend's anti-addiction judge what a login ("login") or a running game ("timing")
 * must be told; the answer is a {@link JudgeTimingResponse}.
 */
public class JudgeTimingRequest extends BaseRequest {

    public String scene;
    public int platform;
    public String openId;
    public String accessToken;
    public boolean realnameCheck;
    /**
     * Receives the response for both success and failure, so one handler covers both.
     */
    public ResponseCallback<JudgeTimingResponse> callback;

    public JudgeTimingRequest(String scene, int platform, String openId, String accessToken, boolean realnameCheck,
                              ResponseCallback<JudgeTimingResponse> callback) {
        super("/hope/judge_timing");
        this.scene = scene;
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.realnameCheck = realnameCheck;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, JsonWrapper json) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        response.setResult(statusCode, json);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        // A failure still produces a response, built from the status code and error text, so the
        // caller never has to wait on a separate error path.
        response.setResult(statusCode, error);
        callback.onResponse(response);
    }

    @Override
    public String buildUrl() {
        try {
            return getBaseUrl() + "?scene=" + scene + "&atk=" + UrlEncoder.encode(accessToken)
                    + "&realname=" + (realnameCheck ? 1 : 0) + buildCommonParams(ePlatform.getEnum(platform), openId);
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }
}
