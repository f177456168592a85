/*
 * Brings the channel's necessary resource package up to the server's version. When localOnly or
 * forceUpdate is set, start first extracts IndependentRes2019_<channel>.zip from the classpath
 * assets and then downloads. Otherwise it downloads straight away. downloadNecessaryRes returns
 * early unless ResourceState.compareResVersion gives -1. It then downloads
 * serverInfo.unityNecessaryResPath into the app's data files directory and records
 * serverInfo.specialResVersion. Results reach MainController as status 14 (done or skipped) or 15
 * (failed). setContext must come before start, because it loads resourceState.
 */
package app.update;

import android.content.Context;

import app.update.config.UpdateConfig;
import com.game.hotupdate.core.MainController;
import app.update.config.UpdateState;
import com.game.hotupdate.core.update.base.StageFactory;
import com.game.hotupdate.data.state.ResourceState;
import app.update.status.UpdateStatus;
import core.sdk.lib.util.Logger2;
import com.game.hotupdate.util.SessionTracker;
import app.unzip.DownloadListener;
import app.unzip.LifecycleUtils;
import app.unzip.ResourceDownloader;
import app.unzip.UnzipListener;
import app.unzip.UnzipThread;

import java.io.InputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NecessaryResUpdate extends StageFactory {
    public boolean started = false;
    public Context appContext;
    public UnzipThread unzipThread = null;
    public ResourceState resourceState;
    public boolean showProgress;
    public ResourceDownloader downloadThread;

    public void downloadNecessaryRes() {
        // Any result other than -1 ends the stage at once with status 14, the same status a
        // successful download reports.
        if (this.resourceState.compareResVersion() != -1) {
            MainController.getInstance().setStatus(14);
            return;
        }
        // A running extraction is interrupted before the download starts. When this method is
        // called from the unzip success callback, it interrupts the thread making the call.
        if (this.unzipThread != null) {
            this.unzipThread.interrupt();
        }
        // The target directory is the data directory path with "files/" appended by string
        // concatenation.
        this.downloadThread = new ResourceDownloader(this.resourceState.serverInfo.unityNecessaryResPath, SessionTracker.getDataDir(this.appContext) + "files/", new DownloadListener() {

            @Override
            public void onSuccess() {
                downloadThread.interrupt();
                // The server's version is recorded and saved before status 14 is reported.
                resourceState.updateInfo.specialResVersion = resourceState.serverInfo.specialResVersion;
                resourceState.save();
                UpdateConfig.currentStatus = UpdateStatus.NecessaryRes_Load_Success;
                MainController.getInstance().setStatus(14);
            }

            @Override
            public void onProgress(int current, int total) {
                if (resourceState.updateInfo.enableUpdate) {
                }
            }

            @Override
            public void onError(int errorCode) {
                MainController.getInstance().setStatus(15);
                // Downloader error codes are offset by 6001000, so an errorCode of 500 becomes
                // 6001500.
                SessionTracker.trackError(6001000 + errorCode, null);
            }

            @Override
            public void onException(Exception ex) {
                UpdateConfig.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
                Logger2.warn("checkNecessaryResUpdate  loadError    " + ex.getMessage());
                // Socket, unknown-host and protocol exceptions are tracked as 6004, everything
                // else as 6002. Both cases then report status 15.
                if (ex instanceof SocketException || ex instanceof UnknownHostException || ex instanceof ProtocolException) {
                    SessionTracker.trackError(6004, null);
                } else {
                    SessionTracker.trackError(6002, null);
                }
                MainController.getInstance().setStatus(15);
            }
        });
        LifecycleUtils.register(this.downloadThread);
        this.downloadThread.start();
    }

    public void startCheck() {
        this.start(this.showProgress);
    }

    public void start(boolean showProgress) {
        // started is set before the branch and is never cleared in this class.
        this.started = true;
        this.showProgress = showProgress;
        if (UpdateConfig.localOnly || UpdateConfig.forceUpdate) {
            this.unzipFromAssets();
        } else {
            this.downloadNecessaryRes();
        }
    }

    public void unzipFromAssets() {
        // The name depends on UpdateConfig.channel. With channel WZ it is
        // IndependentRes2019_WZ.zip, one of the names SoftUpdate excludes when it unzips the
        // source APK.
        String assestFileName = "IndependentRes2019_" + UpdateConfig.channel + ".zip";
        InputStream unityResStream = NecessaryResUpdate.class.getResourceAsStream("/assets/" + assestFileName);
        // With no bundled archive the stage falls back to a plain download.
        if (unityResStream == null) {
            this.downloadNecessaryRes();
            return;
        }
        UpdateState.state.save();
        this.unzipThread = new UnzipThread(unityResStream, SessionTracker.getUnzipDir(this.appContext), new UnzipListener() {

            @Override
            public void onSuccess() {
                // After extraction the version is set to defaultVersion and saved.
                // downloadNecessaryRes then runs, and compareResVersion decides whether the server
                // package is still needed.
                NecessaryResUpdate.this.resourceState.updateInfo.specialResVersion = UpdateConfig.defaultVersion;
                NecessaryResUpdate.this.resourceState.save();
                unzipThread.interrupt();
                downloadNecessaryRes();
            }

            @Override
            public void onError(Exception e) {
                UpdateConfig.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
                Logger2.warn("\u9996\u6b21\u5b89\u88c5/\u8986\u76d6\u5b89\u88c5\u91cd\u65b0\u89e3\u538bunity\u5fc5\u8981\u8d44\u6e90   " + e.getMessage());
                SessionTracker.trackError(6003, null);
                MainController.getInstance().setStatus(15);
            }

            @Override
            public void onProgress(int current, int total) {
                if (showProgress) {
                    // Extraction progress is reported under slot 3 only when showProgress is true.
                    SessionTracker.trackProgress(appContext, 3, current, total, "Unzip_SpecialRes");
                }
            }

            @Override
            public void onEmpty() {
                // An archive with nothing in it is treated as a failure and tracked with the same
                // 6003 code as an extraction error.
                UpdateConfig.currentStatus = UpdateStatus.NecessaryRes_Load_Failed;
                SessionTracker.trackError(6003, null);
                MainController.getInstance().setStatus(15);
            }
        });
        LifecycleUtils.register(this.unzipThread);
        this.unzipThread.start();
    }

    public void setContext(Context context) {
        this.appContext = context;
        this.resourceState = MainController.getInstance().resourceState;
    }
}
