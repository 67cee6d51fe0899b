/*
 * Stand-in for the event-log SDK (com.qiyukf.hubblesdk) that the older screens call and that the first commit lacks
 * and no registry serves: it hands each event to the analytics module the app carries (DATracker).
 */
package com.qiyukf.hubblesdk;

import com.netease.mobidroid.DATracker;

import java.util.Collections;

/**
 * The screens' event log, over the analytics module's tracker; nothing is sent while no tracker is enabled.
 */
public class Analytics {

    public static void trackEvent(String eventId, String category, String label) {
        DATracker tracker = DATracker.getInstance();
        if (tracker != null) {
            tracker.trackEvent(eventId, Collections.singletonMap(category, label));
        }
    }
}
