/*
 * Unzips the bundled resource archives listed in UpdateConfig.bundledResources one at a time from
 * the classpath into the unzip directory. The number already finished is kept in
 * ResourceState.updateInfo.unzipCount and saved after each archive, so a later run resumes from
 * there. startUnzip decides whether any work is needed, and unzipNext picks the archive at the
 * current count. UnzipThread callbacks post message 6 or 8 to the handler, which advances the
 * count or retries up to three times. Message 19 clears running. setContext must be called first,
 * because it loads resourceState and progressState from MainController.
 */
package app.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.update.config.UpdateConfig;
import com.game.hotupdate.core.MainController;
import com.game.hotupdate.core.update.base.StageFactory;
import com.game.hotupdate.data.state.ResourceState;
import app.update.model.UpdateInfo;
import app.update.status.UpdateStatus;
import core.sdk.lib.util.Logger2;
import com.game.hotupdate.util.SessionTracker;
import app.unzip.LifecycleUtils;
import app.unzip.UnzipListener;
import app.unzip.UnzipThread;

import java.io.InputStream;

public class GameResUnzip extends StageFactory {

    public ResourceState resourceState;
    public UpdateInfo progressState;
    public UnzipThread unzipThread;

    public int retryCount = 0;
    public boolean showProgress = false;
    public boolean running = false;

    // 6: unzip finished, 8: unzip failed, 19: nothing left to unzip
    public Handler handler = new Handler() {

        // Runs on the thread whose Looper the no-argument Handler was bound to when this object
        // was built. Callbacks from the worker threads are therefore handled there, one message at
        // a time.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6: {
                    onUnzipSuccess();
                    break;
                }
                case 8: {
                    onUnzipFailed();
                    break;
                }
                case 19: {
                    onComplete();
                    break;
                }
            }
        }
    };

    /**
     * True when localOnly or forceUpdate is set. In that case startUnzip resets the count to 0 and
     * extracts every archive again.
     */
    public boolean isDebugBuild() {
        return UpdateConfig.localOnly || UpdateConfig.forceUpdate;
    }

    public void cancelUnzip() {
        if (this.unzipThread != null) {
            this.unzipThread.interrupt();
        }
    }

    /**
     * Any earlier extraction thread is interrupted before a new one replaces the unzipThread
     * field.
     */
    public void unzipFromResource(String fileName) {
        this.cancelUnzip();
        InputStream inputStream = GameResUnzip.class.getResourceAsStream(fileName);
        // A resource that is not found counts as a success (message 6), so the count still
        // advances and the next archive is tried.
        if (inputStream == null) {
            Logger2.error("\u6ca1\u6709\u83b7\u53d6\u5230\u6587\u4ef6\uff0c\u8df3\u8fc7\u89e3\u538b" + fileName);
            this.handler.sendEmptyMessage(6);
            return;
        }
        Logger2.info("\u5f00\u59cb\u89e3\u538b:" + fileName);
        // The stream is handed to UnzipThread, which extracts on its own thread into the directory
        // given by SessionTracker.getUnzipDir.
        this.unzipThread = new UnzipThread(inputStream, SessionTracker.getUnzipDir(this.context), new UnzipListener() {

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(6);
                Logger2.info("\u89e3\u538b\u5b8c\u6210:");
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(8);
                Logger2.warn("\u89e3\u538bGameRes\u5931\u8d25" + e.getMessage());
            }

            @Override
            public void onEmpty() {
                Logger2.error("\u6ca1\u6709\u62ff\u5230\u538b\u7f29\u8d44\u6e90");
            }
        });
        LifecycleUtils.register(this.unzipThread);
        this.unzipThread.start();
    }

    public void onComplete() {
        this.running = false;
    }

    /**
     * getCurrentIndex returns the array length while state is missing, so this is false before
     * setContext.
     */
    public boolean hasMoreRes() {
        return this.getCurrentIndex() < UpdateConfig.bundledResources.length;
    }

    public void start() {
        this.startUnzip(this.showProgress);
    }

    public void startUnzip(boolean show) {
        // While running is set, repeat calls do nothing. Message 19 or a third failure clears it.
        // retryCount starts again at 0 for each run.
        if (this.running) {
            return;
        }
        this.running = true;
        this.showProgress = show;
        this.retryCount = 0;
        // If updateStarted is already set, or every archive is already counted, nothing is
        // unzipped. The stage posts 19 and, when progress is shown, reports status 30.
        if (!UpdateConfig.updateStarted) {
            if (this.isDebugBuild()) {
                this.progressState.unzipCount = 0;
                this.unzipNext();
            } else if (this.progressState.unzipCount < UpdateConfig.bundledResources.length) {
                this.unzipNext();
            } else {
                this.handler.sendEmptyMessage(19);
                if (this.showProgress) {
                    MainController.getInstance().setStatus(30);
                }
            }
        } else {
            this.handler.sendEmptyMessage(19);
            if (this.showProgress) {
                MainController.getInstance().setStatus(30);
            }
        }
    }

    public void onUnzipFailed() {
        // Pre-increment means the first and second failures retry the same archive and the third
        // one stops. The tracked code is 8001 when unzipCount is still 0 and 8002 once any archive
        // has finished.
        if (++this.retryCount >= 3) {
            int errorCode = this.progressState.unzipCount > 0 ? 8002 : 8001;
            UpdateConfig.currentStatus = UpdateStatus.unzip_reszip_failed;
            SessionTracker.trackError(errorCode, null);
            this.running = false;
            return;
        }
        this.unzipNext();
    }

    public void onUnzipSuccess() {
        this.retryCount = 0;
        // Example with three bundled archives: the third success raises unzipCount to 3. Status 30
        // is set if progress is shown, and the >= check then posts 19 instead of calling
        // unzipNext.
        int lastIndex = ++this.progressState.unzipCount;
        if (this.showProgress && lastIndex == UpdateConfig.bundledResources.length) {
            MainController.getInstance().setStatus(30);
        }
        // State is saved after every archive, so an interrupted run restarts from the last saved
        // count.
        this.resourceState.save();
        if (this.progressState.unzipCount < 0) {
            return;
        }
        if (this.progressState.unzipCount >= UpdateConfig.bundledResources.length) {
            // Clamps the count to the array length so it never records more archives than exist.
            this.progressState.unzipCount = UpdateConfig.bundledResources.length;
            this.handler.sendEmptyMessage(19);
            return;
        }
        this.unzipNext();
    }

    public int getCurrentIndex() {
        // Without state the method reports the array length, which makes hasMoreRes false.
        if (this.resourceState == null || this.progressState == null) {
            return UpdateConfig.bundledResources.length;
        }
        return this.progressState.unzipCount;
    }

    public void setContext(Context context) {
        this.context = context;
        this.resourceState = MainController.getInstance().resourceState;
        this.progressState = this.resourceState.updateInfo;
    }

    public int getUnzipIndex() {
        return this.progressState.unzipCount;
    }

    public void unzipNext() {
        // These checks keep the array index within 0 to length-1. A count outside that range does
        // nothing and posts no message.
        if (this.progressState.unzipCount < 0 || this.progressState.unzipCount > UpdateConfig.bundledResources.length) {
            return;
        }
        if (this.progressState.unzipCount >= UpdateConfig.bundledResources.length) {
            return;
        }
        this.unzipFromResource(UpdateConfig.bundledResources[this.progressState.unzipCount]);
    }
}
