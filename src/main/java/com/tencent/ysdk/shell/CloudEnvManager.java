/*
 * Holds the cloud-game state that the host reports through callbacks and hands it to the rest of
 * the shell. The instance registers with CgSdk when the class loads, init fills the cloud flag,
 * onCloudInfo fills the ids, and onClientEvent turns one event into a broadcast. Fields are
 * volatile because the callbacks and the readers may run on different threads.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the game runs inside a cloud-game host, and the host's ids the pay page is given there.
 * The host tells them through {@link CgSdk}: the flag as the shell starts, the ids in its cloud
 * info notification. Its answer to the one-click login's game event goes on as the token-list
 * broadcast {@link CgPhoneLoginStrategy} waits for.
 */
public class CloudEnvManager implements CgSdkEvent {

    private static final String TAG = "YSDK.CloudEnvManager";
    /**
     * Created eagerly, so registration with CgSdk happens the first time the class is used, before
     * init.
     */
    private static final CloudEnvManager instance = new CloudEnvManager();

    /**
     * Stays false until init runs.
     */
    private volatile boolean cloudEnv;
    private volatile String clientOfferId = "";
    private volatile String clientOpenId = "";
    private volatile String linkId = "";
    private volatile String cloudPlatformId = "";
    /** The login platforms the host offers (bits as in {@link LoginPlatformMask}); 0 when it sets none. */
    private volatile int supportLoginPlatforms;

    private CloudEnvManager() {
        CgSdk.getInstance().register(this);
    }

    public static CloudEnvManager getInstance() {
        return instance;
    }

    /** Called as the shell starts: starts the host's SDK and asks it whether the game runs in a cloud. */
    public void init() {
        CgSdk.getInstance().init();
        // Only this call sets the flag, so the host's answer is read once per init.
        cloudEnv = CgSdk.getInstance().isCloudGameEnv();
        Logger.d(TAG, "cloud env " + cloudEnv);
    }

    public boolean isCloudEnv() {
        return cloudEnv;
    }

    public String getClientOfferId() {
        return clientOfferId;
    }

    public String getClientOpenId() {
        return clientOpenId;
    }

    public int getSupportLoginPlatforms() {
        return supportLoginPlatforms;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getCloudPlatformId() {
        return cloudPlatformId;
    }

    @Override
    public void onCloudInfo(CloudInfo info) {
        // Each notification replaces every id; a key that is absent reads as "".
        clientOfferId = info.data.optString("client_offerid");
        clientOpenId = info.data.optString("client_openid");
        linkId = info.data.optString("linkid");
        cloudPlatformId = info.data.optString("platformid");
        supportLoginPlatforms = info.data.optInt("support_login_platforms");
    }

    /** The player's device answered a game event; the token list for one-click login is broadcast. */
    @Override
    public void onClientEvent(String event) {
        try {
            JSONObject result = new JSONObject(event);
            // Any other event is ignored, and an event without the "event" key reads as "" and is
            // ignored too.
            if (!"CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT".equals(result.optString("event"))) {
                return;
            }
            // The extras copy the host's fields; a field that is absent becomes false or "".
            Intent intent = new Intent("com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
            intent.putExtra("supportPhoneOauthLogin", result.optBoolean("supportPhoneOauthLogin"));
            intent.putExtra("msgId", result.optString("msgId"));
            intent.putExtra("tokenList", result.optString("tokenList"));
            // Receivers get this later, on the main thread.
            BroadcastManager.getInstance(AppContextHolder.getInstance().getApplicationContext()).sendBroadcast(intent);
        } catch (JSONException e) {
            Logger.d(TAG, "client event is no JSON: " + event);
        }
    }

    @Override
    public void onEvent(String data) {
        Logger.d(TAG, "cloud event " + data);
    }

    @Override
    public void onDeviceInfo(DeviceInfo info) {
    }

    @Override
    public void onLoginRet(String data) {
    }

    @Override
    public void onMidasPayRet(String data) {
    }
}
