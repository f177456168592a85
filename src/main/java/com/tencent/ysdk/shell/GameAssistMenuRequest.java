/*
 * Requests the assist menu from the "/icon/myapp_game_assist_menu" path. buildUrl joins a get_menu
 * query with the package name, token, icon version, menu tag, app id, platform and the base
 * class's common parameters. Success and failure both wrap the result in a GameAssistMenuResponse
 * and hand it to the optional callback, so the caller gets one response object either way.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.AppContextHolder;

public class GameAssistMenuRequest extends BaseRequest {

    public ePlatform platform;
    public String openId;
    public String accessToken;
    public String menuTag;
    public ResponseCallback listener;

    public GameAssistMenuRequest(ePlatform platform, String openId, String accessToken, String menuTag, ResponseCallback listener) {
        super("/icon/myapp_game_assist_menu");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.menuTag = menuTag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int resCode, JsonWrapper reader) {
        BaseResponse response = new GameAssistMenuResponse();
        response.setResult(resCode, reader);
        // With a null listener the response is built and then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        BaseResponse response = new GameAssistMenuResponse();
        response.setResult(errCode, errMsg);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String buildUrl() {
        // get_menu
        StringBuilder builder = new StringBuilder();
        // Only the package name, access token and menu tag are URL-encoded; the app id, icon
        // version and platform value are appended as they are. platform.val() sits outside the try
        // below, so a null platform throws out of buildUrl instead of returning "".
        builder.append("cmd").append("=").append("get_menu").append("&")
                .append("pkg_name").append("=").append(UrlEncoder.encode(AppContextHolder.getInstance().getApplicationContext().getPackageName())).append("&")
                .append("access_token").append("=").append(UrlEncoder.encode(accessToken)).append("&")
                .append("icon_version").append("=").append(((ImmersiveIconModule) ModuleRegistry.getInstance().getModule("immersiveIcon")).getIconVersion()).append("&")
                .append("menu_tag").append("=").append(UrlEncoder.encode(menuTag)).append("&")
                .append("openappid").append("=").append(AppContextHolder.getInstance().getAppId()).append("&")
                .append("pf").append("=").append(platform.val());

        try {
            builder.append(buildCommonParams(this.platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty string is returned in place of a URL when the common parameters cannot be
            // built.
            return "";
        }
        return getBaseUrl() + "?" + builder.toString();
    }
}
