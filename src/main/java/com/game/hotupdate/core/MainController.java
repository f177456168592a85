/*
 * Sequences the whole update as a state machine on the main thread. Each stage, on its own thread,
 * calls setStatus with a number. The handler delivers that number to onStatus on the main looper,
 * and onStatus starts the next stage. Stages are created once in start and later looked up by
 * class through StageFactory.get. resourceState carries the local and server version info that the
 * stages and measureUpdate read.
 */
package com.game.hotupdate.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.dorvebex.DorveBex;
import app.ui.UpdateUiController;
import app.update.DexUpdate;
import app.update.GameResUnzip;
import app.update.NecessaryResUpdate;
import app.update.SoLibUpdate;
import app.update.SoftUpdate;
import app.update.config.UpdateConfig;
import app.update.config.UpdateState;
import app.update.model.UpdateInfo;
import app.update.sdk.session.UpdateManager;
import app.update.status.UpdateStatus;
import com.game.hotupdate.core.update.base.StageFactory;
import com.game.hotupdate.data.state.ResourceState;
import com.game.hotupdate.util.SessionTracker;
import com.tencent.tmgp.shenghewzcq.MainActivity;
import com.tencent.ysdk.shell.BundleExtractor;
import core.sdk.lib.util.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the hot update on the launcher screen. Each stage reports its end as a status on the main
 * looper, which starts the next: 12 logo intro over -> version config -> 10 -> unpack the
 * installed APK -> 22 -> update-size confirm -> 27 -> native libraries -> 24 -> base assets -> 20
 * -> dex -> 26 -> necessary resources -> 14 (15 failed) -> bundled resources -> 30 -> the game
 * (after the restart panel when the server asks for a restart; 18 is its "later").
 */
public class MainController {
    /**
     * The singleton is created lazily on first use; start must run before any status arrives,
     * since onStatus reads activity and resourceState.
     */
    public static MainController instance;
    public ResourceState resourceState;
    public Activity activity;
    /**
     * Bound to the main looper, so onStatus and everything it starts on the UI always run on the
     * main thread, whichever thread sent the status.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onStatus(msg.what);
        }
    };

    public static MainController getInstance() {
        if (instance == null) {
            instance = new MainController();
        }
        return instance;
    }

    /**
     * Called once from the launcher's onCreate. It loads saved state, creates the stages and binds
     * the screen, then starts the logo intro, whose end sends status 12.
     */
    public void start(Activity activity) {
        this.activity = activity;
        // UpdateState must be loaded here because measureUpdate later reads the lib, apk and dex
        // versions from UpdateState.state.
        UpdateState.load(activity);
        UpdateManager.instance = new UpdateManager(activity);
        resourceState = new ResourceState(activity);
        // the spinner of the first screen shows once the bundled resources are unpacked
        UpdateConfig.resourcesReady = resourceState.updateInfo.unzipCount >= UpdateConfig.bundledResources.length;
        // Each create replaces any earlier stage of that class, so the stages of an earlier start
        // are dropped.
        StageFactory.create(SoftUpdate.class).setContext(activity);
        StageFactory.create(SoLibUpdate.class).setContext(activity);
        StageFactory.create(DexUpdate.class).setContext(activity);
        StageFactory.create(NecessaryResUpdate.class).setContext(activity);
        StageFactory.create(GameResUnzip.class).setContext(activity);
        UpdateUiController.getInstance().bindViews(activity, handler);
        UpdateUiController.getInstance().playLogoIntro();
    }

