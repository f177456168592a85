/*
 * One eagerly created, process-wide cached thread pool: execute hands each task to an idle thread
 * or starts a new one, with no bound on the thread count.
 */
package com.tencent.ysdk.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shell's worker threads for network calls and other background work.
 */
public class ThreadPool {

    private static final ThreadPool instance = new ThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
