/*
 * Every public entry point ends in the eight-argument reportEvent. That method builds a
 * ReportModule.ReportItem and posts it to the module's handler with message code 1. The login
 * variants add loginCategory and ext to the params. reportError and report send at once, with no
 * platform and an empty open id, and ReportBuilder collects the fields that report reads.
 */
package com.tencent.ysdk.shell;

import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the shell's events into stat items for {@link ReportModule}, which batches them and
 * posts them to the backend.
 */
public class ReportEventManager {

    /**
     * The item's detail holds msg, platform, open id and params as "k=v&k=v"; flush sends the
     * batch at once. Dropped with a log when the report module is not running.
     */
    public static void reportEvent(String eventName, int code, String msg, int platform, String openId,
                                   Map params, long startTime, boolean flush) {
        ModuleBase module = ModuleRegistry.getInstance().getModule("report");
        // Both the module and its handler must exist; until the report module has set up
        // reportHandler, events are logged and dropped.
        if (!(module instanceof ReportModule) || ((ReportModule) module).reportHandler == null) {
            Log.w("YSDK_Report", "report module not running, drop " + eventName);
            return;
        }
        ReportModule reportModule = (ReportModule) module;
        StringBuilder detail = new StringBuilder();
        // Each value is URL-encoded but the & and = separators are not, so the module receives a
        // detail shaped like a query string.
        detail.append("msg=").append(UrlEncoder.encode(msg))
                .append("&platform=").append(platform)
                .append("&openid=").append(UrlEncoder.encode(openId));
        if (params != null) {
            // The raw map is walked as Object entries, and String.valueOf turns a null key or
            // value into the text "null".
            for (Object entry : params.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                detail.append('&').append(UrlEncoder.encode(String.valueOf(e.getKey())))
                        .append('=').append(UrlEncoder.encode(String.valueOf(e.getValue())));
            }
        }
        // ReportItem is an inner class, so it has to be created through this module instance.
        ReportModule.ReportItem item = reportModule.new ReportItem();
        item.command = eventName;
        item.startTime = startTime;
        item.resultCode = code;
        item.detail = detail.toString();
        item.forceReport = flush;
        // Posting to the module's handler moves batching and sending onto its thread, so this call
        // returns at once.
        reportModule.reportHandler.obtainMessage(1, item).sendToTarget();
    }

    /** A login that succeeded, with how it was started. */
    public static void reportSuccessEvent(int code, String msg, int platform, String openId, Map params,
                                          long startTime, boolean flush, LoginCategory category, String ext) {
        reportEvent("YSDK_User_Login_Success", code, msg, platform, openId, params, startTime, flush, category, ext);
    }

    /** A login that failed, with how it was started. */
    public static void reportFailEvent(int code, String msg, int platform, String openId, Map params,
                                   long startTime, boolean flush, LoginCategory category, String ext) {
        reportEvent("YSDK_User_Login_Fail", code, msg, platform, openId, params, startTime, flush, category, ext);
    }

    /** An event of a login, with how the login was started and an extra text. */
    public static void reportEvent(String eventName, int code, String msg, int platform, String openId, Map params,
                                   long startTime, boolean flush, LoginCategory category, String ext) {
        // The caller's map is copied, so the original never gains loginCategory or ext. These two
        // keys overwrite any entries of the same name.
        Map<Object, Object> all = params == null ? new HashMap<>() : new HashMap<Object, Object>(params);
        all.put("loginCategory", category.name());
        all.put("ext", ext);
        reportEvent(eventName, code, msg, platform, openId, all, startTime, flush);
    }

    /**
     * Reports an exception as an event named after its class, sent at once. An exception on the
     * report module's own thread is only logged, so a failing report cannot feed itself.
     */
    public static void reportError(Object source, Throwable e) {
        ModuleBase module = ModuleRegistry.getInstance().getModule("report");
        // Only the report module's own handler thread is excluded. On any other thread, including
        // before the module starts, the error goes to reportEvent, which logs and drops it when
        // the module is not running.
        if (module instanceof ReportModule && ((ReportModule) module).handlerThread != null
                && ((ReportModule) module).handlerThread.getLooper() == Looper.myLooper()) {
            Log.e("YSDK_Report", "report failed", e);
            return;
        }
        // The exception's class name becomes the event name and its toString the message, with
        // result code -1.
        reportEvent(e.getClass().getName(), -1, String.valueOf(e), ePlatform.PLATFORM_ID_NONE, "", null,
                System.currentTimeMillis(), true);
    }

    /**
     * Sends a built event at once, its extras joined by action, window type, flag, category and
     * page.
     */
    public static void report(ReportBuilder builder) {
        // Extras are copied first, so the five fixed keys overwrite extras of the same name.
        // Example: extras {page=a} with page "b" sends page=b.
        Map<String, String> params = builder.extras == null ? new HashMap<String, String>() : new HashMap<>(builder.extras);
        params.put("action", builder.action);
        params.put("windowType", builder.windowType.getValueString());
        params.put("flag", builder.flag);
        params.put("category", builder.category.name());
        params.put("page", builder.page);
        // action also serves as the message, so it appears both as msg and as the action param.
        reportEvent(builder.eventName, builder.resultCode, builder.action, ePlatform.PLATFORM_ID_NONE, "", params,
                System.currentTimeMillis(), true);
    }

    /**
     * Plain holder for report's inputs. report dereferences windowType and category, so both must
     * be set.
     */
    public static class ReportBuilder {
        public String eventName;
        public int resultCode;
        public String action;
        public WindowType windowType;
        public String flag;
        public LoginCategory category;
        public String page;
        public Map<String, String> extras;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setWindowType(WindowType windowType) {
            this.windowType = windowType;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setCategory(LoginCategory category) {
            this.category = category;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setExtras(Map<String, String> extras) {
            this.extras = extras;
        }
    }
}
