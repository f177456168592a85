package standin;

import android.content.Intent;

import com.tencent.ysdk.shell.BroadcastManager;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the captcha page inside the captcha dialog's WebView (no browser runs pages here).
 * It sends the local broadcasts the page's bridge sends: {@link #shown} the page's size once laid
 * out, {@link #solve} the result of a solved puzzle with the ticket the stand-in server issues,
 * {@link #failed} a failed one, {@link #status} any other status (1001 load failure, 1002 closed).
 */
public class CaptchaPage {
    public static final String ACTION = "com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_ACTION_RECEIVER";
    public static final String STATUS = "com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_STATUS_TYPE";
    public static final String RESULT = "com.tencent.ysdk.YSDK_CAPTCHA_VERIFY_RESULT_TYPE";

    public static void shown(int width, int height) {
        send(STATUS, "ret=0&width=" + width + "&height=" + height);
    }

    public static void status(String ret) {
        send(STATUS, "ret=" + ret);
    }

    /** Asks the server (base URL ending in "/") for a ticket and sends it as the page's result. */
    public static void solve(String baseUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "ysdk/phone/captcha_ticket").openConnection();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            send(RESULT, "ret=0&" + in.readLine());
        }
    }

    public static void failed(String errorCode) {
        send(RESULT, "ret=1&errorCode=" + errorCode + "&errorMessage=fail");
    }

    private static void send(String type, String data) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("YSDK_CAPTCHA_JSB_TYPE", type);
        intent.putExtra("YSDK_CAPTCHA_JSB_DATA", data);
        BroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }
}
