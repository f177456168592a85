package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/**
 * The animators of a floating window's view: a move of its window along one axis, an alpha
 * change, and a pause.
 */
public class AnimatorHelper {

    public static Animator createMoveAnimator(final View view, final WindowManager.LayoutParams params,
                                              final WindowManager windowManager, final boolean horizontal, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (horizontal) {
                    params.x = (Integer) animation.getAnimatedValue();
                } else {
                    params.y = (Integer) animation.getAnimatedValue();
                }
                if (view.isAttachedToWindow()) {
                    windowManager.updateViewLayout(view, params);
                }
            }
        });
        return animator;
    }

    public static Animator createAlphaAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }

    /** Changes nothing for the given time, a pause between two animations. */
    public static Animator createDelayAnimator(long duration) {
        return ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
    }
}
