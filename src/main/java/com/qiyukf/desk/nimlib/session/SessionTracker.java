package com.qiyukf.desk.nimlib.session;

import app.notification.MessageNotifier;

import com.qiyukf.rpccommon.http.download.DownloadRegistry;
import com.qiyukf.desk.nimlib.net.http.upload.NosManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SessionTracker {

    private Set<String> pendingUuids = Collections.synchronizedSet(new HashSet<>());
    private Set<String> activeUuids = Collections.synchronizedSet(new HashSet<>());
    private MsgAttachmentCreator store = MsgAttachmentCreator.getInstance();

    private SessionTracker() {
    }

    private static SessionTracker instance = new SessionTracker();

    public static SessionTracker getInstance() {
        return instance;
    }

    public void addActive(String uuid) {
        this.activeUuids.add(uuid);
    }

    public void removePending(String uuid) {
        this.pendingUuids.remove(uuid);
    }

    public void addPending(String uuid) {
        this.pendingUuids.add(uuid);
    }

    public void clearAll() {
        DownloadRegistry.getInstance().cancelAll();
        NosManager.getInstance().cancelAll();
        MessageNotifier.cancelAll();
        this.pendingUuids.clear();
        this.activeUuids.clear();
    }

    public MsgAttachmentCreator getStore() {
        return this.store;
    }

    public boolean isActive(String uuid) {
        return this.activeUuids.contains(uuid);
    }

    public boolean isPending(String uuid) {
        return this.pendingUuids.contains(uuid);
    }

    public void removeActive(String uuid) {
        this.activeUuids.remove(uuid);
    }


}
