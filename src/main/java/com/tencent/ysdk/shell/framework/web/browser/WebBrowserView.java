/*
 * Creates its WebView with JavaScript enabled and adds it to fill the frame. It then sets itself
 * INVISIBLE, so the page stays hidden while it loads. Apart from show, only a direct setVisibility
 * call, such as WebBrowser.setVisibility, makes it visible again.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The view that shows a shell page: a WebView filling it. It stays invisible until {@link #show}
 * reveals the loaded page. The two sizes are the callers'; the container the view is added to
 * lays it out.
 */
public class WebBrowserView extends FrameLayout {

    public final WebView webView;

    public WebBrowserView(Context context, float width, float height) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
