/*
 * Keeps at most one login task per name and replaces the old task when a new one with the same
 * name starts.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * The running login tasks by name.
 */
public class LoginTaskRegistry {

    private static final LoginTaskRegistry instance = new LoginTaskRegistry();

    private final Map<String, LoginTask> tasks = new HashMap<>();

    public static LoginTaskRegistry getInstance() {
        return instance;
    }

    /** Starts task, cancelling the one of the same name. */
    public synchronized void start(LoginTask task) {
        // put returns the previous task for the name, which is cancelled so only the new one keeps
        // running.
        LoginTask old = tasks.put(task.name, task);
        if (old != null) {
            old.cancel();
        }
        task.start();
    }

    public synchronized LoginTask getTask(String name) {
        return tasks.get(name);
    }
}
