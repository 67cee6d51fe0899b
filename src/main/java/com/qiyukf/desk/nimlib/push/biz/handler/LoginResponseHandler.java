/*
 * Routes a login reply either to the push-side flow or to the UI core, as chosen by the
 * constructor flag. On the push side it acts only while the SDK status is LOGINING and reports the
 * result code to PushClient. On success it also stores the client IP from info key 103 and sends a
 * SyncRequest. It then replaces or clears the online client list in UserSession.
 */
package com.qiyukf.desk.nimlib.push.biz.handler;

import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.OnlineClientImpl;
import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.UserPreferences;
import com.qiyukf.desk.nimlib.biz.constant.ISyncService;
import com.qiyukf.desk.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.push.PushClient;
import com.qiyukf.desk.nimlib.push.UserSession;
import com.qiyukf.desk.nimlib.push.biz.request.SyncRequest;
import com.qiyukf.desk.nimlib.push.biz.response.LoginResponse;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.StatusCode;

import java.util.ArrayList;

/**
 * 登陆结果回复handler
 */
public class LoginResponseHandler extends BaseResponseHandler {

    private static final String TAG = LoginResponseHandler.class.getSimpleName();

    /**
     * True selects the push-side path, which casts the response to LoginResponse; false only
     * forwards the result code to UICore.
     */
    private final boolean push;

    public LoginResponseHandler(boolean push) {
        this.push = push;
    }

    @Override
    public void processResponse(Response response) {
        if (push) {
            onLoginPush((LoginResponse) response);
        } else {
            onLoginUI(response);
        }
    }

    private void onLoginPush(LoginResponse response) {
        StatusCode status = SDKState.getStatus();
        // A reply that arrives when no login is in progress returns here, so it changes neither
        // PushClient nor the session's client list.
        if (status != StatusCode.LOGINING) {
            return;
        }
        PushClient.sharedInstance().onLoginDone(response.getResCode());
        if (response.isSuccess()) {
            onAfterLogin(response);
        }
        ArrayList<OnlineClientImpl> clients = response.getClients();
        // A null or empty client list clears the session's clients instead of leaving an earlier
        // list in place.
        if (clients != null && clients.size() > 0) {
            UserSession.setClients(clients);
        } else {
            UserSession.clearClients();
        }
    }

    private void onLoginUI(Response response) {
        UICore.sharedInstance().onLoginDone(response.getResCode());
    }

    private void onAfterLogin(LoginResponse response) {
        // 103: client ip
        UserPreferences.saveClientIp(response.getInfo().get(103));
        syncData();
    }

    private void syncData() {
        Property tags = new Property();
        tags.put(ISyncService.SyncPropTag.UNREAD_MESSAGE.value(), 0);
        tags.put(ISyncService.SyncPropTag.YSF_UNREAD_MSG.value(), 0);

        SyncRequest request = new SyncRequest();
        request.setTags(tags);
        PushClient.sharedInstance().sendRequest(request);
    }
}
