/*
 * Turns received packets into Response objects and processes them on an executor. dispatchPacket
 * asks the factory for a priority and queues a task. The task builds the Response, and in push
 * mode it forwards the raw packet to the UI process. It then handles any packet embedded in the
 * body first, and finally runs onPreProcess, the matching handler and onProcessed. The push flag
 * is fixed at construction; it selects the factory instance and decides between forwarding and
 * substituting a FakeResponse.
 */
package com.qiyukf.desk.nimlib.biz.handler;

import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.common.infra.TaskExecutor;
import com.qiyukf.desk.nimlib.ipc.RemoteAgent;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.net.handler.NioResponse;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

public class ResponseDispatcher {

    private boolean push;

    private TaskExecutor executor;
    private ResponseFactory factory;
    private ResponseProcessListener listener;

    public ResponseDispatcher(boolean push, TaskExecutor executor, ResponseProcessListener listener) {
        this.push = push;
        this.executor = executor;
        this.listener = listener;
        this.factory = ResponseFactory.getInstance(push);
    }

    public void dispatchPacket(NioResponse packet) {
        dispatchPacket(packet.header, packet.body);
    }

    private void dispatchPacket(PacketHeader header, Unpack body) {
        Integer priority = factory.queryResponsePriority(header);
        dispatchPacket(header, body, priority);
    }

    /**
     * A null priority goes to the plain execute overload, so packets the factory assigns no
     * priority are queued without one.
     */
    private void dispatchPacket(final PacketHeader header, final Unpack body, final Integer priority) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                handlePacket(header, body, priority);
            }
        };

        if (priority == null) {
            executor.execute(task);
        } else {
            executor.execute(task, priority);
        }
    }

    private void handlePacket(PacketHeader header, Unpack body, Integer priority) {
        Response response = makeResponse(header, body);
        if (response == null) {
            return;
        }
        response.setHeader(header);

        boolean singlePacket = !response.hasBody()/* 单包逻辑，没有 body，直接认为是单包 */
                || body == null;/* 多包，但是服务器没返回 body，也认为是单包 */

        boolean baseHeaderNeeded = false;
        PacketHeader baseHeader = null;
        Unpack baseBody = null;
        // A null result from unpackBody means there is no embedded packet; otherwise the buffer
        // starts with the inner PacketHeader, read here, followed by the inner body. If either
        // step throws, singlePacket stays false and this response is never executed.
        if (!singlePacket) {
            try {
                baseBody = response.unpackBody(body);
                baseHeaderNeeded = baseBody != null;
                if (baseHeaderNeeded) {
                    baseHeader = new PacketHeader();
                    baseBody.popMarshallable(baseHeader);
                }
                singlePacket = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (singlePacket) {
            // The inner packet is handled recursively on this same thread before the outer
            // response, so its handler and listener calls finish first.
            if (baseHeaderNeeded) {
                Class<? extends Response> clazz = null;
                // In push mode, an inner packet with no Response class stops all handling, so the
                // outer response is skipped too. Without push, the inner packet is handled
                // regardless.
                if (push) {
                    clazz = factory.queryResponseClass(baseHeader);
                    if (clazz == null) {
                        return;
                    }
                }
                // 内嵌包不带优先级
                handlePacket(baseHeader, baseBody, null);
            }

            NimLog.v("core", "handle packet: " + header);
            executeResponse(response);
        }
    }

    private Response makeResponse(PacketHeader header, Unpack body) {
        Response response = factory.newResponse(header);

        // Forwarding happens before the null check, so in push mode a packet lacking a Response
        // class still reaches the UI process when the service is bound, and then handling stops.
        if (push) {
            // 服务已绑定或该包已注册时，转发给 UI 进程
            if (SDKState.serviceBound() || factory.registered(header)) {
                sendToUI(header, body);
            }
        }

        if (response == null && !push) {/* 没有对应的 Response 时用空响应代替 */
            response = new FakeResponse();
        }
        return response;
    }

    /**
     * The order is onPreProcess, handler, onProcessed. A Throwable from any step is logged and
     * skips the remaining steps for this response only.
     */
    private void executeResponse(Response response) {
        try {
            if (listener != null) {
                listener.onPreProcess(response);
            }
            BaseResponseHandler handler = factory.queryResponseHandler(response);
            if (handler != null) {
                handler.processResponse(response);
            }
            if (listener != null) {
                listener.onProcessed(response);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            NimLog.i("core", "process response exception: " + e + " on packet: " + response.getHeader());
        }
    }

    private void sendToUI(PacketHeader header, Unpack body) {
        NioResponse packet = new NioResponse();
        packet.header = header;
        packet.body = body;
        RemoteAgent.response(packet);
    }

    /**
     * unpackBody always returns null, so a FakeResponse never yields an embedded packet even when
     * a body is present.
     */
    public static class FakeResponse extends Response {
        @Override
        public Unpack unpackBody(Unpack buffer) throws Exception {
            return null;
        }
    }
}
