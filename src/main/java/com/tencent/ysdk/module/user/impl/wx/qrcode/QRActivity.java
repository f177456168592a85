package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.LoginManager;
import com.tencent.ysdk.shell.ResponseCallback;
import com.tencent.ysdk.shell.RequestDispatcher;
import com.tencent.ysdk.shell.WxLoginRecord;
import com.tencent.ysdk.shell.WxScanCodeLoginRequest;
import com.tencent.ysdk.shell.WxScanCodeLoginResponse;
import com.tencent.ysdk.shell.WxUserModule;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.UUID;

/**
 * WeChat login by scanning, when WeChat is not on this device: asks the backend to sign the scan
 * session, which starts WeChat's scan login and shows its QR code. The scan itself happens in
 * WeChat on another device; its code logs in as a code from WeChat's reply does. Closing the
 * screen before the end cancels the login (2002).
 */
public class QRActivity extends Activity implements OAuthListener {

    public TextView stateView;
    public ImageView qrcodeView;
    /** The login has ended; closing the screen then tells nothing more. */
    public boolean ended;

    public static void enterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        stateView = new TextView(this);
        stateView.setText("微信未安装，请用微信扫码登录");
        qrcodeView = new ImageView(this);
        layout.addView(stateView);
        layout.addView(qrcodeView);
        setContentView(layout);
        final String appId = AppContextHolder.getInstance().getAppId();
        final String scope = "snsapi_userinfo";
        final String nonceStr = UUID.randomUUID().toString().replace("-", "");
        RequestDispatcher.getInstance().enqueue(new WxScanCodeLoginRequest(appId, appId, scope,
                nonceStr, "", new ResponseCallback<WxScanCodeLoginResponse>() {
                    @Override
                    public void onResponse(final WxScanCodeLoginResponse response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.ret != 0) {
                                    stateView.setText("扫码登录暂不可用: " + response.msg);
                                } else {
                                    DiffDevOAuthFactory.getDiffDevOAuth().auth(appId, scope, nonceStr,
                                            response.timestamp, response.signature, QRActivity.this);
                                }
                            }
                        });
                    }
                }));
    }

    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
        qrcodeView.setImageBitmap(BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length));
        stateView.setText("请用微信扫码登录");
    }

    @Override
    public void onQrcodeScanned() {
        stateView.setText("扫码成功，请在微信中确认登录");
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        end(errCode == OAuthErrCode.WechatAuth_Err_OK ? 0 : 2004, authCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DiffDevOAuthFactory.getDiffDevOAuth().stopAuth();
        if (isFinishing() && !ended) {
            end(2002, null);
        }
    }

    /** Hands the end to the WeChat module: a code goes through its code login, a flag to the game. */
    private void end(int flag, String code) {
        ended = true;
        WxUserModule module = (WxUserModule) LoginManager.getInstance().modules.get(ePlatform.WX.val());
        WxLoginRecord record = new WxLoginRecord();
        if (flag == 0) {
            record.code = code;
            module.loginWithUserLoginRet(record);
        } else {
            record.ret = 1;
            record.flag = flag;
            record.msg = "wx scan login ended, flag " + flag;
            module.notifyGameLogin(record, 12);
            module.reportLoginResult(12, record, null, System.currentTimeMillis(), true);
        }
        finish();
    }
}
