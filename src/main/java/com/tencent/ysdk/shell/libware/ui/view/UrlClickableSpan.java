/*
 * A clickable text span that opens its URL on the shared thread pool through OpenUrlTask when
 * tapped, and draws in the paint's link colour with no underline or background.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tencent.ysdk.shell.OpenUrlTask;
import com.tencent.ysdk.shell.ThreadPool;
import com.tencent.ysdk.shell.framework.AppContextHolder;

public class UrlClickableSpan extends ClickableSpan {

	public String url;

	public UrlClickableSpan(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		// The activity is read at click time, not when the span is created.
		ThreadPool.getInstance().execute(new OpenUrlTask(AppContextHolder.getInstance().getActivity(), url));
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setUnderlineText(false);
		paint.bgColor = Color.TRANSPARENT;
		paint.setColor(paint.linkColor);
	}
}
