package com.tencent.ysdk.shell;

import java.lang.ref.WeakReference;

/**
 * What the menu tells a panel about the icon and tab it sits under; the panel's reports carry it.
 */
public class AccelerateConfig {
    public String iconName;
    public WeakReference<TabInfo> tabInfoRef;
    public int tabSource;
    public boolean redPointShown;

    public AccelerateConfig(String iconName, TabInfo tabInfo, int tabSource, boolean redPointShown) {
        this.iconName = iconName;
        this.tabInfoRef = tabInfo == null ? null : new WeakReference<>(tabInfo);
        this.tabSource = tabSource;
        this.redPointShown = redPointShown;
    }

    public String getIconName() {
        return iconName;
    }

    public WeakReference<TabInfo> getTabInfoRef() {
        return tabInfoRef;
    }

    public int getTabSource() {
        return tabSource;
    }

    public boolean isRedPointShown() {
        return redPointShown;
    }
}
