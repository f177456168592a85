/*
 * A timed login job. start schedules the first run after the initial interval. Each run executes
 * and then reschedules itself, but only while the registry still holds this same task under its
 * name.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.AppContextHolder;

/**
 * A login job repeated while a login lasts: first after {@link #getLoginInterval} minutes, then
 * every {@link #getNextLoginInterval} minutes, until cancelled or replaced. Registered by name in
 * {@link LoginTaskRegistry}.
 */
public abstract class LoginTask implements Runnable {

    public final String name;
    /**
     * Created on each start, so cancel does nothing before the first start.
     */
    public Handler handler;

    public LoginTask(String name) {
        this.name = name;
    }

    public abstract int getLoginInterval();

    public abstract int getNextLoginInterval();

    public abstract void execute();

    public void start() {
        // Any pending run is removed first, so calling start twice never leaves two schedules
        // running.
        cancel();
        handler = new Handler(AppContextHolder.getInstance().getLooper(0));
        // Example: an interval of 5 minutes posts the first run after 5 × 60000 = 300000 ms.
        handler.postDelayed(this, getLoginInterval() * 60000L);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }

    /** A login started by execute() replaces this task in the registry; then this one ends. */
    @Override
    public void run() {
        execute();
        if (LoginTaskRegistry.getInstance().getTask(name) == this) {
            // Math.max keeps the next interval at no less than 1 minute, so a 0 or negative value
            // cannot make the task spin.
            handler.postDelayed(this, Math.max(1, getNextLoginInterval()) * 60000L);
        }
    }
}
