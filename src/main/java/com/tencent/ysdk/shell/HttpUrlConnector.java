/*
 * Opens the connection once, at construction, for the given URL; HttpConnection does the rest.
 */
package com.tencent.ysdk.shell;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain http connection; a bad URL leaves it null and the call fails.
 */
public class HttpUrlConnector extends HttpConnection {

    public HttpURLConnection connection = null;

    public HttpUrlConnector(String httpUrl) {
        try {
            // openConnection does not yet contact the server; a malformed URL ends in the catch
            // with the field still null.
            connection = (HttpURLConnection) new URL(httpUrl).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpURLConnection getConnection() {
        return connection;
    }
}
