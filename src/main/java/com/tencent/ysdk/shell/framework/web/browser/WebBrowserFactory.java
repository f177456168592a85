/*
 * Each call builds a new WebBrowser, whose constructor replaces any WebViewClient already set on
 * the view's WebView.
 */
package com.tencent.ysdk.shell.framework.web.browser;

/**
 * Makes the browser for a shell page. The system WebView is the only kind here, whatever the
 * type asks for.
 */
public class WebBrowserFactory {

    public static WebBrowser create(int type, WebBrowserView view) {
        return new WebBrowser(view);
    }
}
