package com.netease.mobidroid.pageview;

import java.util.Map;

/**
 * Implemented by a fragment that gives its own screen url, title and extra properties to its
 * screen view.
 */
public interface FragmentAutoTracker {

    String getScreenUrl();

    String getScreenTitle();

    Map<String, String> getTrackProperties();
}
