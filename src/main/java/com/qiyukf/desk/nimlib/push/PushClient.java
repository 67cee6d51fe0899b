/*
 * Owns the push connection as one shared instance: a LinkClient carries packets, an AuthManager
 * handles login state, and a single-thread TaskExecutor runs response work. Incoming packets go
 * straight to the ResponseDispatcher, while connection-state codes are queued on the executor
 * before they reach the AuthManager. startup and shutdown move an atomic status through STOP,
 * STARTING, RUNNING and STOPING, so each runs once per cycle. restart, used after logout and
 * kick-out, chains the two with the context saved by startup.
 */
package com.qiyukf.desk.nimlib.push;

import android.content.Context;

import com.qiyukf.desk.nimlib.biz.handler.ResponseDispatcher;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.common.infra.TaskExecutor;
import com.qiyukf.desk.nimlib.ipc.model.PacketData;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.net.LinkClient;
import com.qiyukf.desk.nimlib.push.net.handler.NioResponse;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责连接、认证等
 */
public class PushClient {

    private static final String NAME = "Response";

    private static final int STATUS_STOP = 1;
    private static final int STATUS_STARTING = 2;
    private static final int STATUS_RUNNING = 3;
    private static final int STATUS_STOPING = 4;

    private static PushClient instance = new PushClient();

    /**
     * Each transition uses compareAndSet, so a startup while not stopped, or a shutdown while not
     * running, is ignored.
     */
    private AtomicInteger status = new AtomicInteger(STATUS_STOP);
    private Context context;
    private AuthManager authManager; //认证管理
    private LinkClient linkClient; // 连接 & 协议编解码器
    private TaskExecutor responseExecutor; //回调线程池
    private ResponseDispatcher responseDispatcher;

    /**
     * 全局递增包序号
     */
    private AtomicInteger mSerialId = new AtomicInteger(2);

    private PushClient() {
        this.authManager = new AuthManager();
        this.linkClient = new LinkClient(new LinkClient.Callback() {

            @Override
            public void onState(int code) {
                onConnectionChange(code);
            }

            @Override
            public void onPacket(NioResponse response) {
                // Packets are handed to the dispatcher on the link's calling thread; the
                // dispatcher was given the response executor when it was built.
                PushClient.this.responseDispatcher.dispatchPacket(response);
            }

            @Override
            public void onLowVersion() {

            }
        });
        this.responseExecutor = new TaskExecutor(NAME, TaskExecutor.singleThreadConfig, false);
        this.responseDispatcher = new ResponseDispatcher(true, responseExecutor, null);
    }

    public static PushClient sharedInstance() {
        return instance;
    }

    /**
     * 启动PushClient
     */
    public void startup(Context context) {
        if (status.compareAndSet(STATUS_STOP, STATUS_STARTING)) {
            NimLog.core("startup");
            // Stored for restart and for the Handler used by logout, so startup must run before
            // either of them.
            this.context = context;
            responseExecutor.startup();
            authManager.startup(context, linkClient);
            status.compareAndSet(STATUS_STARTING, STATUS_RUNNING);
        }
    }

    /**
     * 停止PushClient
     */
    public void shutdown() {
        if (status.compareAndSet(STATUS_RUNNING, STATUS_STOPING)) {
            NimLog.core("shutdown");
            linkClient.disconnect();
            authManager.shutdown();
            responseExecutor.shutdown();
            status.compareAndSet(STATUS_STOPING, STATUS_STOP);
        }
    }

    /**
     * Login
     *
     * @param loginInfo 登录信息
     */
    public void login(LoginInfo loginInfo) {
        authManager.login(loginInfo, false);
    }

    /**
     * 登出，并延迟重启PushClient
     */
    public void logout() {
        authManager.logout();

        // The restart is posted 100 ms later on a Handler built from the stored context, not run
        // inline right after logout.
        Handlers.newHandler(context).postDelayed(new Runnable() {
            @Override
            public void run() {
                restart();
            }
        }, 100);
    }

    /**
     * on login Done
     */
    public void onLoginDone(int resCode) {
        authManager.onLoginDone(resCode);
    }

    /**
     * On receive kick out packet
     */
    public void onKickOut(int reason, int clientType) {
        authManager.onKickOut(reason, clientType);

        // restart push client
        restart();
    }

    public void sendRequest(Request request) {
        // Each request gets a fresh id from getSerialId before it is sent; send below assigns no
        // id.
        request.getPacketHeader().setSerialId(getSerialId());
        linkClient.sendPacket(request);
    }

    public void send(final PacketData packet) {
        linkClient.sendPacket(packet);
    }

    public void onRequestUnsent(NioResponse resData) {
        // Passes a response for a request that never went out through the same dispatcher as
        // network packets, so it is handled like a normal reply.
        responseDispatcher.dispatchPacket(resData);
    }

    public void updateStatus(final StatusCode status) {
        authManager.updateStatus(status);
    }

    /**
     * 连接状态发生变化
     */
    private void onConnectionChange(final int state) {
        responseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Throwable is caught so that an error in the AuthManager only logs and does not
                // escape the task.
                try {
                    authManager.onConnectionChange(state);
                } catch (Throwable e) {
                    NimLog.core("handle connection change error");
                }
            }
        });
    }

    /**
     * Returns ids from 2 to 999. When the counter reaches 1000 it is put back to 3 and 2 is
     * returned, so 999 is followed by 2.
     */
    private short getSerialId() {
        // Ids pass through a short cast; the reset at 1000 keeps them far below the short limit of
        // 32767.
        short sid = (short) this.mSerialId.getAndAdd(1);
        if (sid >= 1000) {
            mSerialId.set(3); // 2~999 for requests
            sid = 2;
        }
        return sid;
    }

    private void restart() {
        // shutdown acts only from RUNNING, but startup still runs when the client is already
        // stopped, so restart also starts a stopped client.
        shutdown();
        startup(context);
    }
}
