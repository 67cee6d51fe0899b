package com.qiyukf.desk.nimlib.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.constant.IAuthService;
import com.qiyukf.desk.nimlib.ipc.RemoteAgent;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.biz.request.LoginRequest;
import com.qiyukf.desk.nimlib.push.biz.request.LogoutRequest;
import com.qiyukf.desk.nimlib.push.net.LinkClient;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 认证管理：连接、登录、登出、被踢与断线重连，维护在线状态
 */
public class AuthManager {

    private Context context;
    private LinkClient linkClient;
    private LoginInfo loginInfo;
    private boolean manualLogin;
    private NetworkKeeper networkKeeper;
    private final Executor connector = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NIM_connect");
        t.setDaemon(true);
        return t;
    });

    public void startup(Context context, LinkClient linkClient) {
        this.context = context;
        this.linkClient = linkClient;
        networkKeeper = new NetworkKeeper(new NetworkKeeper.Callback() {
            @Override
            public void shouldReconnect() {
                reconnect();
            }

            @Override
            public void onNetworkUnavailable() {
                if (SDKState.getStatus().logined() || SDKState.getStatus() == StatusCode.CONNECTING
                        || SDKState.getStatus() == StatusCode.LOGINING) {
                    AuthManager.this.linkClient.disconnect();
                    updateStatus(StatusCode.NET_BROKEN);
                }
            }
        });
        networkKeeper.startup(context);
        // A stored account logs in again on start.
        LoginInfo stored = SDKCache.getAuthInfo();
        if (stored != null && stored.valid()) {
            login(stored, true);
        }
    }

    public void shutdown() {
        if (networkKeeper != null) {
            networkKeeper.shutdown();
            networkKeeper = null;
        }
    }

    /**
     * auto is true for a login from stored credentials or a reconnect.
     */
    public void login(LoginInfo info, boolean auto) {
        LoginInfo current = loginInfo;
        loginInfo = info;
        manualLogin = !auto;
        if (info == null || !info.valid()) {
            return;
        }
        if (linkClient.isConnected()) {
            // the account logged in on this link is not logged in again (the desk's foreground push start
            // calls this on each return): the call is answered as done
            if (SDKState.getStatus().logined() && current != null && info.getAccount().equals(current.getAccount())) {
                UICore.sharedInstance().onLoginDone(200);
                return;
            }
            sendLogin();
        } else {
            updateStatus(StatusCode.CONNECTING);
            // The LBS lookup and the connect run off the caller's (often the main) thread.
            connector.execute(linkClient::connect);
        }
    }

    public void logout() {
        if (linkClient.isConnected()) {
            linkClient.sendPacket(new LogoutRequest());
        }
        loginInfo = null;
        SDKCache.setAuthInfo(null);
        linkClient.disconnect();
        updateStatus(StatusCode.UNLOGIN);
    }

    public void onLoginDone(int resCode) {
        StatusCode status = StatusCode.statusOfResCode(resCode);
        NimLog.core("login done, code " + resCode);
        if (status != StatusCode.LOGINED) {
            loginInfo = status.wontAutoLogin() ? null : loginInfo;
            linkClient.disconnect();
        }
        updateStatus(status);
    }

    public void onKickOut(int reason, int clientType) {
        SDKState.setKickedClientType(clientType);
        loginInfo = null;
        SDKCache.setAuthInfo(null);
        linkClient.disconnect();
        updateStatus(reason == IAuthService.KickoutReason.KickByOtherPlatform ? StatusCode.KICK_BY_OTHER_CLIENT
                : StatusCode.KICKOUT);
    }

    public void onConnectionChange(int state) {
        if (state == LinkClient.STATE_CONNECTED) {
            sendLogin();
        } else if (state == LinkClient.STATE_DISCONNECTED) {
            StatusCode status = SDKState.getStatus();
            if (!status.wontAutoLogin() && status != StatusCode.UNLOGIN) {
                updateStatus(StatusCode.NET_BROKEN);
            }
        }
    }

    public void updateStatus(StatusCode status) {
        if (SDKState.getStatus() == status) {
            return;
        }
        NimLog.core("status " + SDKState.getStatus() + " -> " + status);
        SDKState.setStatus(status);
        if (networkKeeper != null) {
            networkKeeper.onStatusChange(status);
        }
        RemoteAgent.onStatusChange(status);
    }

    private void reconnect() {
        if (loginInfo != null && !SDKState.getStatus().logined() && !linkClient.isConnecting()) {
            login(loginInfo, true);
        }
    }

    /**
     * The login packet: account, token, app key, client type and device. Before the key
     * exchange it travels inside the handshake.
     */
    private synchronized void sendLogin() {
        // a login still out on this link (inside its handshake, or awaiting its reply) goes once: a second
        // handshake on the link would break its stream
        if (loginInfo == null || SDKState.getStatus() == StatusCode.LOGINING) {
            return;
        }
        updateStatus(StatusCode.LOGINING);
        Property pres = new Property();
        pres.put(IAuthService.PresTag.appKey, loginInfo.getAppKey());
        pres.put(IAuthService.PresTag.appAccount, loginInfo.getAccount());
        pres.put(IAuthService.PresTag.loginToken, loginInfo.getToken());
        pres.put(IAuthService.PresTag.clientType, IAuthService.ClientType.Android);
        pres.put(IAuthService.PresTag.os, "Android " + Build.VERSION.RELEASE);
        pres.put(IAuthService.PresTag.manualLogin, manualLogin ? 1 : 0);
        pres.put(IAuthService.PresTag.deviceId, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        LoginRequest request = new LoginRequest();
        request.setPres(pres);
        PushClient.sharedInstance().sendRequest(request);
    }
}
