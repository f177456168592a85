/*
 * Holds the device's and the server's update info and persists the device side. The constructor
 * loads updateInfo from shared preferences, and save writes back four of its fields.
 * downloadVersionConfig fetches the server JSON on a worker thread into serverInfo, merges the
 * local info into it, and sends status 10 on success. Every failure sets an UpdateStatus and posts
 * an error code or the exit dialog to the main thread.
 */
package com.game.hotupdate.data.state;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.UpdateUiController;
import app.update.config.UpdateConfig;
import app.update.model.UpdateInfo;
import app.update.status.UpdateStatus;
import com.game.hotupdate.core.MainController;
import com.game.hotupdate.util.SessionTracker;
import com.tencent.ysdk.shell.BundleExtractor;
import core.sdk.lib.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * The resources' state: updateInfo is what this device has (kept in shared preferences, in the
 * keys of the version JSON), serverInfo what the update server offers (UpdateConfig.defaultUrl).
 */
public class ResourceState {
    public UpdateInfo updateInfo;
    /**
     * The empty UpdateInfo stands until the version JSON has been parsed, and a failed parse
     * leaves the previous serverInfo in place.
     */
    public UpdateInfo serverInfo = new UpdateInfo();
    public VersionConfig versionConfig = new VersionConfig();
    public SharedPreferences preferences;

    /** How each stage was started, so a retry starts it the same way. */
    public static class VersionConfig {
        public boolean sourceApk;
    }

    public ResourceState(Context context) {
        preferences = context.getSharedPreferences("resource_state", Context.MODE_PRIVATE);
        try {
            // Nothing saved yet gives "{}", which is parsed into an UpdateInfo built from an empty
            // object.
            updateInfo = new UpdateInfo(new JSONObject(preferences.getString("updateInfo", "{}")));
        } catch (JSONException e) {
            Logger2.logError("saved updateInfo unreadable", e);
            updateInfo = new UpdateInfo();
        }
    }

    /**
     * Only these four fields are persisted; any other field of updateInfo is rebuilt from its
     * default at the next start.
     */
    public void save() {
        try {
            JSONObject saved = new JSONObject().put("patchAssest_version", updateInfo.patchAssestVersion)
                    .put("specialResVersion", updateInfo.specialResVersion)
                    .put("isOriginalAPKUnziped", updateInfo.originalApkUnzipped)
                    .put("unzipcount", updateInfo.unzipCount);
            // apply writes asynchronously, so the call returns before the value reaches storage.
            preferences.edit().putString("updateInfo", saved.toString()).apply();
        } catch (JSONException e) {
            Logger2.logError("updateInfo not saved", e);
        }
    }

    /** -1 when the server offers newer necessary resources than this device has. */
    public int compareResVersion() {
        return BundleExtractor.compareVersions(updateInfo.specialResVersion, serverInfo.specialResVersion);
    }

    /**
     * This is true until the saved info records the original APK as unzipped.
     */
    public boolean canUnzip() {
        return !updateInfo.originalApkUnzipped;
    }

    /**
     * Fetches and parses the version JSON in a worker thread; then status 10. A failed download
     * shows its error (retried by retryFailedStage), an unreadable JSON the exit dialog.
     */
    public void downloadVersionConfig() {
        // This status is set on the calling thread before the worker starts.
        UpdateConfig.currentStatus = UpdateStatus.Version_Loading;
        new Thread() {
            @Override
            public void run() {
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(UpdateConfig.defaultUrl).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        UpdateConfig.currentStatus = UpdateStatus.Versoin_Download_Failed;
                        // The status is added to 1001000, so a 404 gives code 1001404.
                        SessionTracker.trackError(1001000 + connection.getResponseCode(), null);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    text = out.toString("UTF-8");
                } catch (IOException e) {
                    UpdateConfig.currentStatus = UpdateStatus.Versoin_Download_Failed;
                    Logger2.warn(UpdateConfig.defaultUrl + "   " + e.getMessage());
                    // Network-level failures, a socket error or an unknown host, give 1003; every
                    // other IOException gives 1002.
                    SessionTracker.trackError(e instanceof SocketException || e instanceof UnknownHostException ? 1003 : 1002, null);
                    return;
                }
                try {
                    serverInfo = new UpdateInfo(new JSONObject(text));
                    // The local info is merged into the fresh server info before any stage reads
                    // it.
                    serverInfo.merge(updateInfo);
                } catch (JSONException e) {
                    UpdateConfig.currentStatus = UpdateStatus.Versoin_Parse_Failed;
                    Logger2.error("version JSON unreadable: " + e.getMessage());
                    // The dialog is posted because this code runs on the worker thread and the
                    // dialog needs the main thread.
                    MainController.getInstance().handler.post(new Runnable() {
                        public void run() {
                            UpdateUiController.getInstance().showExitDialog();
                        }
                    });
                    return;
                }
                UpdateConfig.currentStatus = UpdateStatus.Version_Load_Success;
                // This is sent only after serverInfo has been replaced, so the stages started from
                // status 10 see the new values.
                MainController.getInstance().setStatus(10);
            }
        }.start();
    }
}
