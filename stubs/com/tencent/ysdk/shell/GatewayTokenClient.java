package com.tencent.ysdk.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the mobile operator's one-click login client, which gets a token for the SIM's
 * number from the operator gateway over mobile data. No SIM is here: it fails (-1, "no sim")
 * unless a run sets {@link #simNumber}; then it asks the first gateway URL for that number's token
 * (on its own thread, as the client does) and hands the answer on.
 */
public class GatewayTokenClient {

    public static volatile String simNumber;

    public interface TokenCallback {
        void onSuccess(String token);

        void onFailure(int errorCode, String errMsg);
    }

    public void requestToken(final List<String> urls, final TokenCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (simNumber == null || urls == null || urls.isEmpty()) {
                    callback.onFailure(-1, "no sim");
                    return;
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urls.get(0) + "&phone=" + simNumber).openConnection();
                    if (connection.getResponseCode() != 200) {
                        callback.onFailure(connection.getResponseCode(), "gateway refused");
                        return;
                    }
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        callback.onSuccess(in.readLine());
                    }
                } catch (Exception e) {
                    callback.onFailure(-2, e.getMessage());
                }
            }
        }).start();
    }
}
