/*
 * Shows the third-party information sharing list from the app assets. onCreate sets the layout and
 * calls loadWebContent, which creates a WebView, adds it to that layout's container and loads the
 * local HTML page; onDestroy removes and destroys the view.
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
 * description ：第三方信息共享清单
 */
public class ThirdInfoSharingActivity extends Activity {

    public WebView webView;
    public FrameLayout webViewContainer;

    public final void loadWebContent(){
        webViewContainer = findViewById(R.id.web_view_container);
        webView=new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Keeps link navigation inside this WebView instead of handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);
        webView.loadUrl("file:///android_asset/third_sharing.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_third_sharing);
        loadWebContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view is taken out of the hierarchy before it is destroyed.
        webViewContainer.removeAllViews();

        webView.destroy();
    }
}
