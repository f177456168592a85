/*
 * Shows a full-screen dialog that loads a web pay page and reports the outcome to a PayListener.
 * The static builders put login, app and optional cloud fields into a map. encodePayParams turns
 * that map into a query string, and the constructor appends it to the configured page address,
 * registers a broadcast receiver and starts a five-second timeout. The page answers through
 * broadcasts: the receiver parses the data extra, and dispatchJsbCall routes it to the status or
 * success handling. A status ret of "0" sets payFinished so the timeout does nothing, while
 * success, page close, the back key and the timeout each notify the listener when one is set and
 * then dismiss.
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
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserFactory;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class H5PayDialog extends Dialog {

    /**
     * Called with payState 0 on success, 1 on page close or back key, and 2 on load timeout; it
     * may be null, and every notify site checks for that.
     */
    public PayListener payListener;

    /**
     * Runs the load timeout on the main looper; onDismiss removes its callbacks and then sets it
     * to null.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only when the page reports status ret "0"; the timeout runnable reads it and skips its
     * failure report when it is true.
     */
    public AtomicBoolean payFinished = new AtomicBoolean(false);

    /**
     * Added to the layout's container in the constructor and shown by handlePayStatus once the
     * page reports ret "0".
     */
    public WebBrowserView webBrowserView;

    /**
     * Registered for the pay action in the constructor and unregistered on dismiss. An intent
     * without the type extra is ignored; otherwise the data extra is parsed as a query string and
     * dispatched. Any exception is only logged, so a malformed broadcast leaves the dialog open.
     */
    public BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("YSDK.H5PayDialog", "onReceive " + this.toString());
            try {
                String jsbType = intent.getStringExtra("YSDK_H5_PAY_JSB_TYPE");
                if (TextUtils.isEmpty(jsbType)) {
                    return;
                }
                String query = intent.getStringExtra("YSDK_H5_PAY_JSB_DATA");
                Map params = H5PayDialog.this.parseQueryString(query);
                H5PayDialog.this.dispatchJsbCall(jsbType, params);
                Logger.debug("YSDK.H5PayDialog", "onReceive query= " + query + " ,jsbType= " + jsbType);
            } catch (Exception e) {
                Logger.debug("YSDK.H5PayDialog", "captcha verify receiver fail " + e.getMessage());
            }
        }
    };

    /**
     * Builds the login fields first, then buildBuyGoodsParams adds the goods fields and overwrites
     * "c" with "goods"; the encoded map becomes the page query.
     */
    public static H5PayDialog createBuyGoodsDialog(Context context, PayBuyGoodsPara buyGoodsPara, PayListener listener) {
        Map h5Params = buildBuyParams(null);
        h5Params = buildBuyGoodsParams(h5Params, buyGoodsPara.goodsTokenUrl, buyGoodsPara.prodcutId);
        String buyGoodsUrl = encodePayParams(h5Params);
        return new H5PayDialog(context, buyGoodsUrl, listener);
    }

    /**
     * Recharge keeps the "c" value that buildBuyParams chose for the login platform, and adds desc
     * as "n" and the zone as "zoneid".
     */
    public static H5PayDialog createRechargeDialog(Context context, String zoneId, String desc, PayListener listener) {
        Map h5Params = buildBuyParams(null);
        h5Params = buildRechargeParams(h5Params, zoneId, desc);
        String rechargeUrl = encodePayParams(h5Params);
        Logger.debug("YSDK.H5PayDialog", "buildRechargeH5PayDialog");
        return new H5PayDialog(context, rechargeUrl, listener);
    }

    /**
     * Fills the passed map in place, or a new map when given null, and returns it. Assumes
     * getCurrentLogin() is non-null. QQ sends the pay token as openkey, while WX and Guest send the
     * access token. Phone sends no openid or openkey at all.
     */
    public static Map buildBuyParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("m", "buy");
        UserLoginRet loginRet = LoginManager.getInstance().getCurrentLogin();
        // A platform matching none of the four branches gets no c, account, session or openid
        // fields, only the shared ones set below.
        if (loginRet.platform == ePlatform.QQ.val()) {
            params.put("c", "game");
            params.put("account", "qq");
            params.put("sessionid", "openid");
            params.put("sessiontype", "kp_actoken");
            params.put("openid", loginRet.open_id);
            params.put("openkey", loginRet.getPayToken());
        } else if (loginRet.platform == ePlatform.WX.val()) {
            params.put("c", "wechat_game");
            params.put("account", "wechat");
            params.put("sessionid", "hy_gameid");
            params.put("sessiontype", "wc_actoken");
            params.put("openid", loginRet.open_id);
            params.put("openkey", loginRet.getAccessToken());
        } else if (loginRet.platform == ePlatform.Guest.val()) {
            params.put("c", "dummy_game");
            params.put("account", "dummy");
            params.put("sessionid", "hy_gameid");
            params.put("sessiontype", "st_dummy");
            params.put("openid", loginRet.open_id);
            params.put("openkey", loginRet.getAccessToken());
        } else if (loginRet.platform == ePlatform.Phone.val()) {
            params.put("c", "dummy_game");
            params.put("account", "dummy");
            params.put("user_type", "phone_no");
            params.put("sessionid", "hy_gameid");
            params.put("sessiontype", "st_local_third_party");
        }
        // wxAppid and wxAppid2 carry the same value, and Phone logins get neither.
        if (loginRet.platform != ePlatform.Phone.val()) {
            params.put("wxAppid", AppContextHolder.getInstance().getWxAppId());
            params.put("wxAppid2", AppContextHolder.getInstance().getWxAppId());
        }
        // sandbox is stored as the string "1" or "0" because encodePayParams casts every value to
        // String.
        params.put("sandbox", AppContextHolder.getInstance().isSandbox() ? "1" : "0");
        params.put("appid", AppContextHolder.getInstance().getAppId());
        params.put("pf", loginRet.pf);
        params.put("pfkey", loginRet.pf_key);
        // Adds five cloud fields, but only when the cloud environment is active.
        appendCloudParams(params);
        return params;
    }

    public static Map buildBuyGoodsParams(Map h5Params, String goodsUrl, String productId) {
        // A null or empty map is replaced by a new one, so the result then holds only the goods
        // fields below.
        if ((h5Params == null) || (h5Params.isEmpty())) {
            h5Params = new HashMap();
        }
        h5Params.put("params", goodsUrl);
        // Overwrites the "c" value set by buildBuyParams.
        h5Params.put("c", "goods");
        h5Params.put("prodcutId", productId);
        h5Params.put("ysdkPayType", "buyGoods");
        Logger.debug("YSDK_PAY", "productId= " + productId);
        return h5Params;
    }

    public static Map buildRechargeParams(Map h5Params, String zoneId, String desc) {
        // Unlike buildBuyGoodsParams, this keeps an empty map and fills it.
        if (h5Params == null) {
            h5Params = new HashMap();
        }
        h5Params.put("n", desc);
        h5Params.put("_version", "v3");
        h5Params.put("as", "1");
        h5Params.put("zoneid", zoneId);
        h5Params.put("ysdkPayType", "recharge");
        return h5Params;
    }

    public H5PayDialog(Context context, String payParams, PayListener listener) {
        super(context);
        Logger.debug("YSDK.H5PayDialog", "H5PayDialog");
        // Only an Activity context becomes the owner activity; other contexts leave it unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug("YSDK.H5PayDialog", "onDismiss");
                // Removing callbacks cancels the pending load timeout, so it cannot report a
                // failure after the dialog is gone.
                H5PayDialog.this.mainHandler.removeCallbacksAndMessages(null);
                H5PayDialog.this.mainHandler = null;
                if (payResultReceiver != null) {
                    BroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).unregisterReceiver(payResultReceiver);
                }
            }
        });
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.YSDK_H5_PAY_ACTION_RECEIVER");
        // Registers on the context from AppContextHolder, the same one onDismiss uses to
        // unregister.
        BroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).registerReceiver(payResultReceiver, filter);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.payListener = listener;
        webBrowserView = new WebBrowserView(getContext(), -1.0F, -1.0F);
        WebBrowser webBrowser = WebBrowserFactory.create(64, webBrowserView);
        // A non-empty payParams ends with "&", e.g. "m=buy&c=game&", so the URL ends with that
        // separator.
        String url = ConfigManager.getString("YSDK_PAY_URL", "https://cdn.pay.example/common-h5/pay/index.html") + "?" + payParams;
        // Only the part before '?' is logged, so the query holding openid and openkey is left out
        // of the log.
        Logger.debug("YSDK.H5PayDialog", "url= " + url.substring(0, url.indexOf('?')));
        webBrowser.loadUrl(url);
        LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getInstance().getResourceContext());
        // The layout is inflated from the resource context and must contain the container id
        // looked up next; the web view fills that container.
        setContentView(inflater.inflate(ResourceUtils.getLayoutId("com_tencent_ysdk_h5_pay_dialog"), null)
        );
        FrameLayout.LayoutParams webParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout container = this.findViewById(ResourceUtils.getId("com_tencent_h5_pay_webview_container"));

        container.addView(webBrowserView, webParam);
        // setupWindow posts showLoading, which is later hidden either by a status ret "0" or by
        // the timeout.
        setupWindow();

        // Posted once, and dismissal removes it. It returns early when payFinished is set;
        // otherwise it reports payState 2 and dismisses.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (payFinished.get()) {
                    return;
                }
                DialogStateManager.getInstance().hideLoading();
                try {
                    if (H5PayDialog.this.payListener != null) {
                        PayRet ret = new PayRet();
                        // payState 2 goes with "pay h5 load fail"; the cancel paths use 1 and
                        // success uses 0.
                        ret.payState = 2;
                        ret.ret = 1;
                        ret.flag = 1;
                        ret.msg = "pay h5 load fail";
                        H5PayDialog.this.payListener.OnPayNotify(ret);
                    }
                } catch (Exception e) {
                    Logger.warn("YSDK.H5PayDialog", "notify pay result fail " + e.getMessage());
                }
                H5PayDialog.this.dismiss();
            }
        }, 5000L);
    }


    /**
     * Splits on "&" and then on "=", keeping a pair only when it splits into exactly two parts.
     * For example "a=1" maps a to 1, while "a=" or "a=1=2" is skipped. Values are kept as
     * received, without URL decoding, and a repeated key keeps its last value. Null or empty input
     * gives an empty map.
     */
    private Map parseQueryString(String query) {
        String[] queryParams = null;
        Map params = new HashMap();
        if (TextUtils.isEmpty(query)) {
            return params;
        }

        queryParams = query.split("&");
        if ((queryParams == null) || (queryParams.length == 0)) {
            return params;
        }

        for (String strParams: queryParams) {
            if (TextUtils.isEmpty(strParams)) {
                continue;
            }
            // queryParams is reused for the pair, but the for-each already holds the outer array,
            // so the loop is unaffected.
            queryParams = strParams.split("=");
            if ((queryParams == null) || (queryParams.length != 2)) {
                continue;
            }
            params.put(queryParams[0], queryParams[1]);
        }
        return params;
    }

    /**
     * Types other than the status and success types fall through and do nothing.
     */
    private void dispatchJsbCall(String jsbType, Map params) {
        switch (jsbType) {
            case "com.tencent.ysdk.YSDK_H5_PAY_STATUS_TYPE":
                handlePayStatus(params);
                return;
            case "com.tencent.ysdk.YSDK_H5_PAY_SUCC_TYPE":
                if (payListener != null) {
                    PayRet ret = new PayRet();
                    ret.payState = 0;
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = "pay success";
                    payListener.OnPayNotify(ret);
                }
                dismiss();
                return;
        }
    }


    public static void appendCloudParams(Map params) {
        if (!CloudEnvManager.getInstance().isCloudEnv()) {
            return;
        }

        params.put("client_offerid", CloudEnvManager.getInstance().getClientOfferId());
        params.put("client_openid", CloudEnvManager.getInstance().getClientOpenId());
        params.put("linkid", CloudEnvManager.getInstance().getLinkId());
        params.put("cloud_platform", "cloud");
        params.put("platformid", CloudEnvManager.getInstance().getCloudPlatformId());
    }

    private void handlePayStatus(Map payParams) {
        // ret is compared as text. Only "0" and "1002" are acted on; any other code, or a missing
        // ret, is ignored.
        String stateCode = (String) payParams.get("ret");
        if (TextUtils.isEmpty(stateCode)) {
            return;
        }

        switch (stateCode) {
            case "0":
                // This flag, not a pay result, is what stops the five-second timeout from
                // reporting a load failure.
                payFinished.set(true);
                DialogStateManager.getInstance().hideLoading();
                if (webBrowserView != null) {
                    webBrowserView.show();
                }
                break;
            case "1002":
                Logger.debug("YSDK.H5PayDialog", "handleH5PayStatus close event");
                if (payListener != null) {
                    PayRet ret = new PayRet();
                    ret.ret = 1;
                    ret.flag = 1;
                    ret.payState = 1;
                    ret.msg = "pay page close";
                    payListener.OnPayNotify(ret);
                }
                dismiss();
                break;
        }
    }


    /**
     * The window fills the screen, anchored at the bottom.
     */
    public void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // A transparent background plus zero decor padding lets the layout reach the window
            // edges.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);

            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            // View.post defers showLoading until the decor view is attached, so it runs once the
            // dialog is shown rather than during construction.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    DialogStateManager.getInstance().showLoading();
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back reports a cancel with payState 1, as a page close does. It consumes the event, so
        // the dialog's own cancel handling does not run.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            Logger.debug("YSDK.H5PayDialog", "onBackPressed");
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 1;
            ret.payState = 1;
            ret.msg = "pay cancel";
            if (payListener != null) {
                payListener.OnPayNotify(ret);
            }
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns "" for null or empty input. Otherwise each value is URL-encoded as UTF-8 and every
     * pair gets a trailing "&": {m=buy, pf=a b} gives "m=buy&pf=a+b&", in the order the map
     * iterates. Keys are not encoded. A null value makes URLEncoder throw, and after the catch the
     * pairs appended before it are returned.
     */
    public static String encodePayParams(Map payParams) {
        String payParamsString = "";
        if ((payParams == null) || (payParams.isEmpty())) {
            return payParamsString;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (Map.Entry paramEntry : (Set<Map.Entry>) payParams.entrySet()) {
                String key = (String) paramEntry.getKey();
                String value = URLEncoder.encode((String) paramEntry.getValue(), Charset.forName("UTF-8").name());

                stringBuilder.append(key).append("=").append(value).append("&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        payParamsString = stringBuilder.toString();
        Logger.debug("YSDK.H5PayDialog", "generatePayParams count= " + payParams.size());
        return payParamsString;
    }
}
