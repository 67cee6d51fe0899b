/*
 * Runs tasks through a static shared map of cached wrappers keyed by a prefixed name, so repeated
 * calls with one key reuse a stored result. A missing or stale entry is replaced by a new wrapper;
 * a fresh entry keeps its original task, and any task passed later is ignored. Stale entries are
 * swept after every call.
 */
package com.netease.mobidroid.cache;

import com.netease.mobidroid.utils.HbObjectUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class TimeoutCacheCallExecutor {
    /**
     * With SECONDS, the default window is 50 seconds, or 50000 ms.
     */
    private static final int DEFAULT_TIMEOUT = 50;
    private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;
    private static final Map<String, TimeoutCacheCallable<?>> TASKS = new ConcurrentHashMap<>();
    private static final String KEY_PREFIX = "Da.Hubble.";

    public static <T> T execute(String key, Callable<T> task,
                                int timeoutValue, TimeUnit timeoutUnit) {
        key = keyOf(key);
        TimeoutCacheCallable<T> cacheCallable = (TimeoutCacheCallable<T>) TASKS.get(key);
        if (HbObjectUtil.isNull(cacheCallable) || !cacheCallable.isFresh()) {
            cacheCallable = TimeoutCacheCallable.create(key, task, timeoutValue, timeoutUnit);
            TASKS.put(key, cacheCallable);
        }
        // A failed call returns null but stamps the time, keeping the entry fresh, so later calls
        // reuse the same wrapper and rerun its task.
        T t = cacheCallable.call();
        gc();
        return t;
    }

    public static <T> T execute(String key, Callable<T> task) {
        return execute(key, task, DEFAULT_TIMEOUT, DEFAULT_TIME_UNIT);
    }

    private static void gc() {
        // ConcurrentHashMap iteration allows removing entries inside this loop.
        for (Map.Entry<String, TimeoutCacheCallable<?>> entry : TASKS.entrySet()) {
            if (!entry.getValue().isFresh()) {
                TASKS.remove(entry.getKey());
            }
        }
    }

    private static String keyOf(String key) {
        return KEY_PREFIX + key;
    }
}
