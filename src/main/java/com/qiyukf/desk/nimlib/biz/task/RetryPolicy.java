/*
 * Holds a retry budget and a delay, with shared presets that send tasks copy before spending,
 * because decreaseAndGetCount changes the count in place.
 */
package com.qiyukf.desk.nimlib.biz.task;

public class RetryPolicy {

    public static final RetryPolicy DEFAULT = new RetryPolicy(0, 30);
    public static final RetryPolicy MESSAGE = new RetryPolicy(2, 15);
    public static final RetryPolicy FAST = new RetryPolicy(0, 10);
    public static final RetryPolicy NULL = null;

    private int count;
    private int delay;

    public RetryPolicy(int count, int delay) {
        this.count = count;
        this.delay = delay;
    }

    public RetryPolicy(RetryPolicy policy) {
        count = policy.count;
        delay = policy.delay;
    }

    public int getCount() {
        return count;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * This is a pre-decrement, so a count of 0 returns -1 on the first call.
     */
    public int decreaseAndGetCount() {
        return --count;
    }
}
