/*
 * Wraps a task and remembers its last value, whether that run succeeded and when it ended. call
 * returns the remembered value only after a success still inside the timeout window; otherwise it
 * runs the task again, storing value and time on success, or stamping a failure and returning null
 * when the task throws.
 */
package com.netease.mobidroid.cache;

import com.netease.mobidroid.utils.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class TimeoutCacheCallable<T> implements CacheCallable<T> {
    private static final String TAG = "DA.TCC";
    private static final int CALL_ST_OK = 100;
    private static final int CALL_ST_FAILED = -1;
    private Callable<T> callable;
    private long lastCallTime;
    private int lastStatus;
    private int timeout;
    private TimeUnit timeUnit;
    private T lastValue;
    private String key;

    /**
     * A new wrapper starts with status 0, not CALL_ST_OK, so its first call runs the task.
     */
    static <X> TimeoutCacheCallable<X> create(String key, Callable<X> task,
                                              int timeoutValue, TimeUnit timeoutUnit) {
        TimeoutCacheCallable<X> cacheCallable = new TimeoutCacheCallable<>();
        cacheCallable.callable = task;
        cacheCallable.timeout = timeoutValue;
        cacheCallable.timeUnit = timeoutUnit;
        cacheCallable.key = key;
        return cacheCallable;
    }

    private boolean isLastCallSuccess() {
        return lastStatus == CALL_ST_OK;
    }

    private void setCallFailed() {
        lastCallTime = System.currentTimeMillis();
        this.lastStatus = CALL_ST_FAILED;
    }

    private void setCallSuccess() {
        lastCallTime = System.currentTimeMillis();
        this.lastStatus = CALL_ST_OK;
    }

    @Override
    public T call() {
        if (isLastCallSuccess() && isFresh()) {
            LogUtil.i(TAG, key + " cache hint");
            return lastValue;
        }

        try {
            LogUtil.i(TAG, key + " miss cache");
            this.lastValue = callable.call();
            // The time is taken after the task returns, so the window starts when the task
            // finishes.
            setCallSuccess();
            return lastValue;
        } catch (Exception e) {
            setCallFailed();
            LogUtil.i(TAG, "cache failed ...", e);
            return null;
        }
    }

    /**
     * With timeout 50 seconds and a call at time t, this holds until t + 50000 ms inclusive.
     */
    public boolean isFresh() {
        return (System.currentTimeMillis() - lastCallTime) <= timeUnit.toMillis(timeout);
    }
}
