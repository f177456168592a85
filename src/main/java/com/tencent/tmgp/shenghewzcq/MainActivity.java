/*
 * Bridges the game's login, payment, role reporting and image sharing calls from the
 * MainActivityBase layer to YSDK, the WeChat open SDK and the QQ SDK. initOnCreate registers the
 * YSDK listeners, applies notch settings and creates both share clients. login either reuses the
 * stored YSDK login record through letUserLogin or starts a new platform login. A usable record
 * fills the static YSDKInfo fields, which onLoginCallback sends back as JSON and pay later copies
 * into the order JSON. hasLogin makes logout callbacks follow only a reported login, and Share
 * splits a "path:token" string and routes it to WeChat or QQ.
 */
package com.tencent.tmgp.shenghewzcq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import sdk.bridge.common.constant.CallbackMethods;
import sdk.bridge.common.model.PayInfo;
import sdk.bridge.common.model.RoleInfo;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;

import my.alvinex.common.MainActivityBase;

import org.json.JSONObject;

public class MainActivity extends MainActivityBase {
    public static final String TAG = "=MainActivity=";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Names passed to sendCallback: the login result JSON and the order JSON built in pay.
     */
    public static final String CALLBACK_LOGIN = "OnTanWanLoginSuc";
    public static final String CALLBACK_BACKPAYDATA = "GetPayData";

    // QQ
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    // 分享到微信
    public static final int SHARE_TO_WX = 1;
    // 分享到微信朋友圈
    public static final int SHARE_TO_WX_TIME_LINE = 2;
    // 分享到QQ
    public static final int SHARE_TO_QQ = 3;

    public static final int THUMB_SIZE = 150;

    /**
     * Set by onLoginCallback and cleared by changeAccount and logoutAccount, which send the logout
     * callback only while it is true, so repeated logouts notify the game at most once.
     */
    public boolean hasLogin = false;
    /**
     * Latest order JSON built by pay; the recharge listener reads this field, not a local copy.
     */
    public JSONObject payData;

    public IWXAPI api;

    public Context mContext;

    public Tencent mTencent;

