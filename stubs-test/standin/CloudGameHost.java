package standin;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.shell.GatewayTokenClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud-game host's native library behind {@link CgSdk} (libcgsdk-loader): a
 * Robolectric shadow of CgSdk's native methods, registered for every run and test in
 * robolectric.properties. Outside a cloud unless a run sets {@link #cloudInfo}; then it sends that
 * cloud info when CgSdk starts, and answers the one-click login's game event with the token the
 * operator client stand-in ({@link GatewayTokenClient}) gets on the player's phone, each through
 * CgSdk's JavaNotifier as the host does. Other native calls do nothing.
 */
@Implements(CgSdk.class)
public class CloudGameHost {

    public static volatile JSONObject cloudInfo;
    private static volatile CgSdk.JavaNotifier notifier;

    @Implementation
    protected static void nativeInit(CgSdk.JavaNotifier javaNotifier) throws JSONException {
        notifier = javaNotifier;
        if (cloudInfo != null) {
            notify("CGSDK_NOTIFY_CLOUD_INFO", cloudInfo);
        }
    }

    @Implementation
    protected static boolean nativeIsCloudGameEnv() {
        return cloudInfo != null;
    }

    @Implementation
    protected static void nativeSendGameEvent(String data) throws JSONException {
        final JSONObject event = new JSONObject(data);
        if (cloudInfo == null || !"CG_PHONE_OAUTH_GET_GW_TOKEN_LIST".equals(event.optString("event"))) {
            return;
        }
        JSONArray urlList = event.getJSONArray("urlList");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < urlList.length(); i++) {
            urls.add(urlList.getString(i));
        }
        new GatewayTokenClient().requestToken(urls, new GatewayTokenClient.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                answer(event, true, token);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                answer(event, false, "");
            }
        });
    }

    private static void answer(JSONObject event, boolean supported, String tokenList) {
        try {
            JSONObject result = new JSONObject().put("event", "CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT")
                    .put("msgId", event.optString("msgId")).put("supportPhoneOauthLogin", supported)
                    .put("tokenList", tokenList);
            notify("CGSDK_NOTIFY_CLIENT_EVENT", new JSONObject().put("event", result.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void notify(String cmd, JSONObject data) throws JSONException {
        notifier.onNotify(new JSONObject().put("cmd", cmd).put("data", data).toString());
    }
}
