/*
 * Keeps one process-wide manager created lazily with double-checked locking. load hands the stored
 * context to Hades.inject, so setContext has to come first or load passes null. report forwards
 * events to the listener only when one is set.
 */
package com.tencent.ysdk.hadeslib;

import android.content.Context;

public class HadesManager {
    public volatile static HadesManager mHadesManager;
    public HadesListener mListener;
    public Context mContext;

    public static HadesManager getInstance() {
        if (mHadesManager == null) {
            synchronized (HadesManager.class) {
                if (mHadesManager == null) {
                    mHadesManager = new HadesManager();
                }
            }
        }
        return mHadesManager;
    }

    public boolean load(String path, String src) {
        return Hades.inject(mContext, path, src);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void report(String event, String data) {
        // Read into a local so that a concurrent setHadesListener(null) cannot clear it between
        // the null check and the call.
        HadesListener listener = this.mListener;
        if (listener != null) {
            listener.doReport(event, data);
        }
    }

    public void setHadesListener(HadesListener listener) {
        this.mListener = listener;
    }
}
