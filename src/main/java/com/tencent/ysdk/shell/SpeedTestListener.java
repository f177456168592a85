/*
 * Like SpeedTestCallback, except that progress arrives without the running loss rate.
 */
package com.tencent.ysdk.shell;

/**
 * Hears a speed test's result, progress in percent and error.
 */
public interface SpeedTestListener {
    void onResult(float avgRtt, float lossRate, float highLatency);

    void onProgress(int progress);

    void onError(Exception e);
}
