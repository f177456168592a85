/*
 * Three callbacks for one network test: the final figures, intermediate progress with the running
 * loss rate, and an exception that ends the test.
 */
package com.tencent.ysdk.shell;

/**
 * {@link NetworkSpeedTester}'s report of a test: the average round trip in ms, the loss rate and
 * the share of slow probes in percent; progress in percent with the loss rate so far.
 */
public interface SpeedTestCallback {
    void onResult(float avgRtt, float lossRate, float highLatency);

    void onProgress(float lossRate, int progress);

    void onError(Exception e);
}
