package com.tencent.ysdk.shell;

import android.view.View;

/**
 * A panel of the floating icon's menu: its view, and the call made each time the menu shows it.
 */
public interface AccelerateViewHolder {
    View getView();

    void onShown(boolean isFirstShow);
}
