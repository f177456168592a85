/*
 * Plays a short "peek" animation on a floating window. The view slides a little way from a start
 * position while fading in, pauses, then slides back and fades to partial transparency. The
 * direction picks the axis and both endpoints, and each move changes the window's layout params
 * through the window manager. Screen size and an 8 dp margin are read once at construction, and
 * the running set is kept so cancel can stop it.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.AppContextHolder;

public class FloatViewSnapper implements SnapAnimator {
    public PositionAdjuster positionAdjuster;
    public AnimatorSet animatorSet;
    public WindowManager.LayoutParams params;
    /**
     * Captured once, so later size changes such as rotation are not seen.
     */
    public final int screenHeight;
    public final int screenWidth;

    public WindowManager windowManager;
    public int margin;

    /**
     * A reused scratch point that the position adjuster may rewrite.
     */
    public Point touchPoint;

    public FloatViewSnapper(WindowManager.LayoutParams layoutParams, WindowManager windowManager, PositionAdjuster positionAdjuster) {
        this.touchPoint = new Point();
        this.params = layoutParams;
        this.windowManager = windowManager;
        this.positionAdjuster = positionAdjuster;
        this.margin = DensityUtil.dip2px(AppContextHolder.getInstance().getResourceContext(), 8.0f);
        this.screenWidth = DensityUtil.getScreenWidth(AppContextHolder.getInstance().getActivity());
        this.screenHeight = DensityUtil.getScreenHeight(AppContextHolder.getInstance().getActivity());
    }


    /**
     * Moves from `from` to `to` while fading in over 300 ms, then runs the 500 ms animator from
     * createDelayAnimator. It then moves back to `from` while fading to 0.35 alpha, so the view
     * ends where it started, partly transparent.
     */
    private AnimatorSet createSnapAnimation(int from, int to, boolean horizontal, View view) {
        Animator moveIn = AnimatorHelper.createMoveAnimator(view, this.params, this.windowManager, horizontal, from, to);
        Animator fadeIn = AnimatorHelper.createAlphaAnimator(view, 0.0f, 1.0f);
        AnimatorSet slideIn = new AnimatorSet();
        slideIn.setDuration(300L);
        slideIn.playTogether(moveIn, fadeIn);
        Animator delay = AnimatorHelper.createDelayAnimator(500L);
        AnimatorSet slideBack = new AnimatorSet();
        slideBack.setDuration(300L);
        slideBack.playTogether(AnimatorHelper.createMoveAnimator(view, this.params, this.windowManager, horizontal, to, from), AnimatorHelper.createAlphaAnimator(view, 1.0f, 0.35f));
        AnimatorSet snap = new AnimatorSet();
        snap.playSequentially(slideIn, delay, slideBack);
        return snap;
    }

    /**
     * Direction 0 moves along x from the current x to the adjusted x; 1 uses the right edge; 2
     * moves along y from the current y to the top margin; 3 uses the bottom edge. Any other value
     * starts nothing. For 1, with a 1080-px screen, a 120-px view and a 24-px margin, the view
     * moves from 1020 to 936 and back.
     */
    @Override
    public void animate(int direction, FloatViewHolder floatView) {
        // Cleared first, so an unmatched direction leaves nothing for cancel to stop.
        this.animatorSet = null;
        if (direction != 0) {
            if (direction != 1) {
                if (direction != 2) {
                    if (direction == 3) {
                        // Starts with half the view below the screen height and ends with the
                        // whole view plus the margin above it.
                        int start = this.screenHeight - (floatView.getHeight() / 2);
                        int end = start - (floatView.getHeight() / 2) - this.margin;
                        this.animatorSet = createSnapAnimation(start, end, false, floatView.getView());
                    }
                } else {
                    this.animatorSet = createSnapAnimation(this.params.y, this.margin, false, floatView.getView());
                }
            } else {
                int start = this.screenWidth - (floatView.getWidth() / 2);
                this.animatorSet = createSnapAnimation(start, start - (floatView.getWidth() / 2) - this.margin, true, floatView.getView());
            }
        } else {
            int startX = this.params.x;
            this.touchPoint.x = startX;
            this.touchPoint.y = this.params.y;
            if (this.positionAdjuster != null) {
                this.positionAdjuster.adjust(floatView.getView(), this.touchPoint);
            }
            // A negative adjusted x is clamped to 0 before the margin is added.
            if (this.touchPoint.x < 0) {
                this.touchPoint.x = 0;
            }
            this.animatorSet = createSnapAnimation(startX, this.touchPoint.x + this.margin, true, floatView.getView());
        }
        if (this.animatorSet != null) {
            this.animatorSet.start();
        }
    }

    /**
     * Does nothing if no animation was started.
     */
    @Override
    public void cancel() {
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }
    }
}
