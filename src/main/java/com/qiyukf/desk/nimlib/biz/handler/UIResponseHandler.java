/*
 * Base for handlers that answer a UI-side caller. reply gets the Request that produced the
 * response from UICore. When that request's attachment is a Transaction, it stores the response's
 * result code and the given reply there and passes the transaction to CallDispatcher.reply. With
 * no request, or another attachment type, nothing is sent.
 */
package com.qiyukf.desk.nimlib.biz.handler;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.biz.response.Response;
import app.event.CallDispatcher;
import com.qiyukf.desk.nimlib.invocation.Transaction;

import java.io.Serializable;

public abstract class UIResponseHandler extends BaseResponseHandler {
    
    protected Request retrieveRequest(Response response) {
        return UICore.sharedInstance().retrieveRequest(response);
    }
    
    protected void reply(Response response, Serializable reply) {
        Request request = retrieveRequest(response);
        if (request != null && request.getAttachment() != null && request.getAttachment() instanceof Transaction) {
            Transaction transaction = (Transaction) request.getAttachment();
            transaction.setResult(response.getResCode());
            transaction.setReply(reply);
            CallDispatcher.reply(transaction);
        }
    }
}
