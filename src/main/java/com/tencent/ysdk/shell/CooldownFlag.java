/*
 * Holds the result of one detection and when it was made, so callers can tell whether it must be
 * done again.
 */
package com.tencent.ysdk.shell;

public class CooldownFlag {
    public DetectStatus detectStatus;
    public String detectInfo;
    public int detectCode;
    public boolean detectFlag;
    public String detectNote;
    public String detectMsg;
    public boolean detected;
    public long detectTime;

    public CooldownFlag() {
        detectStatus = DetectStatus.UN_DETECT;
        detectInfo = "";
        detectCode = -1;
        detectFlag = false;
        detectNote = "";
    }

    public boolean isDetectExpired() {
        // A flag never marked counts as expired. Otherwise it expires after 300000 ms: marked at
        // t, it is still fresh at t+300000 and expired at t+300001.
        if (!detected) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - detectTime;
        long expiredThreshold = 300000L;
        return timeDiff > expiredThreshold;
    }

    public void markDetected() {
        detected = true;
        detectTime = System.currentTimeMillis();
    }
}
