/*
 * Static facade over StatusTracker for the current activity, the online and foreground state, and
 * status listeners. Each method first checks isEnabled, which always returns true, so every call
 * is forwarded to StatusTracker; the disabled branches would return null, false or nothing.
 */
package com.qiyukf.desk.application.status;

import android.app.Activity;

public class AppStatusHelper {

    private static boolean isEnabled() {
        return true;
    }

    public static Activity getCurrentActivity() {
        if (!isEnabled())
            return null;
        return StatusTracker.getCurrentActivity();
    }

    public static boolean isOnline() {
        if (!isEnabled())
            return false;
        return StatusTracker.isOnline();
    }

    public static void refreshStatus() {
        if (!isEnabled())
            return;
        StatusTracker.refresh();
    }

    public static boolean isForeground() {
        if (!isEnabled())
            return false;
        return StatusTracker.isForeground();
    }

    public static void addStatusListener(StatusListener l) {
        if (!isEnabled())
            return;
        StatusTracker.addListener(l);
    }

    public static void removeStatusListener(StatusListener l) {
        if (!isEnabled())
            return;
        StatusTracker.removeListener(l);
    }

    /**
     * Callbacks registered with StatusTracker through addStatusListener, called on foreground and
     * background transitions.
     */
    public interface StatusListener {
        void onForeground();

        void onBackground();
    }
}
