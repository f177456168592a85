/*
 * Displays the personal information collection list, a local HTML asset, in a WebView.
 * loadWebContent creates that view and adds it to the layout's container right after onCreate sets
 * the content view; onDestroy removes and destroys it.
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
 * description ：个人信息收集清单
 */
public class PersonalInfoCollectionActivity extends Activity {

    public WebView webView;
    public FrameLayout webViewContainer;

    public final void loadWebContent(){
        webViewContainer = findViewById(R.id.web_view_container);
        webView=new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // With a WebViewClient set, links load inside this view rather than going to an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webViewContainer.addView(webView);
        webView.loadUrl("file:///android_asset/personalinfo_collection.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_person_info_collection);
        loadWebContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Relies on the fields set in loadWebContent; the view is detached before it is destroyed.
        webViewContainer.removeAllViews();

        webView.destroy();
    }
}
