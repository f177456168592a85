/*
 * Request for /hope/queryCertification that carries the access token and login type in its URL.
 * Success and failure are both wrapped in a QueryCertificationResponse and passed to the optional
 * callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.AppContextHolder;

public class QueryCertificationRequest extends BaseRequest {

	public ResponseCallback callback;
	public int loginType;
	public int platform;
	public String openId;
	public String accessToken;

	public QueryCertificationRequest(int loginType, int platform,
			String openId, String accessToken, ResponseCallback callback) {
		super("/hope/queryCertification");
		this.loginType = loginType;
		this.platform = platform;
		this.openId = openId;
		this.accessToken = accessToken;
		this.callback = callback;
	}

	@Override
	public void onSuccess(int statusCode, JsonWrapper json) {
		BaseResponse resp = new QueryCertificationResponse();
		resp.setResult(statusCode, json);
		if (callback != null) {
			callback.onResponse(resp);
		}
	}

	@Override
	public void onFailure(int statusCode, String error) {
		BaseResponse resp = new QueryCertificationResponse();
		resp.setResult(statusCode, error);
		if (callback != null) {
			callback.onResponse(resp);
		}
	}

	/**
	 * The query starts with "&", then atk and loginType, with the common parameters appended after
	 * them; loginType 2 gives base?&atk=<encoded>&loginType=2 followed by the common parameters.
	 * If building the common parameters throws, an empty URL is returned.
	 */
	@Override
	public String buildUrl() {
		StringBuilder sbParams = new StringBuilder();
		sbParams.append("&");
		// The token is URL-encoded because it is placed in a query string.
		sbParams.append("atk").append("=")
				.append(UrlEncoder.encode(accessToken));
		sbParams.append("&");
		sbParams.append("loginType").append("=").append(loginType);
		if (AppContextHolder.getInstance().isDebug()) {
			// the access token is masked so it never reaches the log
			Logger.i("&atk=***&loginType=" + loginType);
		}
		
		String params = "";
		try {
			params = buildCommonParams(ePlatform.getEnum(platform), openId);
		} catch (Exception e) {
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}
		return getBaseUrl() + "?" + sbParams.append(params).toString();
	}

}
