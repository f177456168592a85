package com.tencent.ysdk.module.bugly;

/**
 * Extra data and text the game attaches to a crash report.
 */
public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
