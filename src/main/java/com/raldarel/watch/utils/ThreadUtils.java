/*
 * One shared single-thread executor: submitted tasks run one at a time, in submission order, off
 * the caller's thread.
 */
package com.raldarel.watch.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
