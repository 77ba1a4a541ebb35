/*
 * Lazily builds one shared three-thread pool and returns that same executor to every caller.
 */
package com.ralvalor.jwt.location.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Platform {

    private static ExecutorService cachedThreadPool = null;

    /**
     * Synchronized so two simultaneous first callers cannot each build a pool.
     */
    public static synchronized ExecutorService get() {
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newFixedThreadPool(3);
        }
        return cachedThreadPool;
    }
}
