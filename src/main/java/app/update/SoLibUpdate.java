/*
 * Downloads patched native libraries for UpdateConfig.cpuArch into the patch lib directory and
 * loads them. start stores the url and puts the target version in the static
 * UpdateConfig.targetLibVersion. startLoad compares the target with the saved libState.version and
 * then either reports status 24 or downloads through ResourceDownloader. When the download
 * succeeds, onLoadFinished saves the version. loadSoLibrary is separate: when the installed app's
 * version name compares lower than the saved lib version, it hands the patch directory to
 * SoPatcher, at most once per instance.
 */
package app.update;

import android.content.Context;

import app.update.config.PatchPaths;
import app.update.config.UpdateConfig;
import com.game.hotupdate.core.MainController;
import app.update.config.UpdateState;
import com.game.hotupdate.core.patch.SoPatcher;
import com.game.hotupdate.core.update.base.StageFactory;
import app.update.status.UpdateStatus;
import app.ui.UpdateUiController;
import core.sdk.lib.util.Logger2;
import com.game.hotupdate.util.SessionTracker;
import com.tencent.ysdk.shell.BundleExtractor;
import com.tencent.ysdk.shell.PackageUtils;
import app.unzip.DownloadListener;
import app.unzip.LifecycleUtils;
import app.unzip.ResourceDownloader;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

public class SoLibUpdate extends StageFactory {
    public String url;
    public boolean showProgress = false;
    public boolean loadedSo = false;

    public final void onLoadFinished() {
        // The saved version is raised to the target unless it already compares higher (1), so it
        // is never lowered here. Status 24 is reported only when progress is shown.
        if (BundleExtractor.compareVersions(UpdateState.state.libState.version, UpdateConfig.targetLibVersion) != 1) {
            UpdateState.state.libState.version = UpdateConfig.targetLibVersion;
        }
        UpdateState.state.save();
        if (this.showProgress) {
            MainController.getInstance().setStatus(24);
        }
    }

    public void startLoad() {
        // Only a -1 result (saved version lower than the target) starts a download. Any other
        // result reports status 24.
        if (BundleExtractor.compareVersions(UpdateState.state.libState.version, UpdateConfig.targetLibVersion) != -1) {
            MainController.getInstance().setStatus(24);
            return;
        }
        UpdateConfig.currentStatus = UpdateStatus.so_Loading;
        this.downloadSo(null);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns 200 on repeat calls, when no load is needed and when the load succeeds. Returns 5008
     * when SoPatcher throws. loadedSo is set before the attempt, so a failed load is not tried
     * again on this instance.
     */
    public int loadSoLibrary() {
        if (this.loadedSo) {
            return 200;
        }
        this.loadedSo = true;
        int errorCode = 200;
        // The load happens only when the installed package version name compares lower (-1) than
        // libState.version.
        if (BundleExtractor.compareVersions(PackageUtils.getVersionName(this.context), UpdateState.state.libState.version) == -1) {
            Logger2.info("\u52a0\u8f7dSoPatcher,\u8def\u5f84\uff1a" + PatchPaths.getPatchLibDir(this.context, UpdateConfig.cpuArch));
            try {
                SoPatcher.load(this.context, PatchPaths.getPatchLibDir(this.context, UpdateConfig.cpuArch));
            }
            catch (Throwable e) {
                errorCode = 5008;
                Logger2.error("\u52a0\u8f7dSo\u5f02\u5e38", e);
            }
        }
        return errorCode;
    }

    public void downloadSo(List<String> list) {
        if (this.showProgress) {
            UpdateUiController.getInstance().showUpdatingScreen();
        }
        File localPath = new File(PatchPaths.getPatchLibDir(this.context, UpdateConfig.cpuArch));
        // The opening 0 of 1 under slot 10 is sent whether or not showProgress is set. Later
        // updates depend on showProgress.
        SessionTracker.trackProgress(this.context, 10, 0L, 1L, "soft_update_libso");
        Thread downloadThread = new ResourceDownloader(this.url, localPath, new DownloadListener() {

            @Override
            public void onSuccess() {
                if (showProgress) {
                    SessionTracker.trackProgress(context, 10, 1L, 1L, "soft_update_libso");
                }
                onLoadFinished();
            }

            @Override
            public void onProgress(int current, int total) {
                if (showProgress) {
                    SessionTracker.trackProgress(context, 10, current, total, "soft_update_libso");
                }
            }

            @Override
            public void onException(Exception e) {
                UpdateConfig.currentStatus = UpdateStatus.so_Load_Failed;
                Logger2.warn(url + "  startDownServerUpdate   " + e.getMessage());
                // Socket, unknown-host and protocol exceptions are tracked as 5005, all others as
                // 5002.
                if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException) {
                    SessionTracker.trackError(5005, null);
                } else {
                    SessionTracker.trackError(5002, null);
                }
            }

            @Override
            public void onError(int errorCode) {
                UpdateConfig.currentStatus = UpdateStatus.so_Load_Failed;
                // Downloader error codes are offset by 5001000, so an errorCode of 3 becomes
                // 5001003.
                SessionTracker.trackError(5001000 + errorCode, null);
            }
        });
        LifecycleUtils.register(downloadThread);
        downloadThread.start();
    }

    public void start(String url, String version, boolean showProgress) {
        this.url = url;
        // The target version goes into the static UpdateConfig.targetLibVersion. startLoad and
        // onLoadFinished read it, so it must be set before startLoad runs.
        UpdateConfig.targetLibVersion = version;
        this.showProgress = showProgress;
        this.startLoad();
    }
}
