/*
 * Loads a server-provided icon list after login and opens an icon's URL when the game asks for its
 * tag, all gated by the YSDK_IMMERSIVE_ICON_SWITCH config. initModule creates two handlers on
 * loopers 0 and 1 and registers a login listener. A successful login sends message 1 to
 * featureHandler, which builds and enqueues the feature request, and the callback stores the list
 * in icons and shows it. performAction sends message 2 to actionHandler, which looks the tag up in
 * icons, opens its URL and clears its red point. A request that arrives before icons is loaded is
 * kept as pendingTag and pendingExtra and replayed when the list arrives.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImmersiveIconModule extends ModuleBase implements ImmersiveIconApi {
    /**
     * Created only when the switch is on; performAction treats null as the module being closed.
     */
    public Handler actionHandler = null;

    /**
     * Also created only when the switch is on; its messages run buildAndSendFeatureRequest on
     * looper 1.
     */
    public Handler featureHandler = null;

    /**
     * Stays "" until initModule reads the config with the switch on; getIconVersion returns it.
     */
    public String version = "";

    /**
     * Null until the first successful feature response, then replaced whole by each one. Readers
     * copy it to a local first, so a later reassignment does not change a loop in progress.
     */
    public List icons;

    public OnStateChangeListener stateListener;
    // 登录之前来的图标请求信息会暂存到这里,
    // 登录成功并且图标响应获取后才会响应该请求.
    public String pendingTag = null;

    // 登录之前来的图标请求信息会暂存到这里,
    // 登录成功并且图标响应获取后才会响应该请求.
    public HashMap pendingExtra;

    public ImmersiveIconModule() {
        this.name = "immersiveIcon";
    }

    @Override
    public void initModule() {
        super.initModule();
        // With the switch off, both handlers stay null and no login listener is added, so the
        // module never loads icons.
        if (!ConfigManager.getBoolean("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.info("YSDK IMMERSIVE ICON", "ImmersiveIcon is closed");
            return;
        }
        // 获取Icon配置
        version = ConfigManager.getString("YSDK_IMMERSIVE_ICON_VERSION", "YSDK_1");
        // 初始化actionHandler
        Looper actionLooper = AppContextHolder.getInstance().getLooper(0);
        this.actionHandler = new ActionHandler(actionLooper);

        Looper requestLooper = AppContextHolder.getInstance().getLooper(1);
        this.featureHandler = new FeatureListHandler(requestLooper);

        LoginManager.addLoginListener(new LoginListener());
    }

    // 登录的时候开始加载Feature列表
    public void requestFeatureListFromServer() {
        if (!ConfigManager.getBoolean("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.warn("getFeatureListFromServer icon module is closed");
            return;
        }
        Logger.debug("YSDK IMMERSIVE ICON", "get Feature List From Server");
        // The request itself is built on the feature looper, not on the caller's thread.
        this.featureHandler.sendEmptyMessage(1);
    }

    // 触发某个图标模块的动作
    @Override
    public void performAction(String tag, HashMap extra) {
        Logger.debug("performImmersiveIconAction tag " + tag);
        if (actionHandler == null) {
            Logger.warn("performImmersiveIconAction icon module is closed");
            return;
        }
        // Tag and extra travel in the message bundle, so the handler still gets them after the
        // fields that supplied them are cleared.
        Message msg = actionHandler.obtainMessage();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA", extra);
        bundle.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_TAG", tag);
        msg.setData(bundle);
        this.actionHandler.sendMessage(msg);
    }

    @Override
    public void notifyStateChange(String innerID, boolean isRed) {
        Log.d(RedPointManager.TAG, "ImmersiveIcon NotifyStateChange innerTag:" + innerID + " hasNew" + isRed);
        if (stateListener != null) {
            String outTag = null;
            try {
                //find out Tag
                List tmpIcons = icons;
                // Only the first icon whose inner id equals innerID supplies the tag, and with no
                // match the listener is not called. If icons is still null, the iteration throws
                // into the catch, which logs it.
                for (IconItem item : (List<IconItem>) tmpIcons) {
                    if (!TextUtils.isEmpty(item.getInnerId())) {
                        // inner Tag
                        if (item.getInnerId().equals(innerID)) {
                            outTag = item.getTag();
                            Log.d(RedPointManager.TAG, "Find innerTag:" + innerID + " outterTag " + outTag);
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(outTag)) {
                    stateListener.onStateChange(outTag, isRed);
                } else {
                    Log.e(RedPointManager.TAG, "innerID Not match out Tag");
                }
            } catch (Exception e) {
                Log.e(RedPointManager.TAG, "游戏请检查红点状态改变逻辑异常");
                e.printStackTrace();
            }
        } else {
            Log.d(RedPointManager.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
        }

    }

    // 应用的入口
    @Override
    public void performActionByTag(String tag) {
        Logger.debug("performImmersiveIconAction tag " + tag);
        performAction(tag, null);
    }

    public void performActionInUIThread(String tag, HashMap extra) {
        Logger.debug("performImmersiveIconActionInUIThread tag " + tag);
        // An empty tag is only logged, and execution continues.
        if (TextUtils.isEmpty(tag)) {
            Logger.debug("performImmersiveIconActionInUIThread tag is Null");
        }
        IconItem item = findIcon(tag);
        // A found icon opens its URL with the extra map and, if it is red, clears its red point
        // for that inner id and red-point version.
        if (item != null) {
            ActivityLauncher.openUrl(AppContextHolder.getInstance().getContext(), item.getUrl(), extra, 32);
            if (item.isRed()) {
                Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " isRed.");
                RedPointManager.clearRedPoint(item.getInnerId(), item.getRedPointVersion());
            } else {
                Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red.");
            }
        } else if (icons == null) {
            Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not ready. will load soon");
            pendingTag = tag;
            pendingExtra = extra;
        }
    }

    public String getIconVersion() {
        if (!ConfigManager.getBoolean("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.warn("getFeatureListFromServer icon module is closed");
            return "";
        }
        Logger.debug("YSDK IMMERSIVE ICON", "getIconVersion");
        return version;
    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        Log.d(RedPointManager.TAG, "ImmersiveIcon regOnStateChangeListener");
        this.stateListener = listener;
        // Registering after the list has loaded replays the current state of each red icon at
        // once; before that, nothing is sent.
        List tmpIcons = icons;
        if (tmpIcons == null) {
            return;
        }
        for (IconItem iconItem : (List<IconItem>) tmpIcons) {
            if (iconItem.isRed()) {
                Log.d(RedPointManager.TAG, "ImmersiveIcon iconID: " + iconItem.getInnerId() + "isRed");
                // hasNew comes from RedPointManager for this inner id and red-point version, not
                // from isRed itself.
                boolean hasNew = RedPointManager.isShowRedPoint(iconItem.getInnerId(), iconItem.getRedPointVersion());
                notifyStateChange(iconItem.getInnerId(), hasNew);
            }
        }
    }

    @Override
    public String getVersion() {
        return getIconVersion();
    }

    /**
     * Runs on the feature looper and assumes getCurrentLogin() returns a login result. The response is
     * handled in FeatureListCallback.
     */
    private void buildAndSendFeatureRequest() {
        FeatureListCallback callback = new FeatureListCallback();
        String token = null;
        UserLoginRet userLoginRet = LoginManager.getInstance().getCurrentLogin();
        // the guest platform sends the pay token, every other platform the access token
        if (ePlatform.PLATFORM_ID_GUEST == userLoginRet.platform) {
            token = userLoginRet.getPayToken();
        } else {
            token = userLoginRet.getAccessToken();
        }
        FeatureListRequest request = new FeatureListRequest(ePlatform.getEnum(userLoginRet.platform), userLoginRet.open_id, token, callback);
        RequestDispatcher.getInstance().enqueue(request);
    }

    private IconItem findIcon(String tag) {
        List tmpIcons = icons;
        if (tmpIcons == null || tag == null) {
            Logger.error("performImmersiveIconModule not init or param error");
            return null;
        }
        Iterator iter = tmpIcons.iterator();
        while (iter.hasNext()) {
            IconItem item = (IconItem) iter.next();
            if (tag.equals(item.getTag())) {
                Logger.debug("performImmersiveIconAction tag " + tag + " find ,URL is " + item.getUrl());
                return item;
            }
        }
        Logger.error("performImmersiveIconAction tag " + tag + " not find");
        return null;
    }

    public class LoginListener implements LoginNotifyListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret == null) {
                return;
            }
            // Only ret 0 with flag 0 and a login type of 0 or 1 starts the load; other types are
            // ignored, and failures are only logged.
            if ((ret.ret == 0) && (ret.flag == 0)) {
                if ((ret.getLoginType() == 0) || (1 == ret.getLoginType())) {
                    requestFeatureListFromServer();
                }
            } else {
                Logger.error("Immersive IconModule login Fail");
            }
        }
    }

    public class FeatureListCallback
            implements ResponseCallback {
        public void handleFeatureResponse(FeatureListResponse response) {
            Logger.debug(response.toString());
            // A non-zero ret keeps any previously loaded icons.
            if (response.ret == 0) {
                icons = response.iconList;
                IconManager.getInstance().showIcon(response.iconList, 1);
                // performAction copies the pending values into a new message before they are
                // cleared here, so clearing them does not lose the replay.
                if (pendingTag != null) {
                    performAction(pendingTag, pendingExtra);
                    pendingTag = null;
                    pendingExtra = null;
                }
            } else {
                Logger.warn("load icon get bad response, don't show icon");
            }
        }

        @Override
        public void onResponse(Object obj) {
            handleFeatureResponse((FeatureListResponse) obj);
        }
    }

    public class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 2, sent by performAction, is handled; the tag and extra come back out
            // of its bundle.
            if (msg.what == 2) {
                String tag = (String) msg.getData().get("KEY_ICON_SHOW_PERFORM_FEATURE_TAG");
                HashMap extra = (HashMap) msg.getData().get("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA");
                performActionInUIThread(tag, extra);
            }
        }
    }

    public class FeatureListHandler extends Handler {
        public FeatureListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from requestFeatureListFromServer.
            if (msg.what == 1) {
                buildAndSendFeatureRequest();
            }
        }
    }
}
