/*
 * Handles a kick-out notification by casting the incoming response to KickOutNotify and handing
 * its reason and client type to the shared PushClient.
 */
package com.qiyukf.desk.nimlib.push.biz.handler;

import com.qiyukf.desk.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.sys.KickOutNotify;
import com.qiyukf.desk.nimlib.push.PushClient;

/**
 * 踢下线通知handler
 */
public class KickOutNotifyHandler extends BaseResponseHandler {
    @Override
    public void processResponse(Response response) {
        KickOutNotify kickOut = (KickOutNotify) response;
        PushClient.sharedInstance().onKickOut(kickOut.getReason(), kickOut.getClientType());
    }
}
