package com.qiyukf.desk.update.permission;

import android.util.SparseArray;

/**
 * The install-permission callbacks, by request code.
 */
public class PermissionRequestManager {

    private static final PermissionRequestManager INSTANCE = new PermissionRequestManager();

    private final SparseArray<InstallPermissionCallback> callbacks = new SparseArray<>();

    public static PermissionRequestManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(int requestCode, InstallPermissionCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public InstallPermissionCallback getCallback(int requestCode) {
        return callbacks.get(requestCode);
    }
}
