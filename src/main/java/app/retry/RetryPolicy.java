/*
 * Holds a mutable count of remaining retries plus a limit value, with a few shared presets.
 * consume() decrements and returns the new count, so the count can go below zero.
 */
package app.retry;

/**
 * 重试策略
 */
public class RetryPolicy {

    // 重试次数
    private int remaining;
    private int limit;

    public static final RetryPolicy DEFAULT_POLICY = new RetryPolicy(0, 30);
    public static final RetryPolicy SHORT_POLICY = new RetryPolicy(2, 15);
    public static final RetryPolicy ONCE_POLICY = new RetryPolicy(0, 10);
    /**
     * A null policy, which RetryHandler treats as having no retries.
     */
    public static final RetryPolicy NONE = null;

    public RetryPolicy(int remaining, int limit) {
        this.remaining = remaining;
        this.limit = limit;
    }

    public int consume() {
        return --remaining;
    }

    public int getRemaining() {
        return remaining;
    }

    public int getLimit() {
        return limit;
    }

    public RetryPolicy(RetryPolicy policy) {
        this.remaining = policy.remaining;
        this.limit = policy.limit;
    }
}
