/*
 * Carries out one HTTP exchange: execute sets up the connection from getConnection, writes the
 * body for POST, reads the whole answer as UTF-8 text and records status and message for the
 * getters. These fields are instance state, so one instance serves one request.
 */
package com.tencent.ysdk.shell;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Runs a request over the connection a subclass opens: GET, or POST with the request's body.
 * A call that fails before an answer (no connection, or an error on the way) leaves the status at
 * -1 and the error in the message.
 */
public abstract class HttpConnection implements HttpConnector {

    public int responseCode = -1;
    public String responseMessage = "";

    public abstract HttpURLConnection getConnection();

    @Override
    public String execute(BaseRequest request) {
        HttpURLConnection conn = getConnection();
        if (conn == null) {
            responseMessage = "no connection";
            return "";
        }
        try {
            // Both timeouts are 15 s; a timeout surfaces as an exception and ends in the catch
            // below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (request.isGetMethod) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // For POST the stream is opened and closed even when there is no body, so the
                // request still goes out with an empty body.
                try (OutputStream out = conn.getOutputStream()) {
                    if (request.requestBody != null) {
                        out.write(request.requestBody);
                    }
                }
            }
            responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
            // At 400 and above the body comes from the error stream, so a 404 still returns the
            // text of its error page.
            InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            try (InputStream input = in) {
                while ((len = input.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            // The status keeps whatever was read before the failure, and String.valueOf turns a
            // null message into "null".
            responseMessage = String.valueOf(e.getMessage());
            return "";
        } finally {
            // The connection is released on success and failure alike.
            conn.disconnect();
        }
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }
}
