/*
 * Downloads a dex patch into the dex patch directory, but only when the device SDK level is at or
 * below UpdateConfig.dexLimitLevel and the saved dex version is older than the one requested.
 * start stores url, version and showProgress in fields and calls prepareDex. prepareDex checks the
 * version, clears the original resource assets directory and calls loadDex. loadDex repeats the
 * guards and runs a ResourceDownloader thread. Its success callback saves the new version in the
 * shared UpdateState before reporting status 26. setContext must run first, because loadDex treats
 * a null context as nothing to do.
 */
package app.update;

import android.content.Context;
import android.os.Build;

import app.update.config.PatchPaths;
import app.update.config.UpdateConfig;
import com.game.hotupdate.core.MainController;
import app.update.config.UpdateState;
import com.game.hotupdate.core.update.base.StageFactory;
import app.update.status.UpdateStatus;
import core.sdk.lib.util.Logger2;
import com.game.hotupdate.util.SessionTracker;
import com.tencent.ysdk.shell.BundleExtractor;
import core.sdk.lib.util.file.FileUtil;
import app.unzip.DownloadListener;
import app.unzip.LifecycleUtils;
import app.unzip.ResourceDownloader;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DexUpdate extends StageFactory {
    public boolean showProgress = false;
    public String url;
    public String version;

    /**
     * Reads the url, version and showProgress fields that start sets. If it is called directly
     * before start, loadDex receives nulls and ends with status 26.
     */
    public void prepareDex() {
        if (Build.VERSION.SDK_INT > UpdateConfig.dexLimitLevel) {
            return;
        }
        // Only a -1 result from compareVersions(saved dex version, requested version) goes on to
        // the download. Any other result reports status 26 and stops.
        if (BundleExtractor.compareVersions(UpdateState.state.dexState.version, this.version) != -1) {
            MainController.getInstance().setStatus(26);
            return;
        }
        // The original resource assets directory is deleted recursively before the download is
        // queued.
        FileUtil.delete(new File(PatchPaths.getOriginalResourceAssetsDir(this.context)), true);
        this.loadDex(this.url, this.version, this.showProgress);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The guards are repeated so the method can also be called on its own. A missing context,
     * version or url ends the stage with status 26 without starting a thread.
     */
    public void loadDex(final String url, final String version, final boolean showProgress) {
        if (Build.VERSION.SDK_INT > UpdateConfig.dexLimitLevel) {
            return;
        }
        if (this.context == null || version == null || version.isEmpty() || url == null || url.isEmpty()) {
            MainController.getInstance().setStatus(26);
            return;
        }
        if (BundleExtractor.compareVersions(UpdateState.state.dexState.version, version) != -1) {
            MainController.getInstance().setStatus(26);
            return;
        }
        String dexSavePath = PatchPaths.getDexPatchDir(this.context);
        if (showProgress) {
            // Progress is reported as 0 of 1 under slot 30, then 1 of 1 on success. The per-chunk
            // onProgress callback reports nothing.
            SessionTracker.trackProgress(this.context, 30, 0L, 1L, "soft_update_dex");
        }
        Thread resourceDownloader = new ResourceDownloader(url, dexSavePath, new DownloadListener() {

            @Override
            public void onSuccess() {
                if (showProgress) {
                    SessionTracker.trackProgress(context, 30, 1L, 1L, "soft_update_dex");
                }
                // The version is written to the shared UpdateState and saved before status 26. A
                // later compareVersions check then returns something other than -1 and skips the
                // download.
                UpdateState.state.dexState.version = version;
                UpdateState.state.save();
                MainController.getInstance().setStatus(26);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onError(int errorCode) {
                UpdateConfig.currentStatus = UpdateStatus.dex_Load_Failed;
                // Downloader error codes are offset by 4001000, so an errorCode of 404 is tracked
                // as 4001404.
                SessionTracker.trackError(4001000 + errorCode, null);
            }

            @Override
            public void onException(Exception ex) {
                UpdateConfig.currentStatus = UpdateStatus.dex_Load_Failed;
                Logger2.warn("dex_Load_Failed   " + ex.getMessage());
                // Socket, unknown-host and protocol exceptions are tracked as 4004. Every other
                // exception is tracked as 4002.
                if (ex instanceof SocketException || ex instanceof UnknownHostException || ex instanceof ProtocolException) {
                    SessionTracker.trackError(4004, null);
                } else {
                    SessionTracker.trackError(4002, null);
                }
            }
        });
        LifecycleUtils.register(resourceDownloader);
        resourceDownloader.start();
    }

    /**
     * Entry point. On SDK levels above dexLimitLevel it returns before storing anything.
     */
    public void start(String url, String version, boolean showProgress) {
        if (Build.VERSION.SDK_INT > UpdateConfig.dexLimitLevel) {
            return;
        }
        this.url = url;
        this.version = version;
        this.showProgress = showProgress;
        this.prepareDex();
    }
}
