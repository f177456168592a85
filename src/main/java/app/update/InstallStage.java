/*
 * Installs a new APK in three steps: download it to the cache folder on a registered worker
 * thread, compare its MD5 with the expected one, and open the system package installer with a
 * FileProvider URI. url and md5 are stored by process so that startInstall can be called again
 * with the same values. Failures set apkInstallFailed and post an error code to the update screen
 * through SessionTracker.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.unzip.FileDownloadListener;
import app.unzip.FileDownloadThread;
import app.unzip.LifecycleUtils;
import app.update.config.UpdateConfig;
import app.update.status.UpdateStatus;
import com.game.hotupdate.core.update.base.StageFactory;
import com.game.hotupdate.util.SessionTracker;
import com.tencent.ysdk.framework.dynamic.utils.MD5;
import core.sdk.lib.util.Logger2;

import java.io.File;

import my.alvinex.common.base.OldMethod;

/**
 * Downloads a new APK, checks its MD5 and hands it to the system installer. A failed download is
 * error 7001, a wrong MD5 7002; both go to the update screen's error panel, whose retry calls
 * startInstall again.
 */
public class InstallStage extends StageFactory {
    public String url;
    public String md5;

    /**
     * info is "url#md5".
     */
    public void process(String info) {
        // Only the first two parts are used; without a '#', md5 is set to an empty string.
        String[] parts = info.split("#");
        url = parts[0];
        md5 = parts.length > 1 ? parts[1] : "";
        startInstall();
    }

    public void startInstall() {
        // Every attempt writes to the same cache file, replacing the previous download.
        File apkFile = new File(context.getCacheDir(), "update.apk");
        Thread downloadThread = new FileDownloadThread(url, apkFile.getPath(), new FileDownloadListener() {

            @Override
            public void onSuccess(File file) {
                // The hex case of the computed hash doesn't matter, because the comparison ignores
                // case.
                if (!md5.equalsIgnoreCase(MD5.getFileMD5(file))) {
                    fail(7002, file.getPath());
                    return;
                }
                install(file);
            }

            @Override
            public void onException(Exception e) {
                fail(7001, e.getMessage());
            }

            @Override
            public void onProgress(float current, float total) {
                // This passes the fraction done, so 512 of 2048 bytes gives 0.25.
                OldMethod.DownLoadingAPK(current / total);
            }

            @Override
            public void onRetry(int retryCount) {
            }
        });
        // Registering the thread lets LifecycleUtils.reset interrupt the download.
        LifecycleUtils.register(downloadThread);
        downloadThread.start();
    }

    public void install(File apkFile) {
        // The authority is the package name plus ".fileprovider"; it must match a provider
        // declared for this app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * This runs on the download thread; the error display itself is posted to the main thread by
     * SessionTracker.trackError.
     */
    public void fail(int errorCode, String detail) {
        Logger2.error("install " + url + ": " + errorCode + " " + detail);
        UpdateConfig.currentStatus = UpdateStatus.apkInstallFailed;
        SessionTracker.trackError(errorCode, detail);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
