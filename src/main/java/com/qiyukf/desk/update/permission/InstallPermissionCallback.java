package com.qiyukf.desk.update.permission;

/**
 * Hears whether installing from unknown sources was allowed.
 */
public interface InstallPermissionCallback {
    void onGranted(int requestCode, String[] permissions, int[] grantResults);

    void onDenied(int requestCode, String[] permissions, int[] grantResults);
}
