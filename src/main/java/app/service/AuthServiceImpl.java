/*
 * Implements the auth service by passing login, logout and kick requests to the UICore singleton.
 * Work that needs a reply is tagged with the current transaction from CurrentRequestHolder.
 * getKickedClientType only reads SDKState.
 */
package app.service;

import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.nimlib.sdk.auth.OnlineClient;

import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.OnlineClientImpl;
import com.qiyukf.desk.nimlib.biz.UICore;
import app.event.AbortableFutureBase;
import app.event.CurrentRequestHolder;
import com.qiyukf.desk.nimlib.biz.request.Request;

import packet.StringListPacket;

public class AuthServiceImpl extends CurrentRequestHolder implements AuthService {

    @Override
    public int getKickedClientType() {
        return SDKState.getKickedClientType();
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient onlineClient) {
        // Only OnlineClientImpl carries a device id. Other client types send nothing, and null is
        // returned either way.
        if (onlineClient instanceof OnlineClientImpl) {
            OnlineClientImpl deviceClient = (OnlineClientImpl) onlineClient;
            Request packet = new StringListPacket(deviceClient.getDeviceId());
            // Attaching the current transaction ties the server's reply to this call.
            packet.setAttachment(getCurrent());
            UICore.sharedInstance().sendRequest(packet);
        }
        return null;
    }

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo loginInfo) {
        UICore.sharedInstance().login(getCurrent(), loginInfo);
        // The future wraps the same LoginInfo that was passed in. Aborting it logs out and always
        // reports false.
        return new AbortableFutureBase<LoginInfo>(loginInfo) {
            @Override
            public boolean abort() {
                AuthServiceImpl.this.logout();
                return false;
            }
        };
    }

    @Override
    public void logout() {
        UICore.sharedInstance().logout();
    }
}
