/*
 * Wraps a WebBrowserView's WebView. The constructor installs a WebViewClient that relays page
 * start, main-frame errors and page finish to the LoadListener. The listener is read each time an
 * event fires, so setLoadListener works whether it is called before or after loadUrl. With no
 * listener set, events are dropped. onContentReady is the separate step that makes the initially
 * invisible view visible.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A shell page's browser: loads the page into its {@link WebBrowserView} and tells the
 * {@link LoadListener} when the load starts, fails or finishes.
 */
public class WebBrowser {

    public final WebBrowserView view;
    public LoadListener loadListener;

    public interface LoadListener {
        void onLoadStart();

        void onLoadError(int errorCode);

        void onLoadFinish();
    }

    public WebBrowser(WebBrowserView view) {
        this.view = view;
        view.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                if (loadListener != null) {
                    loadListener.onLoadStart();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported, so a failed image or script inside the
                // page doesn't count as a load error.
                if (loadListener != null && request.isForMainFrame()) {
                    loadListener.onLoadError(error.getErrorCode());
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (loadListener != null) {
                    loadListener.onLoadFinish();
                }
            }
        });
    }

    public void loadUrl(String url) {
        view.webView.loadUrl(url);
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /** The page reported it is laid out: the view shows it. */
    public void onContentReady() {
        view.show();
    }
}
