/*
 * Declares pause and resume callbacks for an activity proxy.
 */
package com.netease.mobidroid.pageview.pageinterface;

public interface IActivityProxy {
    void onActivityPause();
    void onActivityResume();
}
