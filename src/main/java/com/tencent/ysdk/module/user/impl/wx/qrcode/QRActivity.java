package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.ysdk.shell.ResponseCallback;
import com.tencent.ysdk.shell.RequestDispatcher2;
import com.tencent.ysdk.shell.WxScanCodeLoginRequest;
import com.tencent.ysdk.shell.WxScanCodeLoginResponse;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.UUID;

/**
 * WeChat login by scanning, when WeChat is not on this device: asks the backend to sign the scan
 * session and shows its state. The scan itself happens in WeChat on another device.
 */
public class QRActivity extends Activity {

    public TextView stateView;

    public static void enterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateView = new TextView(this);
        stateView.setText("微信未安装，请用微信扫码登录");
        setContentView(stateView);
        String appId = AppContextHolder.getInstance().getAppId();
        RequestDispatcher2.getInstance().enqueue(new WxScanCodeLoginRequest(appId, appId, "snsapi_userinfo",
                UUID.randomUUID().toString().replace("-", ""), "", new ResponseCallback<WxScanCodeLoginResponse>() {
                    @Override
                    public void onResponse(final WxScanCodeLoginResponse response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stateView.setText(response.ret == 0 ? "请用微信扫码登录 (" + response.timestamp + ")"
                                        : "扫码登录暂不可用: " + response.msg);
                            }
                        });
                    }
                }));
    }
}
