/*
 * A text view that runs a fixed 30-second countdown when clicked while idle. A java.util.Timer
 * fires once a second, and each tick moves to the current activity's UI thread to rewrite the
 * label as the captured text plus the remaining seconds. The counting flag decides whether a click
 * restarts the countdown or is passed on as a counting click. When time runs out, the label and
 * colour return to normal.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownButton extends TextView {
	public static final int ENABLED_COLOR = Color.parseColor("#ff0080ff");
	public static final int DISABLED_COLOR = Color.parseColor("#730080ff");
	public boolean counting;
	public Timer timer;
	public String originalText;
	public long startTime;
	public CountdownTask countdownTask;

	public CountdownListener listener;

	public CountdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured once from the XML text, and every later label is built from it, so text changed
		// after construction does not change the base label.
		originalText = getText().toString();
		this.setTextColor(ENABLED_COLOR);

		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// While counting, a click does not restart the timer and only reaches
				// onCountingClick.
				if (counting) { // 在倒计中...
					if (listener != null) {
						listener.onCountingClick(CountdownButton.this);
					}
				} else {
					startCountdown();
					if (listener != null) {
						listener.onClick(CountdownButton.this);
					}
				}
			}
		});
	}

	public static int getEnabledColor() {
		return ENABLED_COLOR;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the natural end of a countdown, this leaves the button disabled and dimmed, showing
	 * its original text.
	 */
	public synchronized void finishCountdown() {
		stopCountdown();
		this.setEnabled(false);
		this.setTextColor(DISABLED_COLOR);
		this.setText(originalText);
	}

	public synchronized void startCountdown() {
		counting = true;
		// The earlier timer and task are cancelled first so that only one schedule updates the
		// label.
		if (timer != null) {
			timer.cancel();
		}
		if (null != countdownTask) {
			countdownTask.cancel();
		}
		timer = new Timer();
		startTime = System.currentTimeMillis();
		countdownTask = new CountdownTask();
		// The first tick runs at once and then every 1000 ms, and each tick measures time from
		// startTime rather than counting ticks.
		timer.schedule(countdownTask, 0L, 1000L);

		this.setTextColor(DISABLED_COLOR);
	}

	public synchronized void stopCountdown() {
		if (timer != null) {
			timer.cancel();
		}
		if (null != countdownTask) {
			countdownTask.cancel();
		}
		counting = false;
	}

	public class CountdownTask extends TimerTask {
		@Override
		public void run() {
			Activity activity = AppContextHolder.getInstance().getActivity();
			// With no live activity this tick is skipped, but the timer keeps running.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 还剩多少秒
					int leaveSecond = (int) Math.ceil((30000L - (System.currentTimeMillis() - startTime)) / 1000.0);
					// Remaining seconds is ceil((30000 - elapsed) / 1000), so 29.5 s elapsed gives
					// 1 and 30.2 s gives 0, which ends the countdown below.
					Logger.debug("YSDK.Phone", "leaveSecond= " + leaveSecond);
					setText(originalText + "(" + leaveSecond + "s)");

					// 已经倒计时完毕
					if (leaveSecond > 0) {
						return;
					}

					// On the final tick the "(0s)" label set above is replaced at once by the
					// original text in the enabled colour.
					if (null != timer) {
						timer.cancel();
						setText(originalText);
						// 恢复为可用按钮
						setTextColor(getEnabledColor());
						counting = false;
					}
				}
			});
		}
	}

	public interface CountdownListener {

		void onClick(View view);

		void onCountingClick(View view);
	}
}
