/*
 * Applies a login status change to the online client list in UserSession, for successful responses
 * only: type 1 replaces the whole list, 2 adds the given clients and 3 removes them.
 */
package com.qiyukf.desk.nimlib.push.biz.handler;

import com.qiyukf.desk.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.push.UserSession;
import com.qiyukf.desk.nimlib.push.biz.response.LoginStatusNotify;

/**
 * 登陆状态改变通知handler
 */
public class LoginStatusNotifyHandler extends BaseResponseHandler {
    @Override
    public void processResponse(Response response) {
        if (response.isSuccess()) {
            LoginStatusNotify pushInfo = (LoginStatusNotify) response;
            switch (pushInfo.getType()) {
                case Type.all:
                    UserSession.setClients(pushInfo.getClients());
                    break;
                case Type.online:
                    UserSession.addClients(pushInfo.getClients());
                    break;
                case Type.offline:
                    UserSession.removeClients(pushInfo.getClients());
                    break;
                // Any other type value is ignored and leaves the session's clients unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * These are the codes that the type byte read by LoginStatusNotify is matched against; the
     * byte widens to int for the switch.
     */
    public interface Type {
        int all = 1;
        int online = 2;
        int offline = 3;
    }

}
