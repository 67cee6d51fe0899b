package com.netease.mobidroid.pageview;

/**
 * Implemented by an activity whose screens are its fragments: it then reports no screen view of
 * its own.
 */
public interface ActivityAutoTracker {

    boolean trackFragmentAsScreen();
}
