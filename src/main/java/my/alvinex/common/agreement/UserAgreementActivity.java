/*
 * Shows the user agreement stored as a local asset page. After onCreate sets the layout,
 * loadWebContent creates a WebView, adds it to the layout's container and loads the page;
 * onDestroy removes it from the container and destroys it.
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
 * description ：用户协议
 */
public class UserAgreementActivity extends Activity {

    public WebView webView;
    public FrameLayout webViewContainer;

    public final void loadWebContent(){
        // Must follow setContentView, because before it the container lookup returns null.
        webViewContainer = findViewById(R.id.web_view_container);
        webView=new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);
        webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_user);
        loadWebContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Depends on webViewContainer and webView, both set in loadWebContent.
        webViewContainer.removeAllViews();
        webView.destroy();
    }
}
