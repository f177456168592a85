/*
 * Fetches a zip into a temporary file, unpacks it into targetDir and deletes the zip, all on this
 * thread. FileDownloadThread and UnzipThread are run synchronously inside run rather than started.
 * Their callbacks are mapped onto one DownloadListener: download and unpack progress share
 * onProgress, and an HTTP status failure goes to onError instead of onException.
 */
package app.unzip;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Downloads a zip and unpacks it into a folder (through UnzipThread), in one worker thread.
 */
public class ResourceDownloader extends Thread {
    public String url;
    public String targetDir;
    public DownloadListener listener;

    public ResourceDownloader(String url, String targetDir, DownloadListener listener) {
        this.url = url;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    public ResourceDownloader(String url, File targetDir, DownloadListener listener) {
        this(url, targetDir.getPath(), listener);
    }

    @Override
    public void run() {
        File zip;
        try {
            // The zip goes to the platform's temporary folder; if it can't be created, the
            // listener hears onException and nothing is downloaded.
            zip = File.createTempFile("download", ".zip");
        } catch (IOException e) {
            listener.onException(e);
            return;
        }
        final FileDownloadThread fetch = new FileDownloadThread(url, zip.getPath(), null);
        // The listener is attached after construction because its onException must read the status
        // from the final fetch reference.
        fetch.listener = new FileDownloadListener() {
            @Override
            public void onSuccess(final File file) {
                // Calling run instead of start keeps the unpack on this thread, so onSuccess
                // reaches the listener only after every entry is written.
                new UnzipThread(file.getPath(), targetDir, new UnzipListener() {
                    @Override
                    public void onSuccess() {
                        // The temporary zip is removed once the unpack ends, whether it succeeded
                        // or failed.
                        file.delete();
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(Exception e) {
                        file.delete();
                        listener.onException(e);
                    }

                    @Override
                    public void onEmpty() {
                    }

                    @Override
                    public void onProgress(int progress, int maxProgress) {
                        listener.onProgress(progress, maxProgress);
                    }
                }).run();
            }

            @Override
            public void onException(Exception e) {
                // A 404 response leaves responseCode at 404 and gives onError(404); a failure
                // before any response leaves it at 0 and gives onException.
                if (fetch.responseCode > 0 && fetch.responseCode != HttpURLConnection.HTTP_OK) {
                    listener.onError(fetch.responseCode);
                } else {
                    listener.onException(e);
                }
            }

            @Override
            public void onProgress(float current, float total) {
                // The float byte counts are truncated to int for DownloadListener.
                listener.onProgress((int) current, (int) total);
            }

            @Override
            public void onRetry(int retryCount) {
            }
        };
        // This runs the download on this thread, so run returns only after the download and unpack
        // are finished.
        fetch.run();
    }
}
