/*
 * Callback run after an experiment request finishes, fetched or skipped.
 */
package com.netease.mobidroid.abtest;

public interface OnExpReceived {
    void onReceived();
}
