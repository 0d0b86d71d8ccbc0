/*
 * Gives one cached thread pool shared by the whole process. Threads are created as tasks arrive
 * and reused while idle, idle ones end after a minute, and all are named gecko-default.
 */
package com.bykv.vk.openvk.preload.geckox;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors. Their threads are daemons, so they don't keep the process alive.
 */
public class GeckoExecutors {

    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "gecko-default");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor getDefaultExecutor() {
        return DEFAULT;
    }
}
