/*
 * Holds one tab's tag string, set at construction and read through getTabTag.
 */
package com.tencent.ysdk.shell;

/**
 * A tab of the floating icon's menu, known by its tag.
 */
public class TabInfo {
    public String tabTag;

    public TabInfo(String tabTag) {
        this.tabTag = tabTag;
    }

    public String getTabTag() {
        return tabTag;
    }
}
