/*
 * Runs a one-click phone login. setListener starts it by enqueueing a GatewayUrlRequest, and the
 * returned URL list is sent to CgSdk as a game event. The token list comes back as a broadcast
 * whose message id must match the stored msgId; a supported list is then sent in a
 * GatewayLoginRequest, and a TokenResultDialog is shown on the UI thread. A 10 second timeout
 * message on the main-looper handler reports an error if no broadcast arrives, and the receiver
 * cancels that message when it fires. Failures at each step reach the listener through
 * notifyError, and request and result events are reported with the time elapsed since startTime.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class CgPhoneLoginStrategy implements PhoneLoginStrategy {
	private static final int MSG_ID_ONE_CLICK_TIMEOUT = 2314;
	public PhoneLoginStrategy.ErrorCallback listener;
	/**
	 * The timeout is the only message handled here. It unregisters the receiver before notifying
	 * the error, so the receiver is detached before the listener hears of the failure.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what == MSG_ID_ONE_CLICK_TIMEOUT) {
				if(broadcastReceiver != null) {
					BroadcastManager.getInstance(AppContextHolder.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
				}
				notifyError();
			}
		}
	};
	/**
	 * The result is accepted only when the stored msgId and the result's id are both non-empty and
	 * equal; otherwise status -8 is reported. In both cases the timeout is cancelled and the
	 * receiver unregisters itself, so each registration handles one broadcast.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i("YSDK.CGPhoneOauthLoginStrategy", "onReceive");
			CGPhoneOauthGetGwTokenListResult result = CGPhoneOauthGetGwTokenListResult.generateFromIntent(intent);
			String resultMsgId = result.getMsgId();
			if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(resultMsgId) || !msgId.equals(resultMsgId)) {
				reportOneClickResult(-8);
				notifyError();
			}else {
				handleTokenListResult(result);
			}

			if(handler != null) {
				handler.removeMessages(MSG_ID_ONE_CLICK_TIMEOUT);
			}
			BroadcastManager.getInstance(context).unregisterReceiver(this);
		}
	};
	public String msgId;
	public long startTime;


	private void startOneClickLogin() {
		// startTime must be set first because reportOneClickResult measures elapsed seconds from
		// it.
		startTime = System.currentTimeMillis();
		reportOneClickRequest();
		GatewayUrlRequest request = new GatewayUrlRequest(new ResponseCallback<GatewayUrlResult>() {
			@Override
			public void onResponse(GatewayUrlResult response) {
				Logger.i("YSDK.Phone", "getGwUrlResult= " + response.toString());
				if(response.ret != 0) {
					notifyError();
				}else {
					// An empty URL list or a missing message id ends the flow, since the
					// receiver's msgId match needs a value.
					if(response == null || response.getUrlList() == null || response.getUrlList().size() == 0 || TextUtils.isEmpty(response.getMsgId())) {
						notifyError();
					}else {
						handleGwUrlResult(response);
					}
				}
			}
		});
		RequestDispatcher.getInstance().enqueue(request);
	}

	/**
	 * Elapsed time is truncated to whole seconds, so 2500 ms reports 2. loginType is 11 in a cloud
	 * environment and 9 otherwise. Status values passed in are 1 for success, -6 for unsupported,
	 * -7 for a failed gateway login and -8 for a message id mismatch.
	 */
	private void reportOneClickResult(int status) {
		long costTimeSeconds = (System.currentTimeMillis() - startTime) / 1000L;
		Map<String, String> pvMap = new HashMap<String, String>();
		UserLoginRet cur = new UserLoginRet();
		LoginManager.getInstance().getLoginRecord(cur);
		pvMap.put("loginType",
				CloudEnvManager.getInstance().isCloudEnv() ? "11" : "9");
		pvMap.put("oneClickRequestStatus", ("" + status));
		pvMap.put("phoneOneClickCosTimeSeconds", ("" + costTimeSeconds));
		pvMap.put("offerid", AppContextHolder.getInstance().getOfferId());
		pvMap.put("channel", AppContextHolder.getInstance().getChannel());
		ReportEventManager.reportEvent(
				"YSDK_User_OneClick_Result",
				0, "user oneClick request",
				ePlatform.Phone.val(),
				cur.open_id, pvMap,
				System.currentTimeMillis(), true, LoginCategory.Default, "");
	}

	/**
	 * msgId is stored and the receiver and timeout are registered before the event is sent, so
	 * they are in place for a broadcast that arrives quickly. If sending throws, including link
	 * errors from native code, the timeout and receiver are torn down and the error is reported.
	 */
	private void handleGwUrlResult(GatewayUrlResult response) {
		msgId = response.getMsgId();
		registerReceiver();
		GwUrlGameEvent gameEvent = new GwUrlGameEvent(response.getUrlList(), response.getMsgId());
		try {
			CgSdk.getInstance().sendGameEvent(gameEvent.getEventData());
		} catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
			handler.removeMessages(MSG_ID_ONE_CLICK_TIMEOUT);
			BroadcastManager.getInstance(AppContextHolder.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
			notifyError();
		}
	}

	private void handleTokenListResult(CGPhoneOauthGetGwTokenListResult result) {
		Logger.i("YSDK.Phone", "handleCGPhoneOauthGetGwTokenListResult= " + result.toString());
		if (!result.isSupported()) {
			reportOneClickResult(-6);
			notifyError();
		}else {
			GatewayLoginRequest request = new GatewayLoginRequest(result.getTokenList(), result.getMsgId(), new ResponseCallback<GatewayLoginResponse>() {
				@Override
				public void onResponse(GatewayLoginResponse response) {
					Logger.i("YSDK.Phone", "response= " + response.toString() + " , ret= " + response.ret);
					if (response.ret != 0) {
						reportOneClickResult(-7);
						notifyError();
					}else {
						// Success is reported before the dialog is built. The dialog is created on
						// the UI thread and gets the same listener, so later errors go to the same
						// caller.
						reportOneClickResult(1);
						// 弹窗请求token授权
						UiThreadHelper.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogStateManager.getInstance().hideLoading();
								TokenResultDialog dialog = new TokenResultDialog(result.getTokenList(), response, listener);
								dialog.show();
							}
						});
					}
				}
			});
			RequestDispatcher.getInstance().enqueue(request);
		}
	}

	private void notifyError() {
		if (listener != null) {
			listener.onErrorCode(getErrorCode());
		}
	}

	private void reportOneClickRequest() {
		Map<String, String> pvMap = new HashMap<String, String>();
		UserLoginRet cur = new UserLoginRet();
		LoginManager.getInstance().getLoginRecord(cur);
		// Unlike reportOneClickResult, the request event reports loginType 9 whether or not the
		// app runs in a cloud environment.
		pvMap.put("loginType", "9");
		pvMap.put("offerid", AppContextHolder.getInstance().getOfferId());
		pvMap.put("channel", AppContextHolder.getInstance().getChannel());
		ReportEventManager.reportEvent(
				"YSDK_User_OneClick_Request",
				0, "user oneClick request",
				ePlatform.Phone.val(),
				cur.open_id, pvMap,
				System.currentTimeMillis(), true, LoginCategory.Default, "");
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
		BroadcastManager.getInstance(AppContextHolder.getInstance().getApplicationContext()).registerReceiver(broadcastReceiver, intentFilter);
		// 10 * 1000 ms gives the 10 second window for the token-list broadcast.
		handler.sendEmptyMessageDelayed(MSG_ID_ONE_CLICK_TIMEOUT, 10 * 1000L);
	}

	/**
	 * Setting the listener also starts the login, so the listener is in place before any error can
	 * be reported. Each call starts a new attempt.
	 */
	@Override
	public void setListener(ErrorCallback listener) {
		this.listener = listener;
		startOneClickLogin();
	}

	/**
	 * Returns 0, so every error reported through notifyError carries code 0.
	 */
	public int getErrorCode() {
		return 0;
	}

	@Override
	public void request(LoginRequestParams params, ErrorCallback callback) {
		setListener(callback);
	}
}
