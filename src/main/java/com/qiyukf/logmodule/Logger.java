package com.qiyukf.logmodule;

import android.util.Log;

/**
 * The app's log calls, each with a tag and a message, and optionally a throwable (a
 * message alone goes under the tag APP). They go to
 * android.util.Log at the level the name says; log, logMessage and info are info level.
 */
public final class Logger {

    private static final String TAG = "APP";

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        i(tag, msg, t);
    }

    public static void log(String msg) {
        i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        i(tag, msg, t);
    }

    public static void logMessage(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
