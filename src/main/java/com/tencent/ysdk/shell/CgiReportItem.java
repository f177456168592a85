/*
 * Wraps the Bundle as given, so changes made to that Bundle later also change the queued item.
 */
package com.tencent.ysdk.shell;

import android.os.Bundle;

/**
 * One stat item waiting in {@link ReportModule}'s batch: its columns by name.
 */
public class CgiReportItem {

    public final Bundle params;

    public CgiReportItem(Bundle params) {
        this.params = params;
    }
}
