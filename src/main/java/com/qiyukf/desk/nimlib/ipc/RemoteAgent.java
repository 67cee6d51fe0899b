package com.qiyukf.desk.nimlib.ipc;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.push.UserSession;
import com.qiyukf.desk.nimlib.push.net.handler.NioResponse;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;
import com.qiyukf.desk.nimlib.sdk.StatusCode;

/**
 * 推送侧到界面侧的通道。NimService 与界面在同一进程，事件直接交给 UICore 与观察者。
 */
public class RemoteAgent {

    /**
     * The UI side reads its own copy: the push side goes on reading the same packet.
     */
    public static void response(NioResponse packet) {
        NioResponse copy = new NioResponse();
        copy.header = packet.header.duplicate();
        copy.body = packet.body == null ? null : new Unpack(packet.body.getBuffer());
        UICore.sharedInstance().onPacket(copy);
    }

    public static void onStatusChange(StatusCode status) {
        NotificationCenter.notifyOnlineStatus(status);
    }

    public static void onOnlineClientsChange() {
        NotificationCenter.notifyOtherClients(UserSession.getClients());
    }
}
