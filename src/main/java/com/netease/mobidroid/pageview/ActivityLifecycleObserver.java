/*
 * Application-wide lifecycle callback that keeps one IActivityProxy per live activity and forwards
 * resume and pause events to it. Proxies come from PageManager. Start, stop and state-saving
 * events are ignored.
 */
package com.netease.mobidroid.pageview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.mobidroid.pageview.pageinterface.IActivityProxy;

import java.util.WeakHashMap;

public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak keys let destroyed activities be collected even if onActivityDestroyed is missed. A
     * null proxy, meaning tracking is off, can be stored as a value.
     */
    private WeakHashMap<Activity, IActivityProxy> mCache;

    public ActivityLifecycleObserver() {
        mCache = new WeakHashMap<>();
    }

    private WeakHashMap<Activity, IActivityProxy> getCache() {
        if (mCache == null) {
            mCache = new WeakHashMap<>();
        }
        return mCache;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The proxy is null when PageManager tracking or page logging is off.
        getCache().put(activity, PageManager.instance().getActivityProxy(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getCache().remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        IActivityProxy activityProxy = getCache().get(activity);
        if (activityProxy != null) {
            activityProxy.onActivityPause();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        IActivityProxy activityProxy = getCache().get(activity);
        // Covers activities created before this observer was registered. A stored null is also
        // retried here on every resume, so enabling page logging later takes effect.
        if (activityProxy == null) {
            activityProxy = PageManager.instance().getActivityProxy(activity);
            getCache().put(activity, activityProxy);
        }
        if (activityProxy != null) {
            activityProxy.onActivityResume();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
