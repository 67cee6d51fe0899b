package com.qiyukf.desk.application.status;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.BaseApplication;
import util2.NetworkUtils;

/**
 * Follows the app's activities: the one on top, and whether any is started (foreground). Listeners
 * hear the changes between foreground and background. It watches the application of the last refresh.
 */
class StatusTracker {

    private static final List<AppStatusHelper.StatusListener> listeners = new ArrayList<>();
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static int startedCount;
    private static Application registeredOn;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                notifyListeners(true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount = Math.max(0, startedCount - 1);
            if (startedCount == 0) {
                notifyListeners(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    };

    static synchronized void refresh() {
        if (registeredOn != BaseApplication.getInstance() && BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().registerActivityLifecycleCallbacks(callbacks);
            registeredOn = BaseApplication.getInstance();
        }
    }

    static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    static boolean isForeground() {
        return startedCount > 0;
    }

    static boolean isOnline() {
        return NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
    }

    static void addListener(AppStatusHelper.StatusListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    static void removeListener(AppStatusHelper.StatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static void notifyListeners(boolean foreground) {
        List<AppStatusHelper.StatusListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (AppStatusHelper.StatusListener listener : copy) {
            if (foreground) {
                listener.onForeground();
            } else {
                listener.onBackground();
            }
        }
    }
}
