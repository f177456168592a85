/*
 * Serialises each report item's params Bundle to a JSON object under a key the caller chooses, so
 * save, load and clear must all use the same key. Items come back as CgiReportItem objects whose
 * params are all strings.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.ysdk.shell.framework.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps stat items that could not be sent in the app's preferences until the next send.
 */
public class ReportCache {

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getApplicationContext()
                .getSharedPreferences("YSDK_REPORT_CACHE", Context.MODE_PRIVATE);
    }

    /**
     * Overwrites any list already saved under key. An empty list saves "[]", which load returns as
     * an empty list, not null.
     */
    public static void save(String key, List<CgiReportItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (CgiReportItem item : items) {
                JSONObject object = new JSONObject();
                for (String name : item.params.keySet()) {
                    // Bundle.getString gives null for a value that is not a String, and
                    // JSONObject.put with null removes the name. So only string params survive a
                    // save.
                    object.put(name, item.params.getString(name));
                }
                array.put(object);
            }
        } catch (JSONException e) {
            // A JSON failure returns before anything is written, so whatever was saved under key
            // before stays.
            return;
        }
        prefs().edit().putString(key, array.toString()).apply();
    }

    /** The saved items, or null when none are saved. */
    public static List<CgiReportItem> load(String key) {
        String saved = prefs().getString(key, null);
        if (saved == null) {
            return null;
        }
        List<CgiReportItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Bundle params = new Bundle();
                for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                    String name = names.next();
                    params.putString(name, object.optString(name));
                }
                items.add(new CgiReportItem(params));
            }
        } catch (JSONException e) {
            // Saved text that cannot be parsed also gives null, the same result as nothing saved.
            return null;
        }
        return items;
    }

    public static void clear(String key) {
        prefs().edit().remove(key).apply();
    }
}
