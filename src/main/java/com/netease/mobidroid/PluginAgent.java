package com.netease.mobidroid;

import com.netease.mobidroid.pageview.ScreenLifecycleCallbacks;

/**
 * Hands the fragment events that an app reports to the screen tracking: a fragment that becomes
 * visible counts as resumed, one that is hidden as paused.
 */
class PluginAgent {

    static void onFragmentResume(Object fragment) {
        ScreenLifecycleCallbacks callbacks = ScreenLifecycleCallbacks.getInstance();
        if (callbacks != null) {
            callbacks.onFragmentResume(fragment);
        }
    }

    static void onFragmentPause(Object fragment) {
        ScreenLifecycleCallbacks callbacks = ScreenLifecycleCallbacks.getInstance();
        if (callbacks != null) {
            callbacks.onFragmentPause(fragment);
        }
    }

    static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (isVisibleToUser) {
            onFragmentResume(fragment);
        } else {
            onFragmentPause(fragment);
        }
    }

    static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        setFragmentUserVisibleHint(fragment, !hidden);
    }
}
