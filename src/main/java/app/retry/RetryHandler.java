/*
 * Tracks retries for one packet session using a private copy of a RetryPolicy. Each retry resets
 * the packet header and hands this handler to the EventBus to resend. Once retries run out, an
 * error message carrying code 408 is posted.
 */
package app.retry;

import command.BaseCommand;
import core.EventBus;
import protocol.Packet;

/**
 * 超时重试帮助类
 */
public abstract class RetryHandler {

    private boolean finished = false;
    private final RetryPolicy policy;

    public RetryHandler(RetryPolicy policy) {
        // The copy keeps consume() from draining shared presets such as DEFAULT_POLICY. A null
        // policy means no retries at all.
        this.policy = policy == null ? null : new RetryPolicy(policy);
    }

    public int getLimit() {
        return policy != null ? policy.getLimit() : 0;
    }

    public boolean hasRetriesLeft() {
        return policy != null && policy.getRemaining() > 0;
    }

    public boolean retry() {
        // With remaining 0, the first call consumes to -1, still executes once and marks finished.
        // The next call consumes to -2 and returns false.
        if (policy == null || policy.consume() < -1) {
            return false;
        }

        finished = policy.getRemaining() == -1;
        return execute();
    }

    protected boolean execute() {
        finish(getSession());
        return true;
    }

    public boolean retryOrFail() {
        if (policy == null) {
            return false;
        }

        int left = policy.consume();
        // With remaining 2, this consumes to 1 and executes. With remaining 0, it reaches -1 and
        // fails with 408 instead of executing; it also fails once retry() has set finished.
        if (left != -1 && !finished) {
            if (left < -1) {
                return false;
            }
            return execute();

        } else {
            failWith((short) 408);
            return false;
        }
    }

    public final void failWith(short code) {
        BaseCommand.ErrorMessage error = BaseCommand.ErrorMessage.create(getSession().getHeader(), code);
        EventBus.getInstance().post(error);
    }

    final void finish(Packet session) {
        session.getHeader().reset();
        EventBus.getInstance().resend(this);
    }

    public boolean hasSession() {
        return getSession() != null;
    }

    public abstract Packet getSession();

    public abstract void dispatch(BaseCommand response);
}
