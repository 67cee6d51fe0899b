/*
 * Reports whether a reference is null.
 */
package com.netease.mobidroid.utils;

public class HbObjectUtil {
    public static boolean isNull(Object obj) {
        if (null == obj) {
            return true;
        }
        return false;
    }
}
