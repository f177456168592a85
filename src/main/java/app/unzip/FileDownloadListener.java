package app.unzip;

import java.io.File;

/**
 * Reports one FileDownloadThread run: byte progress, each retry, and the final file or failure.
 */
public interface FileDownloadListener {
    void onSuccess(File file);

    void onException(Exception e);

    void onProgress(float current, float total);

    void onRetry(int retryCount);
}
