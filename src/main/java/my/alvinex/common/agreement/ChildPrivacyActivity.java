/*
 * Shows the child privacy page from the app's bundled assets. onCreate sets the layout and then
 * calls loadWebContent, which builds a full-size WebView in code, places it in the layout's
 * container and loads the local HTML file. onDestroy tears that view down.
 */
package my.alvinex.common.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import my.alvinex.common.R;

/**
 * description ：儿童隐私政策
 */
public class ChildPrivacyActivity extends Activity {

    public WebView webView;
    public FrameLayout webViewContainer;

    public final void loadWebContent(){
        // Needs setContentView to have run first, or the container lookup returns null and addView
        // fails.
        webViewContainer = findViewById(R.id.web_view_container);
        webView=new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);
        webView.loadUrl("file:///android_asset/child_privacy.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_child_privacy);
        loadWebContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        webViewContainer.removeAllViews();

        webView.destroy();
    }
}
