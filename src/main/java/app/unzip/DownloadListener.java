/*
 * Reports the progress and outcome of one ResourceDownloader run, with both the download and the
 * unpack feeding onProgress.
 */
package app.unzip;

/**
 * Events of a ResourceDownloader: onError carries an HTTP status other than 200, onException a
 * failure to fetch or unpack.
 */
public interface DownloadListener {
    void onSuccess();

    void onProgress(int current, int total);

    void onException(Exception e);

    void onError(int errorCode);
}
