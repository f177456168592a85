/*
 * Builds the URL for /conf/get_conf from the app id plus common parameters for the current login.
 * Success and failure alike are wrapped in a ConfigResponse and handed to the optional callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

public class ConfigRequest extends BaseRequest {

	public ResponseCallback callback;

	public ConfigRequest(ResponseCallback callback) {
		super("/conf/get_conf");
		this.callback = callback;
	}

	@Override
	public void onSuccess(int statusCode, JsonWrapper json) {
		BaseResponse resp = new ConfigResponse();
		resp.setResult(statusCode, json);
		if (callback != null) {
			callback.onResponse(resp);
		}
	}

	@Override
	public void onFailure(int statusCode, String error) {
		BaseResponse resp = new ConfigResponse();
		resp.setResult(statusCode, error);
		if (callback != null) {
			callback.onResponse(resp);
		}
	}

	/**
	 * If reading the login or building the common parameters throws, the error is reported and the
	 * URL keeps only what was appended before the failure, which may be just the openappid part.
	 */
	@Override
	public String buildUrl() {
		StringBuilder sbParams = new StringBuilder();
		try {
			String openAppId = AppContextHolder.getInstance().getAppId();
			sbParams.append("openappid").append("=")
					.append(openAppId);
			UserLoginRet user = LoginManager.getInstance().getCurrentLogin();
			String commParams = buildCommonParams(
					ePlatform.getEnum(user.platform), user.open_id);
			sbParams.append(commParams);
		} catch (Exception e) {
			ReportEventManager.reportError(null, e);
		}
		return getBaseUrl() + "?" + sbParams.toString();
	}

}
