package com.qiyukf.desk.nimlib.invocation;

import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.auth.OnlineClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

import app.event.CallDispatcher;

/**
 * 向观察者发送事件：键为观察接口名与 observe 方法名
 */
public class NotificationCenter {

    private static void notify(Class<?> observerClass, String method, Object event) {
        Transaction t = new Transaction().setKey(observerClass.getSimpleName() + "/" + method)
                .setArgs(new Object[]{event});
        CallDispatcher.notify(t);
    }

    public static void notifyOnlineStatus(StatusCode status) {
        notify(AuthServiceObserver.class, "observeOnlineStatus", status);
    }

    public static void notifyOtherClients(List<? extends OnlineClient> clients) {
        notify(AuthServiceObserver.class, "observeOtherClients",
                clients == null ? new ArrayList<OnlineClient>() : new ArrayList<OnlineClient>(clients));
    }

    public static void notifyLogout(int reason) {
        notify(AuthServiceObserver.class, "observeLogout", reason);
    }

    public static void notifyReceiveMessage(List<? extends IMMessage> messages) {
        notify(MsgServiceObserve.class, "observeReceiveMessage", new ArrayList<IMMessage>(messages));
    }

    public static void notifyMsgStatus(IMMessage message) {
        notify(MsgServiceObserve.class, "observeMsgStatus", message);
    }

    public static void notifyAttachmentProgress(String uuid, long transferred, long total) {
        notify(MsgServiceObserve.class, "observeAttachmentProgress", new AttachmentProgress(uuid, transferred, total));
    }

    public static void notifyCustomNotification(CustomNotification notification) {
        notify(MsgServiceObserve.class, "observeCustomNotification", notification);
    }

    public static void notifyRecentContact(RecentContact recent) {
        List<RecentContact> list = new ArrayList<>(1);
        list.add(recent);
        notify(MsgServiceObserve.class, "observeRecentContact", list);
    }

    public static void notifyRecentContact(List<? extends RecentContact> recents) {
        notify(MsgServiceObserve.class, "observeRecentContact", new ArrayList<RecentContact>(recents));
    }

    public static void notifyRecentContactDeleted(RecentContact recent) {
        notify(MsgServiceObserve.class, "observeRecentContactDeleted", recent);
    }

    public static void notifyReceiveSystemMsg(SystemMessage message) {
        notify(MsgServiceObserve.class, "observeReceiveSystemMsg", message);
    }

    public static void notifySystemMsgUnreadCount(int count) {
        notify(MsgServiceObserve.class, "observeUnreadCountChange", count);
    }
}
