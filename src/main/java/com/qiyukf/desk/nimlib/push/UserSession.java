/*
 * Keeps the account's other online clients in one static list, where an empty list is stored as
 * null. Each mutation runs synchronized on the class and ends in notifyChanged. notifyChanged
 * always tells RemoteAgent. When the service is not bound and clients remain, it also clears the
 * saved auto-login, account and staff and logs PushClient out.
 */
package com.qiyukf.desk.nimlib.push;

import app.session2.PrefsStore;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.OnlineClientImpl;
import com.qiyukf.desk.nimlib.ipc.RemoteAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录会话信息
 */
public class UserSession {

    private static ArrayList<OnlineClientImpl> clients;

    public synchronized static void clearClients() {
        // Notifies only when clients were actually present before clearing.
        boolean needNotify = (clients != null) && (clients.size() > 0);
        clients = null;

        if (needNotify) {
            notifyChanged();
        }
    }

    /**
     * Not synchronized, and returns the live list, which may be null.
     */
    public static ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }

    public synchronized static void setClients(ArrayList<OnlineClientImpl> clients) {
        UserSession.clients = clients;

        notifyChanged();
    }

    public synchronized static void removeClients(List<OnlineClientImpl> clients) {
        removeInner(clients);
        notifyChanged();
    }

    public synchronized static void addClients(List<OnlineClientImpl> clients) {
        // Removing first means a client added again is not listed twice, with matches found by
        // equals.
        removeInner(clients);
        if (getClients() == null) {
            UserSession.clients = new ArrayList<>();
        }

        for (OnlineClientImpl client : clients) {
            getClients().add(client);
        }

        notifyChanged();
    }

    private synchronized static void removeInner(List<OnlineClientImpl> clients) {
        if (getClients() != null) {
            for (OnlineClientImpl client : clients) {
                getClients().remove(client);
            }
            if (getClients().size() == 0) {
                // An emptied list becomes null, so an empty list is never kept.
                UserSession.clients = null;
            }
        }
    }

    private static void notifyChanged() {
        if (!SDKState.serviceBound() && (getClients() != null) && (getClients().size() > 0)) {
            PrefsStore.setAutoLogin(false);
            PrefsStore.setAccount(null);
            PrefsStore.setStaff(null);
            PushClient.sharedInstance().logout();
        }

        //RemoteAgent 发事件
        RemoteAgent.onOnlineClientsChange();
    }
}
