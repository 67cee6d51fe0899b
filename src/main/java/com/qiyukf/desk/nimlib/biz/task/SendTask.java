/*
 * Base class for queued sends: subclasses supply the request and handle the response, while the
 * retry policy decides what a timeout does. A timeout either resends the same task through UICore
 * or reports it unsent with code 408.
 */
package com.qiyukf.desk.nimlib.biz.task;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.push.net.handler.NioResponse;

public abstract class SendTask {

    private final RetryPolicy policy;

    public SendTask(RetryPolicy policy) {
        // The policy is copied so that decrements never touch the shared RetryPolicy presets.
        this.policy = policy == null ? null : new RetryPolicy(policy);
    }

    public abstract Request getRequest();

    public abstract void onResult(Response result);

    public boolean needRetry() {
        return policy != null && policy.getCount() > 0;
    }

    public boolean valid() {
        return getRequest() != null;
    }

    public int getTimeout() {
        return policy != null ? policy.getDelay() : 0;
    }

    public boolean onTimeout() {
        boolean handled = false;
        if (policy != null) {
            int retry = policy.decreaseAndGetCount();
            // With MESSAGE (count 2), timeouts yield 1 and then 0, each resending, and then -1
            // reports 408; below -1 nothing happens and false is returned.
            if (retry == -1) {
                // 408: request timed out
                onUnsent((short) 408);
            } else if (retry >= -1) {
                handled = onRetry();
            }
        }
        return handled;
    }

    protected boolean onRetry() {
        resend(getRequest());
        return true;
    }

    public final void onUnsent(short code) {
        NioResponse response = NioResponse.errorResponse(getRequest(), code);
        UICore.sharedInstance().onRequestUnsent(response);
    }

    final void resend(Request request) {
        // Resets the packet header before the task is queued again.
        request.getPacketHeader().reset();
        UICore.sharedInstance().addSendTask(SendTask.this);
    }
}
