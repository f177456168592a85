/*
 * Reads one feature entry from JSON and, once bound to a container, renders its tip there;
 * refreshTips needs bindTipsContainer first and asks RedPointManager on every call, so the tip
 * follows the red point's current state.
 */
package com.tencent.ysdk.shell;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One feature of the icon's menu from the backend's list: the tag the game knows it by, the inner
 * id red points are kept under, the page it opens, its word, its red point (with the version that
 * brings it back) and a short tip shown beside it.
 */
public class IconItem {
    public String tag;
    public String innerId;
    public String url;
    public String word;
    public boolean red;
    public int redPointVersion;
    public String tips;
    public LinearLayout tipsContainer;

    public IconItem(JSONObject json) {
        // Missing string keys read as "" and missing numbers as 0, so refreshTips can call isEmpty
        // on tips directly.
        tag = json.optString("tag");
        innerId = json.optString("inner_id");
        url = json.optString("url");
        word = json.optString("word");
        // Only a "red" of exactly 1 counts; 0, 2 or a missing key all mean no red point.
        red = json.optInt("red") == 1;
        redPointVersion = json.optInt("red_version");
        tips = json.optString("tips");
    }

    public String getTag() {
        return tag;
    }

    public String getInnerId() {
        return innerId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRed() {
        return red;
    }

    public int getRedPointVersion() {
        return redPointVersion;
    }

    public void bindTipsContainer(LinearLayout container) {
        tipsContainer = container;
    }

    /** Shows the tip in the bound container while the red point shows; hides the container else. */
    public void refreshTips() {
        // Old tip views are removed first, so repeated refreshes never stack two tips.
        tipsContainer.removeAllViews();
        // All three must hold to show the tip: a tip text, the backend's red flag, and
        // RedPointManager still showing this inner id at this version.
        if (tips.isEmpty() || !red || !RedPointManager.isShowRedPoint(innerId, redPointVersion)) {
            tipsContainer.setVisibility(View.GONE);
            return;
        }
        TextView tipText = new TextView(tipsContainer.getContext());
        tipText.setText(tips);
        tipsContainer.addView(tipText);
        tipsContainer.setVisibility(View.VISIBLE);
    }
}
