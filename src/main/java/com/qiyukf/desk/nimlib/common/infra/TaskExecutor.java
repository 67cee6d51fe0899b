package com.qiyukf.desk.nimlib.common.infra;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 带优先级的任务线程池。优先级数值大的先执行，同优先级按提交顺序。
 */
public class TaskExecutor {

    public static class Config {
        final int core;
        final int max;
        final int keepAlive;

        public Config(int core, int max, int keepAlive) {
            this.core = core;
            this.max = max;
            this.keepAlive = keepAlive;
        }
    }

    public static final Config singleThreadConfig = new Config(1, 1, 60);
    public static final Config defaultConfig = new Config(3, 3, 60);
    public static final Config DEFAULT_CONFIG = defaultConfig;

    private static final AtomicLong SEQ = new AtomicLong();

    private final String name;
    private final Config config;
    private ThreadPoolExecutor executor;

    public TaskExecutor() {
        this("TaskExecutor", defaultConfig, true);
    }

    public TaskExecutor(String name, Config config, boolean startup) {
        this.name = name;
        this.config = config;
        if (startup) {
            startup();
        }
    }

    public synchronized void startup() {
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "NIM_" + name + "#" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        executor = new ThreadPoolExecutor(config.core, config.max, config.keepAlive, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), factory);
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void execute(Runnable runnable) {
        execute(runnable, 0);
    }

    public synchronized void execute(Runnable runnable, int priority) {
        if (executor != null) {
            executor.execute(new PriorityRunnable(runnable, priority));
        }
    }

    private static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        private final Runnable runnable;
        private final int priority;
        private final long seq = SEQ.getAndIncrement();

        PriorityRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityRunnable o) {
            if (priority != o.priority) {
                return priority > o.priority ? -1 : 1;
            }
            return Long.compare(seq, o.seq);
        }
    }
}
