/*
 * Shows a loading dialog that contains one centered layout, inflated through the application
 * context, and fills the whole screen over a transparent window background. The constructor runs
 * in a fixed order: it sets the content view, then configures the window, then looks up the icon
 * and starts an endless linear rotation of it. The icon lookup needs the content view to be set
 * first. Any failure during window setup or animation start is caught, so a broken layout or
 * resource still yields a dialog without a spinning icon.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * 通用loading弹窗
 */
public class CommonLoadingDialog extends Dialog {
    /**
     * Assigned by startLoadingAnimation. Stays null if resolving the view id throws before the
     * assignment.
     */
    public ImageView loadingIcon;

    public CommonLoadingDialog(Context context) {
        super(context);

        // An owner activity is recorded only when the dialog is built from an Activity. Any other
        // context leaves the dialog without an owner.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        // 加载布局文件
        View contentView = LayoutInflater.from(AppContextHolder.getInstance().getContext()).inflate(
                ResourceUtils.getLayoutId("com_tencent_ysdk_common_loading"), null);

        // 设置内容视图，自适应大小并居中
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        // This must come before initViewSafely, because findViewById there searches this content
        // view.
        setContentView(contentView, layoutParams);

        // 配置对话框窗口
        configureWindow();

        // 安全初始化视图
        initViewSafely();
    }

    /**
     * 配置窗口为全屏覆盖
     */
    private void configureWindow() {
        try {
            Window window = getWindow();
            if (window != null) {
                // 设置窗口为全屏模式
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );

                // 设置窗口背景为透明，让contentView的背景正常显示
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // 设置窗口大小为全屏
                WindowManager.LayoutParams params = window.getAttributes();
                // These sizes are written into the attributes object returned by
                // getWindow().getAttributes().
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 安全的方式初始化视图，避免崩溃
     */
    private void initViewSafely() {
        try {
            // If the icon id is not in the layout, findViewById returns null and startAnimation
            // throws a NullPointerException. That exception is logged here, and construction still
            // completes.
            startLoadingAnimation();
        } catch (Exception e) {
            // 记录异常，但不抛出，避免影响其他功能
            Logger.error("YSDK.CommonLoadingDialog", "initViewSafely exception= " + e.getMessage());
        }
    }

    private void startLoadingAnimation() {
        // 获取旋转图标
        loadingIcon = findViewById(ResourceUtils.getId("com_tencent_ysdk_common_loading_icon"));

        // 创建无限旋转动画，角度为0-359度
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 359,  // 从0度旋转到359度
                Animation.RELATIVE_TO_SELF, 0.5f,  // 旋转中心点x为图片中心
                Animation.RELATIVE_TO_SELF, 0.5f   // 旋转中心点y为图片中心
        );

        // 设置动画属性
        rotateAnimation.setInterpolator(new LinearInterpolator());  // 线性插值器，匀速旋转
        // Combined with the linear interpolator and INFINITE repeat, the icon turns at a constant
        // speed of one pass per 800 ms for as long as it is shown.
        rotateAnimation.setDuration(800);        // 每圈800ms
        rotateAnimation.setRepeatCount(Animation.INFINITE);  // 无限重复

        // 开始动画
        loadingIcon.startAnimation(rotateAnimation);
    }
}
