/*
 * Collects statistics records on a background thread and uploads them in batches as a URL-encoded
 * form. Each record arrives as a message with what 1, becomes a bundle of string fields and joins
 * a synchronized list. Reaching the configured count, or a record asking for it, starts a send. A
 * send merges saved records into the front of the list, flattens everything into indexed keys and
 * posts it; a 200 removes what was sent, other results retry up to the attempt limit, and then the
 * list is written to the cache and emptied. initModule must run first, since it creates the list,
 * thread and handler.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.shell.framework.AppContextHolder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class ReportModule extends ModuleBase {
    /**
     * Created and started in initModule; its looper runs ReportHandler.
     */
    public HandlerThread handlerThread = null;
    public ReportHandler reportHandler;
    /**
     * Null until initModule; holds the records not yet delivered.
     */
    public List<CgiReportItem> reportList;
    /**
     * Starts at 1, rises with each send and goes back to 1 after a success or a save.
     */
    public int reportTimes;
    /**
     * Stays 0 until initModule reads the configured value.
     */
    public int maxCount;

    public ReportModule() {
        this.name = "report";
        this.maxCount = 0;
        this.reportTimes = 1;
    }

    public class ReportCallback extends RequestCallback {
        /**
         * The list snapshot taken when the batch was built, including records merged from the
         * cache.
         */
        public List<CgiReportItem> sent;

        @Override
        public void onFail(int code, String message) {
            Logger.info("YSDK_Report", "fail:" + code + ";error:" + message);
            reportOrSave();
        }

        @Override
        public void onResponse(int code, String message) {
            // Only HTTP 200 counts as delivered. Then the items the batch carried leave the
            // in-memory list and the attempt counter resets.
            if (200 == code) {
                Logger.info("YSDK_Report", "succ:" + code);
                reportList.removeAll(sent);
                reportTimes = 1;
                return;
            }
            // Any other code is logged under the same success label and goes through the retry
            // check.
            Logger.info("YSDK_Report", "succ:" + code);
            reportOrSave();
        }
    }

    /**
     * sendReport raises the counter before each attempt, so a batch is tried three times: 1
     * becomes 2, then 3, then 4, and the failure after the third attempt finds 4 > 3 and saves
     * instead of sending again.
     */
    private void reportOrSave() {
        if (this.reportTimes > 3) {
            Logger.info("YSDK_Report", "reportTimes more, save");
            // Saves the whole list, including records added after the failed batch was built.
            ReportCache.save("report_cgi", this.reportList);
            this.reportList.clear();
            this.reportTimes = 1;
            return;
        }
        sendReport();
    }

    public class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        /**
         * what 1 with a ReportItem adds the record, any other object is logged as bad, what 2
         * forces a send, and other codes are ignored.
         */
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == 1) {
                Object obj = message.obj;
                if (obj instanceof ReportItem) {
                    try {
                        Logger.info("YSDK_Report", "doReportCgi");
                        ReportItem reportItem = (ReportItem) message.obj;
                        addReportItem(reportItem);
                        return;
                    } catch (Exception e) {
                        // A failure while adding a record goes to the error reporter instead of
                        // being thrown on the handler thread.
                        ReportEventManager.reportError(null, e);
                        return;
                    }
                }
                Logger.warn("YSDK_Report", "doReportCgi para is bad");
            } else if (what == 2) {
                sendReport();
            }
        }
    }

    @Override
    public void initModule() {
        Logger.info("YSDK_Report", "HaboReportModule init start");
        // Each single call on this list is synchronized; multi-step work, such as building a batch
        // and its snapshot, also locks the list explicitly.
        this.reportList = Collections.synchronizedList(new ArrayList());
        this.handlerThread = new HandlerThread("YSDK_TEMP");
        this.handlerThread.start();
        this.reportHandler = new ReportHandler(this.handlerThread.getLooper());
        // Defaults to 5. A configured value of 0 or less makes every new record start a send,
        // since the list holds at least 1 item after an add.
        this.maxCount = ConfigManager.getInt("YSDK_REPORT_CACHE_MAX", 5);
        Logger.info("YSDK_Report", "HaboReportModule init end");
    }

    public void sendReport() {
        Logger.info("YSDK_Report", "reportTimes:" + this.reportTimes);
        try {
            // Counted before the check for data, so an empty list still uses up an attempt.
            this.reportTimes++;
            ReportCallback callback = new ReportCallback();
            Bundle cgiData;
            // Holding the lock keeps the snapshot identical to what prepareCgiData serialized, so
            // a later removeAll deletes exactly those records.
            synchronized (this.reportList) {
                cgiData = prepareCgiData();
                callback.sent = new ArrayList<>(this.reportList);
            }
            if (cgiData == null) {
                return;
            }
            byte[] body = StringUtils.getBytes(bundleToQuery(cgiData));
            // The request's own result methods are empty; the outcome arrives through the callback
            // set below.
            BaseRequest baseRequest = new BaseRequest(null) {
                @Override
                public void onSuccess(int code, JsonWrapper response) {
                }

                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public String getHost() {
                    return "report.example";
                }

                @Override
                public String getUrl() {
                    return ConfigManager.getString("YSDK_REPORT_URL", "https://report.example/w.cgi");
                }
            };
            baseRequest.requestBody = body;
            baseRequest.callback = callback;
            RequestDispatcher.getInstance().enqueue(baseRequest);
        } catch (Exception e) {
            Logger.logException("YSDK_Report", e);
        }
    }

    /**
     * Writes only String and String[] values and skips other types and nulls. Keys and values are
     * URL-encoded and the trailing "&" is removed, so {a="x y", b=["1","2"]} gives
     * "a=x+y&b=1%2C2", in key-set order.
     */
    public static String bundleToQuery(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(bundle.getString(key)));
                sb.append("&");
            } else if (value instanceof String[]) {
                appendArray(sb, key, (String[]) value);
            }
        }
        if (sb.length() == 0) {
            return "";
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * The first element is written as key=value and each later one as an encoded ",value", so the
     * whole array becomes one parameter; an empty array adds only the "&".
     */
    public static void appendArray(StringBuilder sb, String key, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(values[i]));
            } else {
                sb.append(URLEncoder.encode("," + values[i]));
            }
        }
        sb.append("&");
    }

    private void addReportItem(ReportItem reportItem) {
        // Time elapsed from the record's start until now, in the unit System.currentTimeMillis
        // uses.
        long timeCost = System.currentTimeMillis() - reportItem.startTime;
        Bundle bundle = new Bundle();
        String apn = NetworkUtils.getApnName(AppContextHolder.getInstance().getApplicationContext());
        bundle.putString("apn", apn);
        bundle.putString("appid", "YOUR_APP_ID");
        bundle.putString("commandid", reportItem.command);
        bundle.putString("detail", reportItem.detail);
        // This value holds its own "&" and "=" signs, which bundleToQuery encodes so they stay
        // inside one parameter. sdcard is 1 when external storage reports "mounted", and wifi is 1
        // when the network name is "wifi".
        bundle.putString("device", ("network=" + apn) + "&sdcard=" + (Environment.getExternalStorageState().equals("mounted") ? 1 : 0) + "&wifi=" + ("wifi".equals(apn) ? 1 : 0));
        bundle.putString("frequency", 1 + "");
        bundle.putString("reqsize", reportItem.reqSize + "");
        bundle.putString("resultcode", reportItem.resultCode + "");
        bundle.putString("rspsize", reportItem.rspSize + "");
        bundle.putString("tmcost", timeCost + "");
        bundle.putString("touin", "1000");
        CgiReportItem item = new CgiReportItem(bundle);
        this.reportList.add(item);
        int size = this.reportList.size();
        Logger.info("YSDK_Report", "dataSize:" + size);
        // A forced record starts a send whatever the list size.
        if (reachedMaxCount(size) || reportItem.forceReport) {
            reportOrSave();
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing ReportModule.
     */
    public class ReportItem {
        public String command;
        public long startTime;
        public long reqSize;
        public long rspSize;
        public int resultCode;
        public String detail;
        public boolean forceReport;
    }

    /**
     * Returns null when there is nothing to send. The appid is read from the first in-memory item
     * before the cached items, taken out of the cache, are put in front of the list.
     */
    public Bundle prepareCgiData() {
        if (this.reportList.size() == 0) {
            return null;
        }
        CgiReportItem first = this.reportList.get(0);
        if (first == null) {
            Logger.info("YSDK_Report", "-->prepareCgiData, the 0th cgireportitem is null.");
            return null;
        }
        String appId = (String) first.params.get("appid");
        List<CgiReportItem> cached = ReportCache.load("report_cgi");
        if (cached != null) {
            // Cached records join the list itself, not only the bundle, so they are retried, saved
            // or removed along with the new ones.
            this.reportList.addAll(0, cached);
            ReportCache.clear("report_cgi");
        }
        Logger.info("YSDK_Report", "-->prepareCgiData, mCgiList size: " + this.reportList.size());
        if (this.reportList.size() == 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            bundle.putString("appid", appId);
            bundle.putString("releaseversion", "YSDK_AND_" + AppContextHolder.getInstance().getSdkVersion());
            bundle.putString("device", Build.DEVICE);
            bundle.putString("qua", "YSDK_AND_" + AppContextHolder.getInstance().getSdkVersion());
            StringBuilder sb = new StringBuilder();
            sb.append("apn,frequency,commandid,resultcode,tmcost,reqsize,rspsize,detail,touin,");
            sb.append("deviceinfo");
            bundle.putString("key", sb.toString());
            // Record i is written under keys i_1 to i_10, in the column order of the "key" header,
            // so the first record's network name goes to "0_1". Column 10 joins the device info
            // and the record's own device string with "&".
            for (int i = 0; i < this.reportList.size(); i++) {
                CgiReportItem item = this.reportList.get(i);
                bundle.putString(i + "_1", (String) item.params.get("apn"));
                bundle.putString(i + "_2", (String) item.params.get("frequency"));
                bundle.putString(i + "_3", (String) item.params.get("commandid"));
                bundle.putString(i + "_4", (String) item.params.get("resultcode"));
                bundle.putString(i + "_5", (String) item.params.get("tmcost"));
                bundle.putString(i + "_6", (String) item.params.get("reqsize"));
                bundle.putString(i + "_7", (String) item.params.get("rspsize"));
                bundle.putString(i + "_8", (String) item.params.get("detail"));
                bundle.putString(i + "_9", (String) item.params.get("touin"));
                bundle.putString(i + "_10", AccountInfoProvider.getDeviceInfo(AppContextHolder.getInstance().getApplicationContext()) + "&" + ((String) item.params.get("device")));
            }
            return bundle;
        } catch (Exception e) {
            Logger.logException("YSDK_Report", e);
            return null;
        }
    }

    /**
     * True at or above the limit; with the default of 5, the fifth record starts a send.
     */
    public boolean reachedMaxCount(int dataSize) {
        int max = this.maxCount;
        Logger.info("YSDK_Report", "-->availableCount, | dataSize: " + dataSize + " | maxcount: " + max);
        return dataSize >= max;
    }

}
