/*
 * Keeps one registry of receivers per application context and delivers each matching broadcast
 * asynchronously on the main looper. Registering and unregistering replace or remove the
 * receiver's single filter. sendBroadcast picks the matches under the lock, and the receivers run
 * later.
 */
package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts inside the app only: the shell's pages and dialogs talk through it. A broadcast
 * reaches each receiver whose filter matches, on the main thread, after the current main-thread
 * work.
 */
public class BroadcastManager {

    /**
     * Replaced whenever a different application context is passed in, and the old registrations go
     * with it.
     */
    private static BroadcastManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so matching receivers are posted in the order they registered;
     * registering the same receiver again replaces its filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private BroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Receivers are held strongly until unregistered.
     */
    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** True when a receiver's filter matched. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        // Matches are collected first and only posted afterwards, so the map is not walked while
        // the receivers run.
        List<BroadcastReceiver> matched = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            // IntentFilter.match returns a negative code on a mismatch; the final argument is only
            // a log tag.
            if (entry.getValue().match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "BroadcastManager") >= 0) {
                matched.add(entry.getKey());
            }
        }
        for (final BroadcastReceiver receiver : matched) {
            // Each receiver gets its own post, so it runs after the current main-thread work. A
            // receiver that is unregistered after the send still receives the broadcast already
            // posted to it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
        return !matched.isEmpty();
    }
}
