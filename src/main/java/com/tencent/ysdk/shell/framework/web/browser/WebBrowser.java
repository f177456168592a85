package com.tencent.ysdk.shell.framework.web.browser;

/**
 * A shell page's browser: loads the page into its {@link WebBrowserView}.
 */
public class WebBrowser {

    public final WebBrowserView view;

    public WebBrowser(WebBrowserView view) {
        this.view = view;
    }

    public void loadUrl(String url) {
        view.webView.loadUrl(url);
    }
}
