/*
 * Forms the request's address and signed query, and splits each answer between the raw callback
 * and the subclass. A subclass passes its path, overrides buildUrl to add a query (usually ending
 * with buildCommonParams), sets isGetMethod or requestBody, and implements onSuccess and
 * onFailure. The address and the certificate host both come from the same setting, so changing
 * YSDK_SERVER_URL moves both together.
 */
package com.tencent.ysdk.shell;

import android.net.Uri;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.AppContextHolder;

import org.json.JSONException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * One call to the SDK backend. The address is the setting YSDK_SERVER_URL followed by the
 * request's path; {@link RequestDispatcher} sends it and hands the answer to
 * {@link #responseHandler}, which turns the body into a {@link JsonWrapper} for
 * {@link #onSuccess} or passes the error on to {@link #onFailure}.
 */
public abstract class BaseRequest {

    /**
     * Used only when the YSDK_SERVER_URL setting is absent.
     */
    public static final String DEFAULT_SERVER_URL = "https://ysdk.example";

    public final String path;
    public boolean isGetMethod = false;
    public byte[] requestBody;
    /** Gets the raw status and body as well, when set. */
    public RequestCallback callback;
    public long startTime;
    /**
     * Fixed per request object, so every URL it builds carries the same traceid value.
     */
    public final String traceId = UUID.randomUUID().toString();
    public final ResponseHandler responseHandler = new ResponseHandler();

    public BaseRequest(String path) {
        this.path = path;
    }

    public abstract void onSuccess(int statusCode, JsonWrapper json);

    public abstract void onFailure(int statusCode, String error);

    /**
     * The default has no query string; subclasses that send parameters override it and append to
     * getBaseUrl.
     */
    public String buildUrl() {
        return getBaseUrl();
    }

    public String getUrl() {
        return buildUrl();
    }

    public String getBaseUrl() {
        return ConfigManager.getString("YSDK_SERVER_URL", DEFAULT_SERVER_URL) + path;
    }

    /** The host name the server's certificate must carry. */
    public String getHost() {
        return Uri.parse(getBaseUrl()).getHost();
    }

    public String getHttpsConfig() {
        return getHost();
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * "&timestamp=..&appid=..&openid=..&platform=..&version=..&traceid=..&sig=..", where sig is the
     * MD5 of appid, openid and timestamp.
     */
    public String buildCommonParams(ePlatform platform, String openId) throws Exception {
        AppContextHolder holder = AppContextHolder.getInstance();
        String appId = holder.getAppId();
        // In whole seconds, and the same string goes into both the signature and the query, so
        // they always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature covers appid + openid + timestamp concatenated; an empty openId, as in the
        // captcha check, is simply left out of the concatenation.
        byte[] digest = MessageDigest.getInstance("MD5").digest(StringUtils.getBytes(appId + openId + timestamp));
        // The result begins with "&", so it has to come after a query that has already been
        // started with "?".
        return "&timestamp=" + timestamp
                + "&appid=" + UrlEncoder.encode(appId)
                + "&openid=" + UrlEncoder.encode(openId)
                + "&platform=" + platform.val()
                + "&version=" + UrlEncoder.encode(holder.getSdkVersion())
                + "&traceid=" + traceId
                + "&sig=" + String.format("%032x", new BigInteger(1, digest));
    }

    public class ResponseHandler {
        public void onSuccess(int statusCode, String body) {
            // The raw callback runs first and sees the body even when the body turns out not to be
            // JSON.
            if (callback != null) {
                callback.onResponse(statusCode, body);
            }
            JsonWrapper json;
            try {
                json = new JsonWrapper(body);
            } catch (JSONException e) {
                // A body that is not JSON counts as a failure carrying the body as its error text.
                // The raw callback has already had onResponse, so it sees a response while the
                // request sees a failure.
                BaseRequest.this.onFailure(statusCode, body);
                return;
            }
            BaseRequest.this.onSuccess(statusCode, json);
        }

        public void onFailure(int statusCode, String error) {
            if (callback != null) {
                callback.onFail(statusCode, error);
            }
            // The raw callback is notified before the request's own failure handling.
            BaseRequest.this.onFailure(statusCode, error);
        }
    }
}
