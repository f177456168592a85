/*
 * Window kinds with the numeric codes 1 and 2, which getValueString returns as strings.
 */
package com.tencent.ysdk.shell;

/**
 * 窗口类型
 */
public enum WindowType {
    PopWindow(1),//弹窗
    FloatWindow(2);//浮窗
    public int value;

    WindowType(int value) {
        this.value = value;
    }

    public String getValueString() {
        return String.valueOf(this.value);
    }
}
