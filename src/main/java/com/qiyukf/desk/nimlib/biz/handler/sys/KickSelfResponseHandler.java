/*
 * Handles the server's answer to a request to kick this account's other logged-in devices. When
 * the answer succeeds and names any kicked devices, each device id is wrapped in a client object
 * that carries only that id, and the batch is removed from the user session.
 */
package com.qiyukf.desk.nimlib.biz.handler.sys;

import com.qiyukf.desk.nimlib.biz.OnlineClientImpl;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.sys.KickSelfResponse;
import com.qiyukf.desk.nimlib.push.UserSession;

import java.util.ArrayList;

/**
 * 多端互踢逻辑的handler
 */
public class KickSelfResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        KickSelfResponse res = (KickSelfResponse) response;
        if (res.isSuccess() && res.getKickedList().size() > 0) {
            ArrayList<OnlineClientImpl> kickedClients = new ArrayList<OnlineClientImpl>(res.getKickedList().size());
            for (String del : res.getKickedList()) {
                OnlineClientImpl client = new OnlineClientImpl();
                client.setDeviceId(del);
                kickedClients.add(client);
            }
            UserSession.removeClients(kickedClients);
        }
        // Replies on failure too, with no result payload.
        reply(response, null);
    }
}
