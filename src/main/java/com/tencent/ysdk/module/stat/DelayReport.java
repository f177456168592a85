/*
 * Wraps a reporting action that runs only when execute is called; a null action is skipped, and
 * each execute call runs the action again.
 */
package com.tencent.ysdk.module.stat;

import com.tencent.ysdk.libware.file.Logger;

/**
 * 打点上报类，在execute时才执行上报
 */
public class DelayReport {
    public static final String TAG = "YSDK.DelayReport";

    public Runnable reportCommand;

    public DelayReport(Runnable reportCommand) {
        this.reportCommand = reportCommand;
    }

    public void execute() {
        if (reportCommand != null) {
            Logger.d(TAG, "report execute");
            reportCommand.run();
        }
    }
}
