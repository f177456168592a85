package com.tencent.ysdk.innerapi;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.module.stat.DelayReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls the framework makes into whichever side is active (core plugin or shell), by name through
 * YSDKDynamicUtil.invoke, plus the queue of reports that wait for the SDK's init.
 */
public class DynamicInnerApi {

    public static DelayReportApi sDelayReportApi;

    public static void reportStatError(String tag, Throwable e) {
        YSDKDynamicUtil.invoke(YSDKDynamicUtil.REPORT_ERROR_METHOD, tag, e);
    }

    public static void reportApiEventWithDeviceInfo(String eventName, int flag, String retDetail, Map params) {
        YSDKDynamicUtil.invoke("reportApiEventWithDeviceInfo", eventName, flag, retDetail, params);
    }

    public static Map pipeEventDispatchEvent(int eventId, Map params) {
        return (Map) YSDKDynamicUtil.invoke("pipeEventDispatchEvent", eventId, params);
    }

    public static synchronized DelayReportApi getDelayReportApiInstance() {
        if (sDelayReportApi == null) {
            sDelayReportApi = new DelayReportApi();
        }
        return sDelayReportApi;
    }

    /**
     * Holds reports until the SDK has run its init, then executes them in the order they came.
     */
    public static class DelayReportApi {

        public final List<DelayReport> mReports = new ArrayList<>();

        public synchronized void addDelayReport(DelayReport report) {
            mReports.add(report);
            if (YSDKInitProvider.mHasInitYSDK) {
                for (DelayReport delayReport : mReports) {
                    delayReport.execute();
                }
                mReports.clear();
            }
        }
    }
}
