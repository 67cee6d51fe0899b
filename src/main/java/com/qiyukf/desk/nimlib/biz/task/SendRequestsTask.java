/*
 * Sends a list of requests one at a time through a single task, re-queuing itself with UICore
 * after each response to send the next. The index current selects the request that getRequest
 * returns. onResult reports each response, then calls onResults once the chain ends.
 */
package com.qiyukf.desk.nimlib.biz.task;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.biz.response.Response;

import java.util.List;

public class SendRequestsTask extends SendTask {

    protected final List<? extends Request> requests;
    private final boolean independent;
    private int current;

    public SendRequestsTask(List<? extends Request> requests, boolean independent, RetryPolicy policy) {
        super(policy);
        this.requests = requests;
        this.independent = independent;
    }

    protected void onResults() {
    }

    protected void onResult(Request request, Response result) {
    }

    @Override
    public final Request getRequest() {
        return getCurrent();
    }

    @Override
    public final void onResult(Response result) {
        onResult(requests.get(current), result);
        // The ternary binds looser than ||, so a failed response stops a dependent chain, while an
        // independent chain moves on regardless.
        boolean hasNext = independent || result.isSuccess() ? onNext() : false;
        if (!hasNext) {
            onResults();
        }
    }

    protected final boolean onNext() {
        boolean hasNext = false;
        if (++current < requests.size()) {
            hasNext = true;
            UICore.sharedInstance().addSendTask(SendRequestsTask.this);
        }

        return hasNext;
    }

    protected final Request getCurrent() {
        return requests.get(current);
    }
}
