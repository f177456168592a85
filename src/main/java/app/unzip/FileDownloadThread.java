/*
 * Fetches one URL to a file with plain HttpURLConnection and reports byte progress and each retry
 * to a FileDownloadListener. run drives the attempt loop and download makes one attempt. Any
 * IOException, including a non-200 status, counts as a failed attempt. Each run ends with exactly
 * one call to onSuccess or onException.
 */
package app.unzip;

import app.update.config.UpdateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file; a failed attempt is tried again up to UpdateConfig.retryCount
 * times. responseCode keeps the last HTTP status.
 */
public class FileDownloadThread extends Thread {
    public String url;
    public String savePath;
    public FileDownloadListener listener;
    public int responseCode;

    public FileDownloadThread(String url, String savePath, FileDownloadListener listener) {
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        // attempt counts from 0, so a retryCount of 2 gives three tries: the first two failures
        // call onRetry(1) and onRetry(2), and the third calls onException.
        for (int attempt = 0; ; attempt++) {
            try {
                download();
                listener.onSuccess(new File(savePath));
                return;
            } catch (IOException e) {
                if (attempt >= UpdateConfig.retryCount) {
                    listener.onException(e);
                    return;
                }
                listener.onRetry(attempt + 1);
            }
        }
    }

    public void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // This is stored before the status check, so a caller can still read the status after the
        // attempt has thrown.
        responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + responseCode + " " + url);
        }
        File file = new File(savePath);
        file.getParentFile().mkdirs();
        // getContentLength gives -1 when the server sends no length, and that -1 is passed on as
        // total.
        long total = connection.getContentLength();
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // This is called once per chunk read, up to 8192 bytes at a time, on the download
                // thread.
                listener.onProgress(done, total);
            }
        }
    }
}
