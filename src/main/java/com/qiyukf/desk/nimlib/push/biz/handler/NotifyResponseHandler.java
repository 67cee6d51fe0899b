/*
 * Acknowledges a notify packet by sending a MarkReadRequest that carries its notify id and inner
 * header. It sends through PushClient when the push flag is set, or otherwise through UICore with
 * RetryPolicy.NULL.
 */
package com.qiyukf.desk.nimlib.push.biz.handler;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.desk.nimlib.biz.handler.ResponseFactory;
import com.qiyukf.desk.nimlib.biz.request.notify.MarkReadRequest;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.push.PushClient;
import com.qiyukf.desk.nimlib.push.biz.response.NotifyResponse;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;

/**
 * notify包handler
 */
public class NotifyResponseHandler extends BaseResponseHandler {
    /**
     * Chooses which side's response factory is checked and which channel sends the
     * acknowledgement.
     */
    private final boolean push;

    public NotifyResponseHandler(boolean push) {
        this.push = push;
    }

    @Override
    public void processResponse(Response resp) {
        NotifyResponse response = (NotifyResponse) resp;
        PacketHeader header = response.getInnerHeader();
        // No acknowledgement is sent for a zero notify id, or when this side's response factory
        // has no registration for the inner header.
        if (response.getNotifyId() == 0 || !ResponseFactory.getInstance(push).registered(header)) {
            return;
        }

        MarkReadRequest request = new MarkReadRequest();
        request.setMsgId(response.getNotifyId());
        request.setHeader(response.getInnerHeader());
        if (push) {
            PushClient.sharedInstance().sendRequest(request);
        } else {
            UICore.sharedInstance().sendRequest(request, RetryPolicy.NULL);
        }
    }
}
