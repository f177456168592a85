/*
 * Renders the bundled privacy policy page. onCreate inflates the layout and calls loadWebContent,
 * which builds a WebView with the application context, sizes it to fill the container and loads
 * the asset file; onDestroy undoes this.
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
 * description ：隐私政策
 */
public class PrivacyAgreementActivity extends Activity {

    public WebView webView;
    public FrameLayout webViewContainer;

    public final void loadWebContent(){
        webViewContainer = findViewById(R.id.web_view_container);
        // The view is built with the application context rather than with this activity.
        webView=new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_privacy);
        loadWebContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view leaves the container before destroy is called on it.
        webViewContainer.removeAllViews();

        webView.destroy();
    }
}
