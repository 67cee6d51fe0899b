/*
 * Attaches an AutoTracker to each activity while it is in the foreground. initInstance registers
 * the single instance on the Application's activity lifecycle callbacks; getInstance returns null
 * until then. When codeless tracking is enabled, onActivityResumed creates or reuses a tracker
 * keyed by the activity's hashCode. onActivityStopped kills that tracker and drops it from the
 * map.
 */
package com.netease.mobidroid.autotrack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.netease.mobidroid.DAConfig;

import java.util.HashMap;
import java.util.Map;

@TargetApi(14)
public class AutoTrackLifecycleCallbacks
        implements Application.ActivityLifecycleCallbacks {
    /**
     * Set only by initInstance; each call builds and registers a new instance.
     */
    private static AutoTrackLifecycleCallbacks sInstance;

    /**
     * Keyed by activity.hashCode(); an entry lives from the first resume until the next stop of
     * that activity.
     */
    private Map<Integer, AutoTracker> mAutoTrackers = new HashMap<>();

    //对外获取实例
    public static AutoTrackLifecycleCallbacks getInstance() {
        return sInstance;
    }

    //初始化,并在APP进程中注册activity的lifecycle监听
    public static void initInstance(Context context) {
        sInstance = new AutoTrackLifecycleCallbacks(context);
    }

    private AutoTrackLifecycleCallbacks(Context context) {
        // The cast requires the application context to be an Application, or registration throws
        // ClassCastException.
        Context appContext = context.getApplicationContext();
        ((Application) appContext)
                .registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //遍历View树,并获取可点击的View
        if (DAConfig.getInstance().isEnableCodelessTrack()) {
            // A second resume without a stop in between reuses the existing tracker, so no second
            // tracker hooks the same views.
            AutoTracker autoTracker = mAutoTrackers.get(activity.hashCode());
            if (autoTracker == null) {
                autoTracker = new AutoTracker(activity);
            }
            mAutoTrackers.put(activity.hashCode(), autoTracker);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The same flag gates cleanup and creation.
        if (DAConfig.getInstance().isEnableCodelessTrack()) {
            AutoTracker autoTracker = mAutoTrackers.get(activity.hashCode());
            if (autoTracker != null) {
                // kill runs before removal so the layout listener and the installed delegates and
                // watchers are undone while the tracker is still reachable.
                autoTracker.kill();
                mAutoTrackers.remove(activity.hashCode());
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
