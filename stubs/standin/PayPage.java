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
 * Stand-in for the pay page inside the pay dialog's WebView (no browser runs pages here).
 * {@link #open} loads the page from the stand-in server and sends each call its answer lists as
 * the local broadcast the page's bridge sends; a page that fails to load sends none. {@link #paid}
 * sends the page's success broadcast: only a test's own call does that.
 */
public class PayPage {
    public static final String ACTION = "com.tencent.ysdk.YSDK_H5_PAY_ACTION_RECEIVER";

    public static void open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] call = line.split(" ", 2);
                send(call[0], call[1]);
            }
        }
    }

    public static void paid() {
        send("com.tencent.ysdk.YSDK_H5_PAY_SUCC_TYPE", "ret=0");
    }

    private static void send(String type, String data) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("YSDK_H5_PAY_JSB_TYPE", type);
        intent.putExtra("YSDK_H5_PAY_JSB_DATA", data);
        BroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }
}
