/*
 * Turns activity and fragment resumes into "pv"/"da_screen" events sent through DATracker. On
 * construction the instance registers itself with the Application, so it receives every activity
 * lifecycle callback; fragment resume and pause come in from outside through onFragmentResume and
 * onFragmentPause. Weak references hold the current activity and fragment, and autoTrackScreen
 * reads both to build the event's properties. The static map records resumed fragments per
 * activity: it gains entries on fragment resume and loses them on fragment pause and on activity
 * destroy. getInstance returns null until initInstance has run.
 */
package com.netease.mobidroid.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.JsonFormatter;
import com.netease.mobidroid.utils.LogUtil;
import app.tuple.Pair;
import com.netease.mobidroid.utils.ReflectorUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScreenLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "DA.ScreenLifecycleCallbacks";

    /**
     * Outer key is the activity's hashCode and inner key is the fragment's hashCode; the value
     * pairs the fragment view's hashCode (0 when it has no view) with the fragment's simple class
     * name. Because the keys are hash codes, the map holds no references to activities or
     * fragments.
     */
    public static HashMap<Integer, HashMap<Integer, Pair<Integer, String>>> sActivityFragmentMaps = new HashMap<>();
    /**
     * Assigned only by initInstance.
     */
    public static ScreenLifecycleCallbacks sInstance;
    /**
     * Weak references, so these fields alone do not keep an activity or fragment from being
     * garbage collected; get() may return null at any time.
     */
    private WeakReference activityWeakRefer = new WeakReference(null);
    private WeakReference fragmentWeakRefer = new WeakReference(null);
    /**
     * URL of the previous screen whose object implements FragmentAutoTracker; it is sent as
     * $referrer with the next such screen.
     */
    private String mLastScreenUrl;

    /**
     * Registering on the application context means callbacks arrive for every activity of the
     * process, and each construction adds one more registered listener.
     */
    private ScreenLifecycleCallbacks(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    private void autoTrackScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        DATracker tracker = DATracker.getInstance();
        if (tracker == null) {
            return;
        }
        // Activities are matched by canonical name, which is null for anonymous and local classes,
        // so those classes can never be matched here.
        HashSet<String> disabledActivities = tracker.getDisabledActivity();
        if (disabledActivities != null) {
            if (disabledActivities.contains(activity.getClass().getCanonicalName())) {
                return;
            }
        }
        if (!DAConfig.getInstance().isPageLog()) {
            return;
        }
        Map<String, String> properties = new HashMap<>();
        Object screenObject = activity;
        String screenName = activity.getClass().getSimpleName();
        // This is the default title; a FragmentAutoTracker with a non-empty title replaces it
        // below.
        properties.put("$screenTitle", String.valueOf(activity.getTitle()));
        // handle Fragment
        Object fragment = getFragmentWeakRefer();
        if (fragment != null) {
            if (!(activity instanceof ActivityAutoTracker) || (!((ActivityAutoTracker) activity).trackFragmentAsScreen())) {
                LogUtil.d(TAG, String.format("Discards Fragment Screen: %s. Its activity does not enable it.", fragment));
                return;
            }
            // For example, "MainActivity" becomes "MainActivity/HomeFragment", and the fragment's
            // own tracker data is used instead of the activity's.
            screenName += "/" + fragment.getClass().getSimpleName();
            screenObject = fragment;
        }
        properties.put("$screenName", screenName);

        // This also applies to an activity when no fragment is current and the activity implements
        // FragmentAutoTracker.
        if (screenObject instanceof FragmentAutoTracker) {
            FragmentAutoTracker autoTracker = (FragmentAutoTracker) screenObject;
            String screenUrl = autoTracker.getScreenUrl();
            String pageTitle = autoTracker.getScreenTitle();
            Map<String, String> appendProps = autoTracker.getTrackProperties();

            if (appendProps != null) {
                // The tracker's extra properties are merged before the $referrer, $url and
                // $screenTitle keys are written.
                JsonFormatter.mergeMap(appendProps, properties, true);
            }
            if (!TextUtils.isEmpty(mLastScreenUrl)) {
                properties.put("$referrer", mLastScreenUrl);
            }

            if (!TextUtils.isEmpty(screenUrl)) {
                properties.put("$url", screenUrl);
            }
            // This is assigned even when screenUrl is empty, so a screen without a URL leaves no
            // $referrer for the screen after it.
            mLastScreenUrl = screenUrl;
            if (!TextUtils.isEmpty(pageTitle)) {
                properties.put("$screenTitle", pageTitle);
            }
        }
        // The numeric arguments are always zero; only the property map differs between screens.
        tracker.trackEvent("pv", "da_screen", 0, 0.0d, 0.0d, properties);
    }

    public static ScreenLifecycleCallbacks getInstance() {
        return sInstance;
    }

    public static void initInstance(Context context) {
        sInstance = new ScreenLifecycleCallbacks(context);
    }

    /**
     * True only when a current activity is known and obj is a platform or androidx fragment whose
     * getActivity() is that same activity object.
     */
    private boolean isFragmentAttachedToActivity(Object obj) {
        Activity activity = getActivityWeakRefer();
        return activity != null && isFragmentAttachedToActivity(activity, obj);
    }

    public Activity getActivityWeakRefer() {
        return (Activity) activityWeakRefer.get();
    }

    public Object getFragmentWeakRefer() {
        return fragmentWeakRefer.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtil.d("DA.AppState", "onActivityCreated " + activity.toString());
        setActivityWeakRefer(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.d("DA.AppState", "onActivityDestroyed " + activity.toString());
        int activityHash = activity.hashCode();
        // Drops every fragment record kept for the destroyed activity, keyed by its hashCode.
        if (sActivityFragmentMaps.containsKey(activityHash)) {
            HashMap<Integer, Pair<Integer, String>> fragmentMaps = sActivityFragmentMaps.get(activityHash);
            sActivityFragmentMaps.remove(activityHash);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.d("DA.AppState", "onActivityPaused " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.d("DA.AppState", "onActivityResumed " + activity.toString());
        // The fragment is cleared before tracking, so autoTrackScreen reports the activity alone;
        // activities that opt into fragment screens return early and leave the report to
        // onFragmentResume.
        setActivityWeakRefer(activity);
        fragmentWeakRefer.clear();
        if ((activity instanceof ActivityAutoTracker) && ((ActivityAutoTracker) activity).trackFragmentAsScreen()) {
            return;
        }
        autoTrackScreen(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.d("DA.AppState", "onActivitySaveInstanceState " + activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.d("DA.AppState", "onActivityStarted " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.d("DA.AppState", "onActivityStopped " + activity.toString());
    }

    public void onFragmentPause(Object fragment) {
        if (!isFragmentAttachedToActivity(fragment)) {
            return;
        }
        // Objects that are neither a platform fragment nor accepted by ReflectorUtil as an
        // androidx fragment reach the else branch and change nothing.
        Integer activityKey = 0;
        if (fragment instanceof Fragment) {
            Fragment frg = (Fragment) fragment;
            activityKey = frg.getActivity().hashCode();
        } else if (ReflectorUtil.isInstanceOfV4Fragment(fragment)) {
            androidx.fragment.app.Fragment frg = (androidx.fragment.app.Fragment) fragment;
            activityKey = frg.getActivity().hashCode();
        } else {
            return;
        }
        HashMap<Integer, Pair<Integer, String>> fragmentMaps = sActivityFragmentMaps.get(activityKey);
        int fragmentHashcode = fragment.hashCode();
        if (fragmentMaps != null && fragmentMaps.containsKey(fragmentHashcode)) {
            fragmentMaps.remove(fragmentHashcode);
        }

        // Identity comparison: the current fragment is cleared only when the paused fragment is
        // that fragment.
        if (fragment == getFragmentWeakRefer()) {
            this.fragmentWeakRefer.clear();
        }
    }

    /**
     * Records the fragment, makes it current and reports a screen view for the current activity.
     * A fragment without a view is recorded with a view key of 0.
     */
    public void onFragmentResume(Object fragment) {
        if (!isFragmentAttachedToActivity(fragment)) {
            return;
        }
        Integer activityKey = 0;
        Integer fragmentViewKey = 0;
        if (fragment instanceof Fragment) {
            Fragment frg = (Fragment) fragment;
            activityKey = frg.getActivity().hashCode();
            fragmentViewKey = frg.getView() != null ? frg.getView().hashCode() : 0;
        } else if (ReflectorUtil.isInstanceOfV4Fragment(fragment)) {
            androidx.fragment.app.Fragment frg = (androidx.fragment.app.Fragment) fragment;
            activityKey = frg.getActivity().hashCode();
            fragmentViewKey = frg.getView() != null ? frg.getView().hashCode() : 0;
        } else {
            return;
        }
        HashMap<Integer, Pair<Integer, String>> fragmentMaps = sActivityFragmentMaps.get(activityKey);
        // The first fragment resumed in an activity creates that activity's map; the map is then
        // stored back on every call.
        if (fragmentMaps == null) {
            fragmentMaps = new HashMap();
        }
        int fragmentHashcode = fragment.hashCode();
        Pair<Integer, String> fRInfo = new Pair(fragmentViewKey, fragment.getClass().getSimpleName());
        fragmentMaps.put(fragmentHashcode, fRInfo);

        sActivityFragmentMaps.put(activityKey, fragmentMaps);
        // The fragment must become current before tracking, so autoTrackScreen appends its name
        // and uses its tracker data; the earlier check guarantees the current activity is this
        // fragment's activity.
        this.fragmentWeakRefer = new WeakReference(fragment);
        autoTrackScreen(getActivityWeakRefer());
    }

    public void setActivityWeakRefer(Activity activity) {
        // A null activity is ignored and the previous reference is kept.
        if (activity != null) {
            this.activityWeakRefer = new WeakReference(activity);
        }
    }

    private boolean isFragmentAttachedToActivity(Activity activity, Object fragment) {
        // && binds tighter than ||, so each branch pairs one fragment type with its own activity
        // check.
        return fragment != null && ((fragment instanceof Fragment) && ((Fragment) fragment).getActivity() == activity
                || (fragment instanceof androidx.fragment.app.Fragment) && ((androidx.fragment.app.Fragment) fragment).getActivity() == activity);
    }
}
