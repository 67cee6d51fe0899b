/*
 * Generic callback that receives a single variable value of type V.
 */
package com.netease.mobidroid.abtest;

public interface OnVariableReceived<V> {
    void onReceived(V variable);
}
