/*
 * Shares one cached thread pool, created on the first executor() call, through the holder idiom,
 * whose class initialization is thread-safe.
 */
package com.netease.mobidroid;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DAExecutor {

    private Executor mExecutor;

    private static class SingletonHolder
    {
        private static final DAExecutor INSTANCE = new DAExecutor();
    }

    private DAExecutor()
    {
        mExecutor = Executors.newCachedThreadPool();
    }

    public static Executor executor()
    {
        return SingletonHolder.INSTANCE.mExecutor;
    }
}
