/*
 * Turns an Intent's extras into a phone-login token result. generateFromIntent first reads a
 * support flag, then the token list and the message id. It builds a filled instance only when the
 * flag is true and both strings are non-empty. Every other case, including a null Intent, returns
 * the shared EMPTY instance, whose supported flag is false and whose strings are null.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.content.Intent;
import android.text.TextUtils;

public class CGPhoneOauthGetGwTokenListResult {

	/**
	 * One shared instance is returned for every rejected Intent, so writing to its public fields
	 * changes what all such callers see.
	 */
	public static final CGPhoneOauthGetGwTokenListResult EMPTY = new CGPhoneOauthGetGwTokenListResult();

	public boolean supported;
	public String msgId;
	public String tokenList;

	public static CGPhoneOauthGetGwTokenListResult generateFromIntent(Intent intent) {
		if (intent == null) return EMPTY;

		boolean isSupportPhoneOauthLogin = intent.getBooleanExtra("supportPhoneOauthLogin", false);
		if (!isSupportPhoneOauthLogin) {
			Logger.debug("YSDK.CGPhoneOauthGetGwTokenListResult", "generateFromIntent isSupportPhoneOauthLogin false");
			return EMPTY;
		}

		String tokenList = intent.getStringExtra("tokenList");
		String msgId = intent.getStringExtra("msgId");
		// TextUtils.isEmpty treats null and "" alike, so a missing extra and an empty one both end
		// here.
		if (TextUtils.isEmpty(tokenList) || TextUtils.isEmpty(msgId)) {
			Logger.debug("YSDK.CGPhoneOauthGetGwTokenListResult", "generateFromIntent but tokenList or msgId is null");
			return EMPTY;
		}

		CGPhoneOauthGetGwTokenListResult res = new CGPhoneOauthGetGwTokenListResult();
		res.supported = true;
		res.msgId = msgId;
		res.tokenList = tokenList;
		return res;
	}

	public boolean isSupported() {
		return supported;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTokenList() {
		return tokenList;
	}

	@Override
	public String toString() {
		return "CGPhoneOauthGetGwTokenListResult{"
				+ "isSupportCGPhoneOauthLogin=" + supported
				+ ", msgId='" + msgId + '\''
				+ ", tokenList='" + tokenList + '\''
				+ '}';
	}
}
