/*
 * animate starts the animation on a FloatViewHolder, and cancel stops a running one.
 */
package com.tencent.ysdk.shell;

/**
 * Plays a floating view's edge animation for a direction: 0 left, 1 right, 2 top, 3 bottom.
 */
public interface SnapAnimator {
    void animate(int direction, FloatViewHolder floatView);

    void cancel();
}
