/*
 * Callback with no return value, so an implementation takes effect only by changing the given
 * point.
 */
package com.tencent.ysdk.shell;

import android.graphics.Point;
import android.view.View;

/**
 * Moves the point a floating view is to go to, e.g. to keep it on the screen.
 */
public interface PositionAdjuster {
    void adjust(View view, Point point);
}
