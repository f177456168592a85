/*
 * Callbacks that report the outcome and progress of one extraction.
 */
package app.unzip;

/**
 * 解压缩监听器
 */
public interface UnzipListener {
    void onSuccess();

    void onError(Exception e);

    void onEmpty();

    void onProgress(int progress, int maxProgress);
}
