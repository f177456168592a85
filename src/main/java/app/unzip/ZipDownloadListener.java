package app.unzip;

/**
 * Reports a ZipDownloader run: progress in files, then success or a failure with no detail.
 */
public interface ZipDownloadListener {
    void onSuccess();

    void onProgress(long progress, long currentMax);

    void onError();
}
