/*
 * Receives YSDK callbacks for login, wake-up, friend relations, payment, crash reports and
 * anti-addiction, and routes them to the MainActivity given to the constructor. Login and wake-up
 * results either let the user in or log the account out, with a toast for the known login
 * failures, while relation and payment results are only logged. Anti-addiction notices whose ret
 * is 0 go through executeInstruction, which shows a tip dialog, an alert dialog or a web popup.
 * All three are guarded by the shared static mAntiAddictExecuteState flag, so only one is open at
 * a time. The constructor must run before any callback arrives, because every UI step goes through
 * the static mainActivity that it sets.
 */
package com.tencent.tmgp.shenghewzcq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YSDKCallback
        implements UserListener, BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {
    /**
     * Static so every instance and the anonymous listeners share one activity; it stays null until
     * a YSDKCallback is built, and each new construction replaces it.
     */
    public static MainActivity mainActivity = null;

    // 用来记录当前是否已有防沉迷弹窗
    public static boolean mAntiAddictExecuteState = false;

    /**
     * The cast throws ClassCastException if the activity passed in is not a MainActivity.
     */
    public YSDKCallback(Activity activity) {
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void OnLoginNotify(UserLoginRet loginRet) {
        Log.e("=MainActivity=", "OnLoginNotify called");
        Log.d("=MainActivity=", "called");
        // 登录回调
        Log.d("=MainActivity=", "ret.flag" + loginRet.flag);
        Log.d("=MainActivity=", loginRet.toString());
        // Only flag 0 lets the user in; every other flag, listed or not, ends in logoutAccount.
        // Listed flags first show their matching toast, except 3100 and 3105, which log out
        // silently.
        switch (loginRet.flag) {
            case 0: // 登陆成功
                mainActivity.letUserLogin();

                // Anti-addiction game start is reported after letUserLogin, and only for a login
                // type other than 2.
                if (loginRet.getLoginType() != 2) {
                    YSDKApi.setAntiAddictGameStart();
                }
                break;
            case 1002:
                mainActivity.showToastTips("QQ登录失败，请重试");
                mainActivity.logoutAccount();
                break;
            case 1003:
                mainActivity.showToastTips("QQ登录异常，请重试");
                mainActivity.logoutAccount();
                break;
            case 1004:
                mainActivity.showToastTips("手机未安装手Q，请安装后重试");
                mainActivity.logoutAccount();
                break;
            case 1005:
                mainActivity.showToastTips("手机手Q版本太低，请升级后重试");
                mainActivity.logoutAccount();
                break;
            case 1001:
                mainActivity.showToastTips("用户取消授权，请重试");
                mainActivity.logoutAccount();
                break;
            case 2000:
                mainActivity.showToastTips("手机未安装微信，请安装后重试");
                mainActivity.logoutAccount();
                break;
            case 2001:
                mainActivity.showToastTips("手机微信版本太低，请升级后重试");
                mainActivity.logoutAccount();
                break;
            case 2002:
                mainActivity.showToastTips("用户取消授权，请重试");
                mainActivity.logoutAccount();
                break;
            case 2003:
                mainActivity.showToastTips("用户拒绝了授权，请重试");
                mainActivity.logoutAccount();
                break;
            case 2004:
                mainActivity.showToastTips("微信登录失败，请重试");
                mainActivity.logoutAccount();
                break;
            case 3100:
                mainActivity.logoutAccount();
                break;
            case 3101:
                mainActivity.showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                mainActivity.logoutAccount();
                break;
            case 3103:
                mainActivity.showToastTips("您的账号没有进行实名认证，请完成实名认证后重试");
                mainActivity.logoutAccount();
                break;
            case 9000:
                mainActivity.showToastTips("手机登录失败，请重试");
                mainActivity.logoutAccount();
                break;
            case 3105:
                mainActivity.logoutAccount();
                break;
            // 免登录校验失败
            case 3104:
                mainActivity.showToastTips("免登录校验失败，请重启重试");
                mainActivity.logoutAccount();
                break;
            // 用户取消授权
            case 9001:
                mainActivity.showToastTips("用户取消授权，请重试");
                mainActivity.logoutAccount();
                break;
                // 其他状态
            default:
                mainActivity.logoutAccount();
                break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.e("=MainActivity=", "OnWakeupNotify called");
        // 拉起回调
        Log.d("=MainActivity=", "flag:" + ret.flag);
        Log.d("=MainActivity=", "msg:" + ret.msg);
        Log.d("=MainActivity=", "platform:" + ret.platform);
        // Flag 3302 does nothing and 3303 only logs, so the current session is kept; 3301 and
        // every unlisted flag log the account out.
        if (3302 == ret.flag) {
            // 不做处理
        } else if (3303 == ret.flag) {
            Log.d("=MainActivity=", "diff account");
        } else if (3301 == ret.flag) {
            Log.d("=MainActivity=", "need login");
            mainActivity.logoutAccount();
        } else {
            Log.d("=MainActivity=", "logout");
            mainActivity.logoutAccount();
        }

    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        // 好友关系链拉取回调
        StringBuilder sb = new StringBuilder();
        sb.append("flag:").append(relationRet.flag).append("\n");
        sb.append("msg:").append(relationRet.msg).append("\n");
        sb.append("platform:").append(relationRet.platform).append("\n");
        // Only the first person in the list is written out; a null or empty list logs a fixed
        // marker line instead.
        if (relationRet.persons != null && relationRet.persons.size() > 0) {
            PersonInfo info = relationRet.persons.firstElement();
            sb.append("UserInfoResponse json:").append("\n");
            sb.append("nick_name: ").append(info.nickName).append("\n");
            sb.append("open_id: ").append(info.openId).append("\n");
            sb.append("userId: ").append(info.userId).append("\n");
            sb.append("gender: ").append(info.gender).append("\n");
            sb.append("picture_small: ").append(info.pictureSmall).append("\n");
            sb.append("picture_middle: ").append(info.pictureMiddle).append("\n");
            sb.append("picture_large: ").append(info.pictureLarge).append("\n");
            sb.append("provice: ").append(info.province).append("\n");
            sb.append("city: ").append(info.city).append("\n");
            sb.append("country: ").append(info.country).append("\n");
        } else {
            sb.append("relationRet.persons is bad");
        }
        Log.d("=MainActivity=", "OnRelationNotify" + sb.toString());
    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        Log.d("=MainActivity=", payRet.toString());
        // payState is read only when ret is 0, otherwise flag picks the message; no branch changes
        // game state, and a payState outside 0, 1, -1 and 2 logs nothing beyond the toString
        // above.
        if (payRet.ret == 0) {
            // 只有ret返回0才会有以下字段
            switch (payRet.payState) {
                case 0:// 用户支付成功
                    Log.d("=MainActivity=", "用户支付成功，支付金额" + payRet.realSaveNum + ";使用渠道："
                            + payRet.payChannel + ";发货状态：" + payRet.provideState + ";业务类型："
                            + payRet.extendInfo + ";建议查询余额：" + payRet.toString());
                    break;
                case 1:// 用户取消支付
                    Log.d("=MainActivity=", "用户取消支付：" + payRet.toString());
                    break;
                case -1:// 用户支付结果未知，建议查询余额
                    Log.d("=MainActivity=", "用户支付结果未知，建议查询余额：" + payRet.toString());
                    break;
                case 2:// 支付异常
                    Log.d("=MainActivity=", "支付异常" + payRet.toString());
                    break;
            }
        } else {
            switch (payRet.flag) {
                case 3100:
                    Log.d("=MainActivity=", "登录态过期，请重新登录：" + payRet.toString());
                    break;
                case 4001:
                    Log.d("=MainActivity=", "用户取消支付：" + payRet.toString());
                    break;
                case 4002:
                    Log.d("=MainActivity=", "支付失败，参数错误" + payRet.toString());
                    break;
                default:
                    Log.d("=MainActivity=", "支付异常" + payRet.toString());
                    break;
            }
        }
    }

    // bugly错误上报
    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d("=MainActivity=", "OnCrashExtMessageNotify called");
        // The timestamp is formatted with the default locale and time zone at the moment the crash
        // message is requested.
        Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return "new Upload extra crashing message for bugly on "
				+ format.format(now);
    }

    /**
     * Called from the dialog and popup handlers to clear the flag; it writes the static field, so
     * it affects every instance.
     */
    public void changeExecuteState(boolean val) {
        mAntiAddictExecuteState = val;
    }

    /**
     * Case 1 shows a dismiss-only dialog, case 2 an alert whose button logs out, and case 3 a web
     * popup; any other type does nothing. Each shown window is reported to YSDK right after it is
     * shown, with the current time in milliseconds.
     */
    public void executeInstruction(AntiAddictRet ret) {
        // Copied into a final local so the anonymous close listener in case 3 can read it after
        // this method returns.
        final int modal = ret.modal;
        switch (ret.type) {
            // 弹TIPS
            case 1:
                // Checking and setting the flag before building the dialog means an instruction
                // that arrives while another is open is neither shown nor reported.
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);

                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeExecuteState(false);
                        }
                    });
                    // Not cancelable, so the back key cannot close it and the button is the only
                    // path that resets the flag.
                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;

            // 弹Alert
            case 2:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);

                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out before clearing the flag, so a new instruction cannot open
                            // a window until the logout has been requested.
                            mainActivity.logoutAccount();
                            changeExecuteState(false);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;

            // 弹出webview
            case 3:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    View customView = View.inflate(mainActivity, R.layout.pop_window_web_layout, null);
                    WebView webView = customView.findViewById(R.id.pop_window_webview);
                    // With a plain WebViewClient set, links the page opens load inside this
                    // WebView instead of being handed to another app.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    // Fixed at 1000 by 1000 pixels whatever the screen size.
                    final PopupWindow popupWindow = new PopupWindow(customView, 1000, 1000);
                    popupWindow.setTouchable(true);
                    // Outside touches do not dismiss the popup, so the close button below is what
                    // dismisses it and resets the flag.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    Button close = customView.findViewById(R.id.pop_window_close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When modal is 1, closing also logs the account out; any other value
                            // only closes the popup.
                            if (modal == 1) {
                                mainActivity.logoutAccount();
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }

                break;
        }
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        // Results whose ret is not 0 are ignored without logging.
        if (ret.ret == 0) {
            executeInstruction(ret);
        }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        // Same rule as the login-limit notice: only ret 0 reaches executeInstruction.
        if (ret.ret == 0) {
            executeInstruction(ret);
        }
    }

    @Override
    public void onWindowClose() {
        // Only shows a toast; no logout is triggered here.
        mainActivity.showToastTips("请重新登录游戏");
    }
}
