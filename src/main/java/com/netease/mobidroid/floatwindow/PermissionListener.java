package com.netease.mobidroid.floatwindow;

/**
 * Told whether the app may draw over other apps when a float window is built.
 */
public interface PermissionListener {

    void onSuccess();

    void onFail();
}
