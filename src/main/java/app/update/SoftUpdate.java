/*
 * Updates the game's base package and its Android assets. start stores the url and puts the target
 * version in UpdateConfig.targetApkVersion. checkAndStart reports status 20 and stops unless the
 * saved apk version compares lower. When serverInfo.apkAssest is set, one file is downloaded to
 * the base download path. Otherwise the assets are downloaded into the original resource
 * directory, and ZipDownloader then runs over that directory and the base download path. Both
 * paths end in applyUpdate, which moves the download to the cache path and records the versions.
 * patchIfNeeded later moves the cached file to the base APK path and applies it through
 * ApkPatcher. unzipSourceApk separately extracts the installed source APK.
 */
package app.update;

import android.content.Context;

import app.update.config.PatchPaths;
import app.update.config.UpdateConfig;
import com.game.hotupdate.core.MainController;
import app.update.config.UpdateState;
import com.game.hotupdate.core.patch.ApkPatcher;
import com.game.hotupdate.core.update.base.StageFactory;
import app.update.status.UpdateStatus;
import app.ui.UpdateUiController;
import core.sdk.lib.util.Logger2;
import com.game.hotupdate.util.SessionTracker;
import com.tencent.ysdk.shell.BundleExtractor;
import com.tencent.ysdk.shell.PackageUtils;
import core.sdk.lib.util.file.FileUtil;
import app.unzip.DownloadListener;
import app.unzip.FileDownloadListener;
import app.unzip.FileDownloadThread;
import app.unzip.LifecycleUtils;
import app.unzip.ResourceDownloader;
import app.unzip.UnzipListener;
import app.unzip.UnzipThread;
import app.unzip.ZipDownloadListener;
import app.unzip.ZipDownloader;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SoftUpdate extends StageFactory {
    public String url;
    public ResourceDownloader downloader;
    public boolean showProgress = false;

    /**
     * This is the success step shared by both download paths. The download is moved to the cache
     * path first. Then patchAssestVersion and apkState.version are saved and status 20 is
     * reported. patchApk later reads the file from the cache path.
     */
    public void applyUpdate() {
        // The final 1 of 1 under slot 60 is sent only on the ZipDownloader path, which reports its
        // progress under the same slot.
        if (this.showProgress && !MainController.getInstance().resourceState.serverInfo.apkAssest) {
            SessionTracker.trackProgress(this.context, 60, 1L, 1L, "soft_update_zipapkfinish");
        }
        this.renameDownloadToCache();
        MainController.getInstance().resourceState.updateInfo.patchAssestVersion = UpdateConfig.targetApkVersion;
        MainController.getInstance().resourceState.save();
        // Same rule as the lib stage: the target is saved unless the saved version already
        // compares higher (1).
        if (BundleExtractor.compareVersions(UpdateState.state.apkState.version, UpdateConfig.targetApkVersion) != 1) {
            UpdateState.state.apkState.version = UpdateConfig.targetApkVersion;
        }
        UpdateState.state.save();
        MainController.getInstance().setStatus(20);
    }

    /**
     * Any existing cache file is replaced by the download. When no download file exists, nothing
     * changes.
     */
    public void renameDownloadToCache() {
        String downloadPath = PatchPaths.getBaseDownloadPath(this.context);
        String cachePath = PatchPaths.getBaseCachePath(this.context);
        File downloadFile = new File(downloadPath);
        if (downloadFile.exists()) {
            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            downloadFile.renameTo(cacheFile);
        }
    }

    public void checkAndStart() {
        if (BundleExtractor.compareVersions(UpdateState.state.apkState.version, UpdateConfig.targetApkVersion) != -1) {
            MainController.getInstance().setStatus(20);
            return;
        }
        // apkAssest picks the single-file download. Otherwise the assets download is followed by
        // ZipDownloader.
        if (MainController.getInstance().resourceState.serverInfo.apkAssest) {
            this.downloadResZip();
        } else {
            // useNewerBase clears the original resource assets directory recursively before the
            // assets are downloaded.
            if (MainController.getInstance().resourceState.serverInfo.useNewerBase) {
                FileUtil.delete(new File(PatchPaths.getOriginalResourceAssetsDir(this.context)), true);
            }
            this.downloadAndroidAssets(null);
        }
    }

    public final void downloadResZip() {
        String savePath = PatchPaths.getBaseDownloadPath(this.context);
        // FileDownloadThread writes to the base download path. A failure sets androidAssest_failed
        // and tracks 3005 for socket, unknown-host or protocol exceptions and 3002 for anything
        // else. onRetry does nothing.
        Thread downloadThread = new FileDownloadThread(this.url, savePath, new FileDownloadListener() {

            @Override
            public void onSuccess(File file) {
                applyUpdate();
            }

            @Override
            public void onException(Exception e) {
                UpdateConfig.currentStatus = UpdateStatus.androidAssest_failed;
                SessionTracker.trackError(e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException ? 3005 : 3002, null);
            }

            @Override
            public void onProgress(float current, float total) {
                if (showProgress) {
                    // Float progress values are truncated to int before they are reported under
                    // slot 40.
                    SessionTracker.trackProgress(context, 40, (int)current, (int)total, "soft_update_res");
                }
            }

            @Override
            public void onRetry(int retryCount) {
            }
        });
        LifecycleUtils.register(downloadThread);
        downloadThread.start();
    }

    public void downloadZipApk() {
        // This runs only after downloadAndroidAssets succeeds, so the original resource directory
        // already holds the freshly downloaded assets.
        ZipDownloader downloader = new ZipDownloader(new File(PatchPaths.getOriginalResourceDir(this.context)), PatchPaths.getBaseDownloadPath(this.context), new ZipDownloadListener() {

            @Override
            public void onSuccess() {
                applyUpdate();
            }

            @Override
            public void onProgress(long progress, long currentMax) {
                if (showProgress) {
                    SessionTracker.trackProgress(context, 60, progress, currentMax, "soft_update_zipapk");
                }
            }

            @Override
            public void onError() {
                UpdateConfig.currentStatus = UpdateStatus.androidAssest_failed;
                SessionTracker.trackError(3004, null);
            }
        });
        // showUpdateTip is copied from UpdateConfig before the thread starts.
        downloader.showUpdateTip = UpdateConfig.showUpdateTip;
        LifecycleUtils.register(downloader);
        downloader.start();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public final void patchApk() {
        // Any cached file is moved over the base APK path, replacing an older base APK. The
        // prepare and patch steps then run on whatever file is at that path, so an existing base
        // APK is used again when nothing is cached. Throwables from ApkPatcher are logged and not
        // rethrown.
        String cachePath = PatchPaths.getBaseCachePath(this.context);
        String baseApkPath = PatchPaths.getBaseApkPath(this.context);
        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            File baseApkFile = new File(baseApkPath);
            if (baseApkFile.exists()) {
                baseApkFile.delete();
            }
            cacheFile.renameTo(baseApkFile);
        }
        File baseApkFile = new File(baseApkPath);
        if (baseApkFile.exists()) {
            try {
                ApkPatcher.prepare(this.context);
                ApkPatcher.patch(this.context, baseApkFile.getAbsolutePath());
            }
            catch (Throwable e) {
                Logger2.error(e.getMessage());
            }
        }
    }

    public void patchIfNeeded() {
        // Patches only when the installed package version name compares lower (-1) than the saved
        // apkState.version.
        if (BundleExtractor.compareVersions(PackageUtils.getVersionName(this.context), UpdateState.state.apkState.version) == -1) {
            this.patchApk();
        }
    }

    public void unzipSourceApk(final boolean showUi) {
        // When canUnzip is false the stage reports status 22, the same status a successful
        // extraction reports.
        if (!MainController.getInstance().resourceState.canUnzip()) {
            MainController.getInstance().setStatus(22);
            return;
        }
        Logger2.info("\u89e3\u538b\u539f\u59cbAPK");
        if (showUi) {
            UpdateUiController.getInstance().showUpdatingScreen();
        }
        File apkPath = new File(UpdateState.sourceApkPath);
        if (!apkPath.exists()) {
            SessionTracker.trackError(2002, null);
            Logger2.error("\u539f\u59cbapk\u672a\u627e\u5230");
        }
        // Extracts the file at UpdateState.sourceApkPath into the original resource directory,
        // which downloadAndroidAssets and ZipDownloader also use.
        UnzipThread unzipThread = new UnzipThread(UpdateState.sourceApkPath, PatchPaths.getOriginalResourceDir(this.context), new UnzipListener() {

            @Override
            public void onSuccess() {
                if (showUi) {
                    SessionTracker.trackProgress(context, 50, 1L, 1L, "soft_update_unzipapkfinish");
                }
                Logger2.info("realSourceDirUnzip success");
                // originalApkUnzipped is saved before status 22 is reported.
                MainController.getInstance().resourceState.updateInfo.originalApkUnzipped = true;
                MainController.getInstance().resourceState.save();
                MainController.getInstance().setStatus(22);
            }

            @Override
            public void onProgress(int current, int total) {
                if (showUi) {
                    SessionTracker.trackProgress(context, 50, current, total, "soft_update_unzipapk");
                }
            }

            @Override
            public void onError(Exception e) {
                UpdateConfig.currentStatus = UpdateStatus.sourceAPK_Unzip_Failed;
                SessionTracker.trackError(2001, null);
            }

            // Only the empty-archive case reports status 23.
            @Override
            public void onEmpty() {
                UpdateConfig.currentStatus = UpdateStatus.sourceAPK_Unzip_Failed;
                SessionTracker.trackError(2001, null);
                MainController.getInstance().setStatus(23);
            }
        });
        // These archive names are excluded from extraction. The two IndependentRes2019 names match
        // what NecessaryResUpdate builds for channels WZ and HJ.
        ArrayList<String> excludedNames = new ArrayList<String>();
        excludedNames.add("CommonRes2019.zip");
        excludedNames.add("IndependentRes2019_WZ.zip");
        excludedNames.add("IndependentRes2019_HJ.zip");
        unzipThread.setExcludedNames(excludedNames);
        LifecycleUtils.register(unzipThread);
        unzipThread.start();
    }

    /**
     * Downloads the asset archive from url into the original resource directory. On success it
     * calls downloadZipApk.
     */
    public void downloadAndroidAssets(List<String> names) {
        String unzipDir = PatchPaths.getOriginalResourceDir(this.context);
        if (this.showProgress) {
            UpdateUiController.getInstance().showUpdatingScreen();
        }
        if (this.showProgress) {
            SessionTracker.trackProgress(this.context, 40, 0L, 1L, "soft_update_res");
        }
        if (this.downloader != null) {
            this.downloader = null;
        }
        this.downloader = new ResourceDownloader(this.url, unzipDir, new DownloadListener() {

            @Override
            public void onSuccess() {
                if (showProgress) {
                    SessionTracker.trackProgress(context, 40, 1L, 1L, "soft_update_res");
                }
                downloadZipApk();
            }

            @Override
            public void onProgress(int current, int total) {
                if (showProgress) {
                    SessionTracker.trackProgress(context, 40, current, total, "soft_update_res");
                }
            }

            @Override
            public void onException(Exception e) {
                UpdateConfig.currentStatus = UpdateStatus.androidAssest_failed;
                Logger2.warn(url + "   " + e.getMessage());
                if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException) {
                    SessionTracker.trackError(3005, null);
                } else {
                    SessionTracker.trackError(3002, null);
                }
            }

            @Override
            public void onError(int errorCode) {
                UpdateConfig.currentStatus = UpdateStatus.androidAssest_failed;
                // Downloader error codes are offset by 3001000, so an errorCode of 404 is tracked
                // as 3001404.
                SessionTracker.trackError(3001000 + errorCode, null);
            }
        });
        LifecycleUtils.register(this.downloader);
        this.downloader.start();
    }

    public void start(String url, String version, boolean showProgress) {
        this.url = url;
        // The target version goes into the static UpdateConfig.targetApkVersion, which
        // checkAndStart and applyUpdate both read.
        UpdateConfig.targetApkVersion = version;
        this.showProgress = showProgress;
        this.checkAndStart();
    }
}
