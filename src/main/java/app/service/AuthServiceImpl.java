package app.service;

import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.auth.AuthService;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.nimlib.sdk.auth.OnlineClient;

import app.account.ClientTypeUtils;
import app.client.DeviceClient;
import app.client.EventBus;
import app.event.AbortableFutureBase;
import app.event.CurrentRequestHolder;
import app.protocol.Packet;

import packet.StringListPacket;

public class AuthServiceImpl extends CurrentRequestHolder implements AuthService {

    @Override
    public int getKickedClientType() {
        return ClientTypeUtils.getClientType();
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient onlineClient) {
        if (onlineClient instanceof DeviceClient) {
            DeviceClient deviceClient = (DeviceClient) onlineClient;
            Packet packet = new StringListPacket(deviceClient.getDeviceId());
            // The result reaches the caller through the current request callback, not through a
            // returned future.
            packet.setCallback(getCurrent());
            EventBus.getInstance().post(packet);
        }
        return null;
    }

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo loginInfo) {
        EventBus.getInstance().login(getCurrent(), loginInfo);
        return new AbortableFutureBase<LoginInfo>(loginInfo) {
            @Override
            public boolean abort() {
                // Aborting logs out rather than cancelling the pending login, and always reports
                // false.
                AuthServiceImpl.this.logout();
                return false;
            }
        };
    }

    @Override
    public void logout() {
        EventBus.getInstance().logout();
    }
}
