/*
 * A float-window menu item that inflates a landscape or portrait layout into itself. It then looks
 * up its icon, label, red dot, tab layout and tips container by resource name. applyTips hands the
 * tips container to an IconItem and asks it to redraw its tips.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IconItemView extends RelativeLayout {

    public ImageView iconImage;
    public TextView wordText;
    public View redPoint;
    public RelativeLayout tabLayout;
    public LinearLayout tipsContainer;

    public IconItemView(Context context, boolean isHorizontal) {
        super(context);
        // Passing this as the root attaches the inflated children directly to this view, which
        // bindViews relies on.
        LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(isHorizontal
                        ? "com_tencent_ysdk_icon_item_view_landscape"
                        : "com_tencent_ysdk_icon_item_view_portrait"),
                this);
        // This must run after inflate; before it, each findViewById lookup would return null.
        bindViews();
    }

    private void bindViews() {
        tabLayout = findViewById(ResourceUtils.getId("com_tencent_ysdk_float_window_tab_layout"));
        iconImage = findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_item_icon"));
        wordText = findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_item_word"));
        redPoint = findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_item_red_point"));
        tipsContainer = findViewById(ResourceUtils.getId("com_tencent_ysdk_icon_menu_item_tips_container"));
    }

    public RelativeLayout getTabLayout() {
        return tabLayout;
    }

    public void applyTips(IconItem item) {
        // A null item leaves the tips container unchanged.
        if (item == null) return;
        item.bindTipsContainer(tipsContainer);
        item.refreshTips();
    }
}
