/*
 * Wraps one request as a send task, using DEFAULT retry unless a policy is given; onResult ignores
 * the response, so subclasses override it to react.
 */
package com.qiyukf.desk.nimlib.biz.task;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.biz.response.Response;

public class SendRequestTask extends SendTask {

    protected final Request request;

    public SendRequestTask(Request request) {
        this(request, RetryPolicy.DEFAULT);
    }

    public SendRequestTask(Request request, RetryPolicy policy) {
        super(policy);
        this.request = request;
    }

    @Override
    public final Request getRequest() {
        return request;
    }

    @Override
    public void onResult(Response result) {

    }
}