    /**
     * This is safe to call from any thread; the status is queued and handled later on the main
     * looper, not immediately.
     */
    public void setStatus(int status) {
        sendMessage(status);
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Statuses missing from the switch are ignored. A stage that fails sets its own status and
     * sends nothing, so the chain stops there until a retry sends the status again.
     */
    public void onStatus(int status) {
        UpdateInfo info = resourceState.serverInfo;
        switch (status) {
            case 12:
                UpdateUiController.getInstance().showFirstScreen();
                resourceState.downloadVersionConfig();
                break;
            case 10:
                // The flag records that the unpack was started from the source APK, so a retry can
                // start it the same way.
                resourceState.versionConfig.sourceApk = true;
                StageFactory.get(SoftUpdate.class).unzipSourceApk(true);
                break;
            case 22:
                measureUpdate();
                break;
            case 27:
                UpdateUiController.getInstance().updateInfoLayout.setVisibility(View.INVISIBLE);
                UpdateUiController.getInstance().showUpdatingScreen();
                // Every stage receives its URL and version from the server info fetched at status
                // 12; the trailing true is passed to each stage the same way.
                StageFactory.get(SoLibUpdate.class).start(info.libSoUrl, info.libVersion, true);
                break;
            case 24:
                int code = StageFactory.get(SoLibUpdate.class).loadSoLibrary();
                // Any code other than 200 stops the chain here: the status is set, and the code is
                // shown as the error with no detail.
                if (code != 200) {
                    UpdateConfig.currentStatus = UpdateStatus.so_Load_Failed;
                    SessionTracker.trackError(code, null);
                    return;
                }
                StageFactory.get(SoftUpdate.class).start(info.patchAssestUrl, info.patchAssestVersion, true);
                break;
            case 20:
                // patchIfNeeded runs on the main thread before the dex stage is started.
                StageFactory.get(SoftUpdate.class).patchIfNeeded();
                StageFactory.get(DexUpdate.class).start(info.dexUrl, info.dexVersion, true);
                break;
            case 26:
                StageFactory.get(NecessaryResUpdate.class).start(true);
                break;
            case 15:
                UpdateConfig.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
                break;
            case 14:
                StageFactory.get(GameResUnzip.class).startUnzip(true);
                break;
            case 30:
                // A restart is offered only when the server asks for one and measureUpdate found a
                // newer library, asset or dex; the panel's "later" sends 18.
                if (UpdateConfig.restartAfterUpdate != 0 && UpdateConfig.patchApplied) {
                    UpdateConfig.restartPending = true;
                    UpdateUiController.getInstance().showRestartPanel(UpdateConfig.forceUpdate);
                    return;
                }
                DorveBex.launchActivity(activity, MainActivity.class);
                break;
            case 18:
                // Starts the game without the restart check.
                DorveBex.launchActivity(activity, MainActivity.class);
                break;
        }
    }

    /**
     * Sums the sizes of the files the server offers newer than this device has; from
     * UpdateConfig.updateWindowSize MB on the update-size confirm asks first (its button sends
     * 27), else the downloads start at once.
     */
    public void measureUpdate() {
        final UpdateInfo info = resourceState.serverInfo;
        final List<String> urls = new ArrayList<String>();
        // compareVersions returning -1 is treated as the local version being older than the
        // server's.
        if (BundleExtractor.compareVersions(UpdateState.state.libState.version, info.libVersion) == -1) {
            urls.add(info.libSoUrl);
        }
        if (BundleExtractor.compareVersions(UpdateState.state.apkState.version, info.patchAssestVersion) == -1) {
            urls.add(info.patchAssestUrl);
        }
        if (BundleExtractor.compareVersions(UpdateState.state.dexState.version, info.dexVersion) == -1) {
            urls.add(info.dexUrl);
        }
        // This is set before the resource check, so newer necessary resources alone don't count as
        // a patch and don't lead to the restart panel.
        UpdateConfig.patchApplied = !urls.isEmpty();
        if (resourceState.compareResVersion() == -1) {
            urls.add(info.unityNecessaryResPath);
        }
        // The HEAD requests are network calls, so they run on a worker thread and the result is
        // handed back through the handler.
        new Thread() {
            @Override
            public void run() {
                long size = 0;
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("HEAD");
                        // A length of -1 from an unknown size counts as 0, and a failed request
                        // adds nothing, so the total can be an underestimate.
                        size += Math.max(0, connection.getContentLengthLong());
                        connection.disconnect();
                    } catch (IOException e) {
                        Logger2.warn(url + "   " + e.getMessage());
                    }
                }
                // 52428800 bytes gives 50.0 MB; with updateWindowSize at 20 and the server tip on,
                // the confirm is shown.
                final float sizeMB = size / 1048576f;
                handler.post(new Runnable() {
                    public void run() {
                        // An empty list skips the confirm even when the tip is on, and sends 27 at
                        // once.
                        if (!urls.isEmpty() && info.openAndroidUpdateTip && sizeMB >= UpdateConfig.updateWindowSize) {
                            UpdateUiController.getInstance().showUpdateInfo(sizeMB);
                        } else {
                            sendMessage(27);
                        }
                    }
                });
            }
        }.start();
    }
}
