/*
 * Base for handlers to which ResponseDispatcher passes each decoded Response.
 */
package com.qiyukf.desk.nimlib.biz.handler;

import com.qiyukf.desk.nimlib.biz.response.Response;

public abstract class BaseResponseHandler {
    public abstract void processResponse(Response response);
}
