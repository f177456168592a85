/*
 * Lets other code, such as the edge snapper, reach a floating view and its measured size.
 */
package com.tencent.ysdk.shell;

import android.view.View;

/**
 * A view floating in its own window, with its size.
 */
public interface FloatViewHolder {
    View getView();

    int getWidth();

    int getHeight();
}
