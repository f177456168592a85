/*
 * Tries to wake a fixed external app package, first by binding to its service and, if that fails,
 * by starting its instrumentation. It then reports the outcome as a "YSDK_Wake_Up" event tagged
 * with the wake_up_type used. Failed instrumentation attempts resubmit this same task to the
 * thread pool until retryCount reaches maxRetry, and each rerun goes through run again.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class WakeUpTask implements Runnable {

	public int maxRetry;
	/**
	 * Shared across reruns of this instance; it counts the retries already scheduled.
	 */
	public int retryCount;

	public Context context;
	public ThreadPool retryScheduler;

	public WakeUpTask(int maxRetry) {
		this.maxRetry = maxRetry;
		context = AppContextHolder.getInstance().getApplicationContext();
		retryScheduler = ThreadPool.getInstance();
	}

	public Intent buildWakeUpIntent(Context context) {
		Intent intent = new Intent();
		intent.putExtra("from", context.getPackageName());
		intent.putExtra("via", "ysdk");
		intent.setComponent(new ComponentName("com.tencent.android.qqdownloader", "com.tencent.assistant.sdk.SDKSupportService"));
		return intent;
	}

	public void reportWakeUp(int result, Map extras) {
		UserLoginRet loginRet = LoginManager.getInstance().getCurrentLogin();
		ReportEventManager.reportEvent("YSDK_Wake_Up", result, "ysdk wake up yyb", loginRet.platform, loginRet.open_id, extras, System.currentTimeMillis(), true);
	}

	public boolean tryWakeUp(Context context) {
		// 先尝试bindService
		int wakeupType = 0;
		boolean bindSucc;
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}
		};
		bindSucc = context.bindService(buildWakeUpIntent(context), connection, Context.BIND_AUTO_CREATE);
		if (bindSucc) {
			// The binding is dropped immediately; only the bind result is used.
			context.unbindService(connection);
			Map extras = new HashMap();
			extras.put("wake_up_type", Integer.toString(wakeupType));
			reportWakeUp(0, extras);
			return true;
		} else {
			// 再尝试startInstrumentation，失败后最多重试 maxRetry 次
			boolean wakeupSucc;
			Bundle bundle = new Bundle();
			wakeupType = 1;
			bundle.putString("from", context.getPackageName());
			bundle.putString("via", "ysdk");
			wakeupSucc = context.startInstrumentation(new ComponentName("com.tencent.android.qqdownloader", "com.live.watermelon.Instrumentation"), null, bundle);
			// With maxRetry 2 there are up to three instrumentation attempts. The first two
			// failures reschedule without reporting, and the third reports -1 if it also fails.
			if (!wakeupSucc && retryCount < maxRetry) {
				retryCount += 1;
				// This reruns run, which calls startService and the bind attempt again before the
				// next instrumentation try.
				retryScheduler.execute(this);
				return false;
			} else {
				int result = wakeupSucc ? 0 : -1;
				Map extras = new HashMap();
				extras.put("wake_up_type", Integer.toString(wakeupType));
				reportWakeUp(result, extras);
				return wakeupSucc;
			}
		}
	}

	@Override
	public void run() {
		try {
			if (context == null) return;

			Intent intent = buildWakeUpIntent(context);
			context.startService(intent);
			tryWakeUp(context);
		} catch (Exception e) {
			// Any exception, including one from a rerun, is reported rather than thrown to the
			// pool.
			ReportEventManager.reportError(null, e);
		}
	}
}
