/*
 * Wraps android.util.Log behind one static switch, sDebug, which starts false, so nothing is
 * logged until enableLog(true) is called. Each level has an overload that takes a Throwable and
 * passes it on. The e, i and w methods skip null or empty messages and forward the rest with the
 * caller's tag. The d and v methods only test the message and write nothing, whatever the switch
 * says.
 */
package com.netease.mobidroid.utils;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtil {
    /**
     * Shared by all callers in the process; a static boolean starts as false.
     */
    private static boolean sDebug;

    // Debug output is not written to the system log.
    public static void d(String tag, String msg) {
        if (sDebug) {
            TextUtils.isEmpty(msg);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            TextUtils.isEmpty(msg);
        }
    } // d

    public static void e(String tag, String msg) {
        if (sDebug) {
            if(!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }
        }
    } // e

    public static void e(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            if(!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg, throwable);
            }
        }
    } // e

    /**
     * Turns every level on or off at once for the whole process.
     */
    public static void enableLog(boolean enable) {
        sDebug = enable;
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            if(!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            if(!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg, throwable);
            }
        }
    } // i

    // Verbose output is not written to the system log.
    public static void v(String tag, String msg) {
        if (sDebug) {
            TextUtils.isEmpty(msg);
        }
    } // v

    public static void v(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            TextUtils.isEmpty(msg);
        }
    } // v

    public static void w(String tag, String msg) {
        if (sDebug) {
            if(!TextUtils.isEmpty(msg)) {
                Log.w(tag, msg);
            }
        }
    } // w

    public static void w(String tag, String msg, Throwable throwable) {
        if (sDebug) {
            if(!TextUtils.isEmpty(msg)) {
                Log.w(tag, msg, throwable);
            }
        }
    } // w
} // class LogUtil
