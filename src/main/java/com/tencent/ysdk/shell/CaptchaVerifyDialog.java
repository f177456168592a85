/*
 * Shows a captcha web page inside a dialog and turns the page's replies, which arrive as local
 * broadcasts, into listener calls. The constructor registers the receiver and shows a shared
 * loading indicator. onCreate builds the browser, loads the page hidden and posts a 5-second
 * timeout. Each broadcast carries a type and an "&"-joined list of key=value pairs: status
 * messages size and reveal the page or close the dialog, and a result message with ret 0 sends the
 * ticket for server checking before the listener hears the outcome. Every dismissal unregisters
 * the receiver.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ysdk.shell.framework.AppContextHolder;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserFactory;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;

import java.util.HashMap;
import java.util.Map;

public class CaptchaVerifyDialog extends Dialog {

    /**
     * Null until onCreate creates it, so a status message that arrives earlier skips the resize
     * and reveal step.
     */
    public WebBrowser webView;
    public FrameLayout container;
    /**
     * Bound to the main looper so its timeout path can dismiss the dialog; the message with what
     * 231044 is posted from onCreate and removed by handleCaptchaMsg once a parsed reply arrives.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first and the timeout check follows it.
            super.dispatchMessage(msg);
            // captcha page did not report back in time: treat as load failure
            if(msg.what == 231044){
               // With no listener the timeout does nothing, so the loading indicator stays up and
               // the dialog stays open.
               if(listener != null){
                   DialogStateManager.getInstance().hideLoading();
                   dismiss();
                   listener.onError(1, 104014, "captcha load fail");
               }
            }
        }
    };
    public CaptchaListener listener;

    /**
     * onError receives a return code, an error code and a message; onResult receives the sequence
     * value from a passed server check.
     */
    public interface CaptchaListener{
        void onError(int ret, int errorCode,String msg);
        void onResult(String smsSeq);
    }

    /**
     * A reply without a type extra is dropped; any exception while handling a reply is logged and
     * swallowed, so it cannot escape the broadcast callback.
     */
    public BroadcastReceiver captchaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("YSDK.CaptchaVerifyDialog", "onReceive");
            try {
                String type = intent.getStringExtra("YSDK_CAPTCHA_JSB_TYPE");
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                String query = intent.getStringExtra("YSDK_CAPTCHA_JSB_DATA");
                handleCaptchaMsg(type, query);
            } catch (Exception e) {
                Logger.info("YSDK.CaptchaVerifyDialog", "captcha verify receiver fail " + e.getMessage());
            }
        }
    };

    /**
     * The receiver is registered here, before show, so replies can be handled as soon as the page
     * posts them.
     */
    public CaptchaVerifyDialog(Context context,CaptchaListener listener) {
        super(context);

        // Only an Activity context gives an owner activity; otherwise the notch check in
        // setupWindow receives null.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }

        this.listener = listener;

        IntentFilter filter = new IntentFilter("com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_ACTION_RECEIVER");
        BroadcastManager.getInstance(AppContextHolder.getInstance().getApplicationContext()).registerReceiver(captchaReceiver,filter);

        // The status, result, timeout and load-error paths hide it again.
        DialogStateManager.getInstance().showLoading();
    }

    /**
     * Returns 0 for null, empty or non-integer text, so "320" gives 320 while "12.5" or "auto"
     * gives 0, which the sizing code treats as "use the default".
     */
    private int parseIntOrZero(String text){
        if(TextUtils.isEmpty(text)){
            return 0;
        }
        try {
            return Integer.parseInt(text);
        }catch (NumberFormatException e){
            return 0;
        }
    }

    /**
     * Keeps a pair only when both sides of its first "=" are non-empty; text after a second "=" is
     * dropped and a repeated key keeps its last value. For example ["ret=0", "ticket=", "flag"]
     * yields {ret=0}.
     */
    private Map<String, String> parseQuery(String[] keyArray){
        Map<String, String> map = new HashMap<>();
        for(String key : keyArray){
            if(!TextUtils.isEmpty(key)){
                String[] splitArray = key.split("=");
                if(splitArray != null && splitArray.length > 1){
                    if(!TextUtils.isEmpty(splitArray[0]) && !TextUtils.isEmpty(splitArray[1])){
                        map.put(splitArray[0],splitArray[1]);
                    }
                }
            }
        }
        return map;
    }

    private void setupDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setupWindow();
    }

    /**
     * A reply with an empty type or query returns before the timeout is cleared, so it does not
     * stop the 5-second failure.
     */
    private void handleCaptchaMsg(String jsbType,String query) {
        Logger.info("YSDK.CaptchaVerifyDialog", "handleCaptchaMsg");
        if(TextUtils.isEmpty(jsbType)){
            return;
        }
        if(TextUtils.isEmpty(query)){
            return;
        }
        Logger.info("YSDK.CaptchaVerifyDialog", "handleCaptchaMsg jsbType= "+jsbType+" , query= "+query);
        // A query made only of separators, such as "&", splits to an empty array and is ignored.
        String[] keyArray = query.split("&");
        if(keyArray != null && keyArray.length > 0){
            // Cleared before the type is checked, so any parsed reply stops the timeout, even one
            // of an unknown type.
            if (timeoutHandler.hasMessages(231044)) {
                timeoutHandler.removeMessages(231044);
            }
            switch (jsbType){
                case "com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_STATUS_TYPE":{
                    Map<String, String> map = parseQuery(keyArray);
                    handleVerifyStatus(map);
                }
                break;
                case "com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_RESULT_TYPE":{
                    Map<String, String> map = parseQuery(keyArray);
                    handleVerifyResult(map);
                }
                break;
            }
        }
    }

    /**
     * Shows loading again while the ticket is checked. With ret "0", the ticket and randstr go out
     * in a request, and its response calls onError with the server flag when ret is non-zero,
     * onResult when the captcha passed, or onError with the captcha response code otherwise. Any
     * other ret shows a failure toast carrying errorCode and dismisses without calling the
     * listener.
     */
    private void handleVerifyResult(Map<String, String> map) {
        Logger.info("YSDK.CaptchaVerifyDialog", "handleCaptchaVerifyResult");
        DialogStateManager.getInstance().showLoading();
        String ret = map.get("ret");
        if (!TextUtils.isEmpty(ret) && "0".equals(ret)) {
            String ticket = map.get("ticket");
            String randStr = map.get("randstr");
            CaptchaVerifyRequest request = new CaptchaVerifyRequest(ticket, randStr, new ResponseCallback<SmsCaptchaVerifyResponse>() {
                @Override
                public void onResponse(SmsCaptchaVerifyResponse response) {
                    Logger.info("YSDK.CaptchaVerifyDialog", "response= "+response.toString());
                    DialogStateManager.getInstance().hideLoading();
                    if(listener != null){
                        if(response.ret != 0){
                            listener.onError(response.ret,response.flag, response.msg);
                        }else if(response.isCaptchaPassed()){
                            listener.onResult(response.getSmsSeq());
                        }else{
                           listener.onError(response.ret,response.getCaptchaResponse(), response.msg);
                        }
                    }
                    // Dismisses after every response, whichever listener branch ran.
                    dismiss();
                }
            });
            RequestDispatcher.getInstance().enqueue(request);
        }else{
            String errorCode = map.get("errorCode");
            String errorMessage = map.get("errorMessage");
            ToastUtils.showLongToast(String.format("验证失败，请稍后重试(%1$s)",errorCode));
            DialogStateManager.getInstance().hideLoading();
            dismiss();
            Logger.error("YSDK.CaptchaVerifyDialog", "handleCaptchaVerifyResult fail errorCode= "+errorCode+" ,errorMessage= "+errorMessage);
        }
    }

    /**
     * A missing ret is ignored. "0" means the page is ready, so it is sized and shown. "1001"
     * reports the same load failure as the timeout, and "1002" closes the dialog without a
     * listener call; any other value changes nothing.
     */
    private void handleVerifyStatus(Map<String, String> map) {
        Logger.info("YSDK.CaptchaVerifyDialog", "handleCaptchaVerifyStatus");
        String ret = map.get("ret");
        if(TextUtils.isEmpty(ret)){
            return;
        }
        Logger.info("YSDK.CaptchaVerifyDialog", "handleCaptchaVerifyStatus ret= "+ret);
        switch (ret){
            case "0":
                if(webView != null){
                    webView.onContentReady();
                    // The container's own params are changed in place, so the dialog area follows
                    // the size the page asks for.
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    String widthStr = map.get("width");
                    String heightStr = map.get("height");
                    int w = parseIntOrZero(widthStr);
                    int h = parseIntOrZero(heightStr);
                    int finalWidth = 0;
                    int finalHeight = 0;
                    // Width and height arrive in dp. A value of 0 or less falls back to 261 dp,
                    // and a larger value is capped at the screen size in pixels. At density 3, a
                    // width of 400 gives 1200 px, which becomes 1080 on a 1080-px-wide screen.
                    if(w <= 0){
                        finalWidth = DensityUtil.dip2px(getContext(), 261);
                    }else{
                        if(DensityUtil.dip2px(getContext(), w) > DensityUtil.getScreenWidth(getContext())){
                            finalWidth = DensityUtil.getScreenWidth(getContext());
                        }else{
                            finalWidth = DensityUtil.dip2px(getContext(), w);
                        }
                    }

                    if(h <= 0){
                        finalHeight = DensityUtil.dip2px(getContext(), 261);
                    }else{
                        if(DensityUtil.dip2px(getContext(), h) > DensityUtil.getScreenHeight(getContext())){
                            finalHeight = DensityUtil.getScreenHeight(getContext());
                        }else{
                            finalHeight = DensityUtil.dip2px(getContext(), h);
                        }
                    }

                    Logger.info("YSDK.CaptchaVerifyDialog","width= "+finalWidth+" , height= "+finalHeight+" , widthStr= "+widthStr+" , heightStr= "+heightStr);

                    layoutParams.width = finalWidth;
                    layoutParams.height = finalHeight;
                    // The page was loaded invisible in onCreate and appears only after a ready
                    // status has given its size.
                    webView.setVisibility(View.VISIBLE);
                }
                // Runs even when the browser does not exist yet.
                DialogStateManager.getInstance().hideLoading();
                break;
            case "1001":
                DialogStateManager.getInstance().hideLoading();
                if (listener != null) {
                    listener.onError(1, 104014, "captcha load fail");
                }
                dismiss();
                break;
            case "1002":
                DialogStateManager.getInstance().hideLoading();
                dismiss();
                break;
        }

    }

    /**
     * Back is handled on key down: the dialog closes and the event is consumed, so the default
     * cancel handling does not run for it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Window setup runs before setContentView, which Android needs before window features can be
     * requested. The page URL carries the app id, the browser stays hidden until a ready status
     * arrives, and the timeout is posted last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDialog();

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WebBrowserView browserView = new WebBrowserView(getContext(),1.0f,1.0f);
        webView = WebBrowserFactory.create(64, browserView);
        String format = "https://cdn.captcha.example/common-h5/waterwall/index.html?appId=%1$s";
        String url = String.format(format,AppContextHolder.getInstance().getAppId());
        Logger.info("YSDK.CaptchaVerifyDialog", "url= "+url);
        webView.loadUrl(url);
        webView.setVisibility(View.INVISIBLE);

        // The layout and view ids are looked up by name through ResourceUtils and inflated from
        // the resource context, not the dialog's own context.
        View view = LayoutInflater.from(AppContextHolder.getInstance().getResourceContext()).inflate(ResourceUtils.getLayoutId("com_tencent_ysdk_captcha_verify_dialog"),null);
        setContentView(view);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container = findViewById(ResourceUtils.getId("com_tencent_captcha_verify_webview_container"));
        // The browser fills the container, and handleVerifyStatus later sets the container's size.
        container.addView(browserView,layoutParams);

        // Back, timeout, status, result and load error all close through dismiss, so this one
        // place unregisters the receiver.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.info("YSDK.CaptchaVerifyDialog", "onDismiss -> dialog dismiss");

                if(captchaReceiver != null){
                    BroadcastManager.getInstance(AppContextHolder.getInstance().getApplicationContext()).unregisterReceiver(captchaReceiver);
                }
            }
        });

        webView.setLoadListener(new WebBrowser.LoadListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadError(int errorCode) {
                DialogStateManager.getInstance().hideLoading();
                dismiss();
            }

            @Override
            public void onLoadFinish() {

            }
        });

        // The first parsed reply clears this message; if none arrives within 5000 ms, the handler
        // reports a load failure.
        Message message = Message.obtain();
        message.what = 231044;
        timeoutHandler.sendMessageDelayed(message,5 * 1000);
    }


    /**
     * Makes the window full-screen, transparent and centred, and on a notched screen lets the
     * layout extend into the short-edge cutout. An exception stops the setup and leaves the window
     * as configured up to that point.
     */
    private void setupWindow() {
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature throws once content has been set, which is why setupDialog runs at
            // the start of onCreate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
            if (NotchUtils.isNotchScreen(getOwnerActivity())) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

        } catch (Exception e) {

        }
    }
}