    /**
     * The stored record counts only when its flag is 0; otherwise None is returned, which never
     * matches QQ or WX in login and so forces a fresh YSDK login.
     */
    public ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }

    @Override
    public void changeAccount() {
        YSDKApi.logout();
        if (hasLogin) {
            hasLogin = false;
            sendLogoutCallback("");
        }
    }

    @Override
    public void initOnCreate() {
        mContext = this;
        hasLogin = false;

        // YSDK is initialised before any listener is registered, and one YSDKCallback instance
        // serves user, Bugly, anti-addiction and registration-window events.
        YSDKApi.init();
        YSDKCallback ysdkCallback = new YSDKCallback(this);
        YSDKApi.setUserListener(ysdkCallback);
        YSDKApi.setBuglyListener(ysdkCallback);
        YSDKApi.setAntiAddictListener(ysdkCallback);
        YSDKApi.setAntiRegisterWindowCloseListener(ysdkCallback);

        fitNotch();

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);

        mTencent = Tencent.createInstance(QQ_APP_ID, this);
    }

    public void showToastTips(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }


    /**
     * 使ysdk适配刘海屏
     */
    private void fitNotch() {
        // The display cutout API exists from Android P onward; on older versions neither YSDK
        // notch support nor the cutout mode is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // YSDK notch support defaults to true while the app's own short-edge layout defaults
            // to false, so with no stored preferences only YSDK adapts to the notch.
            boolean support = SPUtils.getBoolean(this, SPUtils.KEY_YSDK_SUPPORT_NOTCH, true);
            YSDKApi.setNotchSupport(support);
            if (SPUtils.getBoolean(this, SPUtils.KEY_APP_IS_SUPPORT_NOTCH, false)) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(layoutParams);
                // Lays content out behind the status bar with stable insets so the cutout area can
                // be used.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each activity result reaches YSDK as well as the base class.
        YSDKApi.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the already running activity are passed to YSDK too.
        YSDKApi.handleIntent(intent);
    }

    public void letUserLogin()
    {
        /**
         * 如果没有获取到开发者票据，则视为自动登录态失效，登陆异常
         */
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.e(TAG, "flag: " + ret.flag);
        Log.e(TAG, "platform: " + ret.platform);
        // A nonzero ret in the stored record counts as a failed login: YSDK is logged out and, if
        // a login had been reported, the game gets a logout callback.
        if (ret.ret != 0)
        {
            Log.e(TAG, "UserLogin error!!!");
            logoutAccount();
        }
        else
        {
            // Anti-addiction tracking starts before the login callback is sent.
            YSDKApi.setAntiAddictGameStart();
            // QQ takes the pay token as OpenKey and WeChat the access token. Any other
            // value keeps the previous PlatformName and OpenKey.
            if (ret.platform == ePlatform.PLATFORM_ID_QQ)
            {
                YSDKInfo.PlatformName = "QQ";
                YSDKInfo.OpenKey = ret.getPayToken();
            }
            else if (ret.platform == ePlatform.PLATFORM_ID_WX)
            {
                YSDKInfo.PlatformName = "WX";
                YSDKInfo.OpenKey = ret.getAccessToken();
            }

            // 全部情况下统一回调
            onLoginCallback(ret);
        }
    }

    @Override
    public void login(String account) {
        // account must not be null. "QQ" and "WeChat" reuse the stored record when it already
        // belongs to that platform, otherwise they start a YSDK login for it; "AUTO" always tries
        // the stored record, and any other string does nothing.
        ePlatform platform = getPlatform(); // 获取上一次登录成功的平台
        if (account.equals("QQ")) {
            if (ePlatform.QQ == platform) {
                letUserLogin();
            } else {
                YSDKApi.login(ePlatform.QQ);
            }
        } else if (account.equals("WeChat")) {
            if (ePlatform.WX == platform) {
                letUserLogin();
            } else {
                YSDKApi.login(ePlatform.WX);
            }
        } else if (account.equals("AUTO")) {
            letUserLogin();
        }
    }

    @Override
    public void logoutAccount()
    {
        YSDKApi.logout();

        if (hasLogin)
        {
            hasLogin = false;
            sendLogoutCallback("");
        }
    }

    public void onLoginCallback(UserLoginRet ret) {
        // 添加登陆态
        // 登录成功
        hasLogin = true;
        // hasLogin is already true here, so it stays set even if building the JSON fails. The
        // result looks like {"type":"QQ","userid":…,"Token":…,"ext":"{\"type\":\"QQ\",…}"}, with
        // ext holding loginJson serialised as a string.
        JSONObject loginParams = new JSONObject();
        try {
            // Stored statically so pay can reuse the ids and tokens without another lookup.
            YSDKInfo.OpenId = ret.open_id;
            YSDKInfo.accessToken = ret.getAccessToken();
            YSDKInfo.payToken = ret.getPayToken();

            JSONObject loginJson = new JSONObject();
            // 登录平台
            loginJson.put("type", YSDKInfo.PlatformName);
            // 对应QQ登录或者WX登录后获得的相关信息
            loginJson.put("openid", YSDKInfo.OpenId);
            // OpenKey was chosen by letUserLogin: the pay token for QQ, the access token for
            // WeChat.
            loginJson.put("openkey", YSDKInfo.OpenKey);
            loginJson.put("payToken", YSDKInfo.payToken);
            loginJson.put("accessToken", YSDKInfo.accessToken);
            loginJson.put("pf", YSDKApi.getPf());
            loginJson.put("pfkey", YSDKApi.getPfKey());

            // 用户信息
            loginParams.put("type", YSDKInfo.PlatformName);
            loginParams.put("userid", YSDKInfo.OpenId);
            loginParams.put("Token", YSDKInfo.accessToken);
            loginParams.put("ext", loginJson.toString());

        } catch (Exception e) {

        }

        Log.e("=onLoginCallback=", loginParams.toString());

        // Sent even when a put failed part way, carrying whatever keys were added before the
        // failure.
        sendCallback(CALLBACK_LOGIN, loginParams.toString());
    }

    /**
     * The no-argument login and logout do nothing; login goes through login(String), and logout
     * through logoutAccount or changeAccount.
     */
    @Override
    public void logout() {

    }

    @Override
    public void login() {

    }


    @Override
    public void pay(String data) {
        try {
            // 服务器订单信息
            PayInfo serverPayInfo = PayInfo.parse(data);
            // 填单位分
            String price = serverPayInfo.amount + "00";
            // The price text is the amount with "00" appended, for example amount 6 gives "600".
            payData = new JSONObject();
            payData.put("type", YSDKInfo.PlatformName); //平台标识
            payData.put("openid", YSDKInfo.OpenId); //微信或QQ OpenId
            payData.put("openkey", YSDKInfo.OpenKey);
            payData.put("payToken", YSDKInfo.payToken);
            payData.put("accessToken", YSDKInfo.accessToken);
            payData.put("serverId", serverPayInfo.serverId); // 应用分区ID
            payData.put("app_order_id", serverPayInfo.orderId); //CP后台内部订单号
            payData.put("amount", price); //数额分为单位。
            payData.put("pf", YSDKApi.getPf());
            payData.put("pfkey", YSDKApi.getPfKey());

            String extStr = payData.toString();

            // The game receives the order JSON before the recharge is started.
            sendCallback(CALLBACK_BACKPAYDATA, extStr);
            // 支付
            Bitmap icon = BitmapFactory.decodeResource(getResources(),  R.drawable.sample_yuanbao);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] buffer = baos.toByteArray();

            // The listener reads the field payData when notified, so a later pay() call replaces what
            // this success callback sends.
            YSDKApi.recharge("1", price, false, buffer, extStr, new PayListener() {
                @Override
                public void OnPayNotify(PayRet payRet) {
                    // Only ret 0 together with payState 0 reports success; the other results are
                    // only logged, and flag 4001 is silent.
                    if (payRet.ret == 0) {
                        // 充值成功
                        if (payRet.payState == 0) {
                            sendCallback(CallbackMethods.PAY_SUCCESS, payData.toString());
                        }
                    } else if (payRet.flag == 3100) {
                        Log.e("登录态过期，请重新登录", payRet.toString());
                    } else if (payRet.flag == 4002) {
                        Log.e("支付失败，参数错误", payRet.toString());
                    } else if (payRet.flag != 4001) {
                        Log.e("支付异常", payRet.toString());
                    }
                }
            });

        } catch (Exception e) {
            // Any exception before recharge, for example from PayInfo.parse, means no recharge
            // call is made and the game gets no pay result.
            e.printStackTrace();
        }
    }

    @Override
    public void submitExtendData(String data) {
        // Only role types 2, 3 and 4 are reported; roleLevel must parse as a long or
        // NumberFormatException leaves the method.
        RoleInfo role = RoleInfo.parse(data);
        int roleType = role.type;
        if (roleType == 2 ||
                roleType == 3 ||
                roleType == 4) {
            Log.d("=submitExtendData=", data);
            long roleLevel = Long.parseLong(role.roleLevel);
            // Millisecond times become seconds, for example 5000 gives 5; a level-up time of 0 is
            // sent as -1.
            long roleCTime = role.createTime / 1000;
            long roleLevelUpTime = role.levelUpTime == 0 ? -1 : role.levelUpTime / 1000;
            YSDKApi.reportGameRoleInfo("" + role.zoneId, role.zoneName, role.roleId,
                    role.roleName, roleCTime, roleLevel, roleLevelUpTime, null);
        }
    }


    /**
     * 分享到qq
     *
     * @param imagePath 分享的图片路径
     */
    private void shareToQQ(String imagePath) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("title", "王者传奇：是兄弟就快来和我称霸,一起主宰天下");
        params.putString("summary", "无兄弟不传奇。团战跨服战,一触即发！");
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", "王者传奇");
        // All four listener outcomes are ignored, so the game never learns whether the QQ share
        // worked.
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * 分享到微信
     * @param eType 是分享到微信还是微信朋友圈
     * @param filePath 图片路径
     * @param token 请求的transaction值
     */
    private void shareToWx(int eType, String filePath, String token) {
        WXImageObject object = new WXImageObject();
        object.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = object;

        // An unreadable file ends the share silently, before anything is sent.
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if (bmp == null) {
            return;
        }
        // The thumbnail is forced to 150 by 150 pixels whatever the aspect ratio. The original is
        // recycled at once, and the thumbnail is recycled inside bmpToByteArray.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = token;
        req.message = msg;
        // SHARE_TO_WX selects a chat session, and any other eType selects the timeline.
        req.scene = eType == SHARE_TO_WX ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 分享
     * @param eType 是分享到微信、微信朋友圈还是QQ
     * @param filePath "图片路径:token值"
     */
    public void Share(int eType, String filePath) {
        if(filePath == null || filePath.equals("")) {
            return;
        }

        // For "img/a.jpg:t42" the path is "img/a.jpg" and the token is "t42"; text after a second
        // colon is dropped, and without a colon the token stays "default".
        String[] params = filePath.split(":");
        filePath = params[0];
        Log.i("=filePath=", filePath);

        String token = "default";
        if(params.length > 1) {
            token = params[1];
        }

        // replace changes every ".jpg" occurrence, so "img/a.jpg" becomes "img/a_QR.jpg".
        filePath = filePath.replace(".jpg", "_QR.jpg");

        // eType values other than 1, 2 and 3 do nothing.
        if(eType == SHARE_TO_WX ||
                eType == SHARE_TO_WX_TIME_LINE) {
            shareToWx(eType, filePath, token);
        } else if(eType == SHARE_TO_QQ) {
            shareToQQ(filePath);
        }
    }

    /**
     * 将bitmap转为ByteArray数组,用于分享
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG quality 50 keeps the thumbnail bytes small; with needRecycle the caller must not
        // use the bitmap afterwards.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are copied out before close, which has no effect on a ByteArrayOutputStream.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
