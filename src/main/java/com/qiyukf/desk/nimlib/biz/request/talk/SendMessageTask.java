/*
 * A send task for a TalkRequest that holds the request's message Property. Before each retry it
 * puts 1 under tag 13 in that Property, then lets the base class decide. Results are ignored.
 */
package com.qiyukf.desk.nimlib.biz.request.talk;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.biz.task.SendRequestTask;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;

public class SendMessageTask extends SendRequestTask {

    private Property msgBody;

    public SendMessageTask(TalkRequest req, RetryPolicy policy) {
        super(req, policy);
        msgBody = req.getMsg();
    }

    @Override
    public boolean onRetry() {
        // set tag 13 on the message body before it is sent again
        msgBody.put(13, 1);
        // The tag is set before the base call, so the base class's answer is returned with the
        // Property already changed.
        return super.onRetry();
    }

    @Override
    public void onResult(Response res) {
    }
}
