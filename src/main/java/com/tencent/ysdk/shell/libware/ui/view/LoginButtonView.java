/*
 * A login button whose layout is looked up by resource name and inflated into this linear layout,
 * giving it an icon child and a text child. Its setters take drawable resource names or text and
 * post each change to the view's message queue, so every update runs on the UI thread in call
 * order. Resource lookup failures in the image setters are caught and logged, and the previous
 * image stays in place.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.ResourceUtils;
import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * 登录按钮View
 */

public class LoginButtonView extends LinearLayout {
	public final static String LOG_TAG = "YSDK." + LoginButtonView.class.getSimpleName();
	public ImageView iconView;
	public TextView textView;

	public LoginButtonView(Context context) {
		super(context);
		// Inflation uses the application context from the holder rather than the constructor's
		// context, and attaches the layout's children directly to this view.
		Context appContext = AppContextHolder.getInstance().getContext();
		LayoutInflater.from(appContext).inflate(ResourceUtils.getLayoutId("com_tencent_ysdk_login_dialog_common_login_btn"),
				this);
		iconView = findViewById(ResourceUtils.getId("com_tencent_ysdk_login_dialog_common_login_icon"));
		textView = findViewById(ResourceUtils.getId("com_tencent_ysdk_login_dialog_common_login_text"));
	}

	/**
	 * 设置登录按钮背景图片
	 * 
	 * @param resId 图片资源名称
	 */
	public void setLoginBackground(final String resId) {
		post(new Runnable() {
			@Override
			public void run() {
				try {
					Context appContext = AppContextHolder.getInstance().getContext();
					// A name that matches no drawable throws here, and the catch below logs it
					// without changing the background.
					Drawable background = appContext.getResources().getDrawable(ResourceUtils.getDrawableId(resId));
					setBackgroundDrawable(background);
				} catch (Throwable e) {
					Logger.error(LOG_TAG, "updateLoginBg fail " + e.getMessage());
				}
			}
		});
	}

	/**
	 * 设置登录按钮左边的图标，名称为空时隐藏图标
	 * 
	 * @param resId 图片资源名称
	 */
	public void setLoginIcon(final String resId) {
		// An empty name hides the icon at once on the calling thread, without posting.
		if (TextUtils.isEmpty(resId)) {
			iconView.setVisibility(View.GONE);
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				try {
					iconView.setImageResource(ResourceUtils.getDrawableId(resId));
					iconView.setVisibility(View.VISIBLE);
				} catch (Throwable e) {
					Logger.error(LOG_TAG, "updateLoginIcon fail " + e.getMessage());
				}
			}
		});
	}

	/**
	 * 设置按钮上的文字
	 * 
	 * @param text 按钮上的文字
	 */
	public void setLoginText(final String text) {
		post(new Runnable() {
			@Override
			public void run() {
				// Text is applied as given, and because posts run in order, the last call's text
				// is the one that remains.
				textView.setText(text);
			}
		});
	}
}
