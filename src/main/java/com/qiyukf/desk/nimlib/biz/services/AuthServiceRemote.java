/*
 * Forwards authentication calls to the UICore singleton, tying each one to the transaction that
 * getCurrent() returns. login starts the login and returns a future that wraps the same LoginInfo;
 * aborting that future logs out. kickOtherClient builds a request from the client's device id and
 * attaches the current transaction, so the server response is matched back to the caller.
 * kickOtherClient returns null, and the kicked client type is read from shared SDKState.
 */
package com.qiyukf.desk.nimlib.biz.services;

import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.OnlineClientImpl;
import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.request.sys.KickSelfRequest;
import app.event.AbortableFutureBase;
import app.event.CurrentRequestHolder;
import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.nimlib.sdk.auth.OnlineClient;

public class AuthServiceRemote extends CurrentRequestHolder implements AuthService {
    @Override
    public AbortableFuture login(LoginInfo loginInfo) {
        // The login runs through UICore and is bound to the current transaction; the returned
        // future only holds the LoginInfo for abort to act on.
        UICore.sharedInstance().login(getCurrent(), loginInfo);
        return new AbortableFutureBase<LoginInfo>(loginInfo) {

            @Override
            public boolean abort() {
                // Abort does not cancel a single request. It logs out the whole session and always
                // reports false.
                AuthServiceRemote.this.logout();
                return false;
            }
        };
    }

    @Override
    public void logout() {
        UICore.sharedInstance().logout();
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient onlineClient) {
        // Only an OnlineClientImpl carries a device id; for any other OnlineClient no request is
        // sent.
        if (onlineClient instanceof OnlineClientImpl) {
            OnlineClientImpl impl = (OnlineClientImpl) onlineClient;
            KickSelfRequest request = new KickSelfRequest(impl.getDeviceId());
            request.setAttachment(getCurrent());
            UICore.sharedInstance().sendRequest(request);
        }

        return null;
    }

    @Override
    public int getKickedClientType() {
        return SDKState.getKickedClientType();
    }
}
