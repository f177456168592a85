/*
 * Shows the privacy policy summary, a local asset page, in a WebView created at runtime. onCreate
 * sets the layout, then loadWebContent adds a matching-parent WebView to the container and loads
 * the page; onDestroy detaches and destroys it.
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
 * description ：隐私政策概要
 */
public class PrivacySummaryActivity extends Activity {

    public WebView webView;
    public FrameLayout webViewContainer;

    public final void loadWebContent(){
        webViewContainer = findViewById(R.id.web_view_container);
        webView=new WebView(getApplicationContext());
        // MATCH_PARENT in both directions makes the page fill the container.
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);
        webView.loadUrl("file:///android_asset/privacy_summary.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_privacy_summary);
        loadWebContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both fields come from loadWebContent, so it must have run in onCreate.
        webViewContainer.removeAllViews();

        webView.destroy();
    }
}
