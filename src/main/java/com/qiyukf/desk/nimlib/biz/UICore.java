package com.qiyukf.desk.nimlib.biz;

import android.os.Handler;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.handler.ResponseDispatcher;
import com.qiyukf.desk.nimlib.database.NimDatabases;
import com.qiyukf.desk.nimlib.biz.handler.ResponseProcessListener;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.biz.task.SendRequestTask;
import com.qiyukf.desk.nimlib.biz.task.SendTask;
import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.common.infra.TaskExecutor;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.PushClient;
import com.qiyukf.desk.nimlib.push.net.handler.NioResponse;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.event.CallDispatcher;

/**
 * 界面侧核心：发请求、按序号配对回复、超时重发，处理推送侧转来的包，回复登录调用
 */
public class UICore {

    private static final UICore instance = new UICore();

    private final Map<Short, SendTask> pending = new HashMap<>();
    private final AtomicInteger unsent = new AtomicInteger();
    private TaskExecutor executor;
    private ResponseDispatcher dispatcher;
    private Handler timeoutHandler;
    private Transaction loginTransaction;

    public static UICore sharedInstance() {
        return instance;
    }

    public synchronized void startup() {
        if (executor != null) {
            return;
        }
        executor = new TaskExecutor("UICore", TaskExecutor.singleThreadConfig, true);
        // The UI side lives with the push client in this process: it is always bound.
        SDKState.serviceBound(true);
        timeoutHandler = Handlers.sharedInstance().newHandler();
        dispatcher = new ResponseDispatcher(false, executor, new ResponseProcessListener() {
            @Override
            public void onPreProcess(Response response) {
            }

            @Override
            public void onProcessed(Response response) {
                SendTask task = takeTask(response);
                if (task != null) {
                    task.onResult(response);
                }
            }
        });
    }

    /**
     * A packet the push side received (or a request it could not send) for the UI side.
     */
    public void onPacket(NioResponse packet) {
        dispatcher.dispatchPacket(packet);
    }

    public void login(Transaction transaction, LoginInfo info) {
        loginTransaction = transaction;
        SDKCache.setAuthInfo(info);
        NimDatabases.getInstance().open(SDKCache.getContext(), info.getAccount());
        PushClient.sharedInstance().login(info);
    }

    public void logout() {
        PushClient.sharedInstance().logout();
    }

    /**
     * Replies to the pending login call with the server's code.
     */
    public void onLoginDone(int resCode) {
        Transaction transaction = loginTransaction;
        loginTransaction = null;
        if (transaction != null) {
            transaction.setResult(resCode);
            transaction.setReply(resCode == 200 ? SDKCache.getAuthInfo() : null);
            CallDispatcher.reply(transaction);
        }
    }

    public void sendRequest(Request request) {
        addSendTask(new SendRequestTask(request));
    }

    public void sendRequest(Request request, RetryPolicy policy) {
        addSendTask(new SendRequestTask(request, policy));
    }

    /**
     * Sends the task's request; while offline the task fails at once with 415. A task with a
     * timeout waits for its reply and is retried or failed by onTimeout.
     */
    public void addSendTask(final SendTask task) {
        if (!task.valid()) {
            return;
        }
        Request request = task.getRequest();
        if (!SDKState.getStatus().logined() && !(request instanceof com.qiyukf.desk.nimlib.push.biz.request.LoginRequest)) {
            NimLog.i("ui", "not logged in, request unsent: " + request.getPacketHeader());
            // an unsent request gets a serial of its own below 0, so its 415 answer finds it
            short serial = (short) -(1 + (unsent.getAndIncrement() & 0x3fff));
            request.getPacketHeader().setSerialId(serial);
            synchronized (pending) {
                pending.put(serial, task);
            }
            task.onUnsent((short) 415);
            return;
        }
        final short serial;
        synchronized (pending) {
            PushClient.sharedInstance().sendRequest(request);
            serial = request.getPacketHeader().getSerialId();
            pending.put(serial, task);
        }
        if (task.getTimeout() > 0) {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (pending) {
                        if (pending.get(serial) != task) {
                            return;
                        }
                    }
                    // A resend queues the task under a new serial; a final timeout answers
                    // it under this one with 408.
                    if (task.onTimeout()) {
                        synchronized (pending) {
                            if (pending.get(serial) == task) {
                                pending.remove(serial);
                            }
                        }
                    }
                }
            }, task.getTimeout() * 1000L);
        }
    }

    public Request retrieveRequest(Response response) {
        synchronized (pending) {
            SendTask task = pending.get(response.serialid());
            return task != null && matches(task.getRequest(), response) ? task.getRequest() : null;
        }
    }

    public void onRequestUnsent(NioResponse response) {
        if (response != null) {
            dispatcher.dispatchPacket(response);
        }
    }

    private SendTask takeTask(Response response) {
        synchronized (pending) {
            SendTask task = pending.get(response.serialid());
            if (task != null && matches(task.getRequest(), response)) {
                pending.remove(response.serialid());
                return task;
            }
            return null;
        }
    }

    private static boolean matches(Request request, Response response) {
        return request.getPacketHeader().getServiceId() == response.getHeader().getServiceId()
                && request.getPacketHeader().getCommandId() == response.getHeader().getCommandId();
    }
}
