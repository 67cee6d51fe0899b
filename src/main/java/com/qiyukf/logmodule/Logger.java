package com.qiyukf.logmodule;

import org.slf4j.LoggerFactory;

/**
 * The app's log calls, each with a tag and a message, and optionally a throwable, written through
 * slf4j (so they land in the log module's file once LogPulseClient configured it) at the level the
 * name says; log, logMessage and info are info level. A first argument that holds "{}" is a
 * message pattern and the second argument its value; a message alone goes under the tag APP.
 */
public class Logger {

    private static final String TAG = "APP";

    private static org.slf4j.Logger of(String tag) {
        return LoggerFactory.getLogger(tag == null || tag.contains("{}") ? TAG : tag);
    }

    private static boolean isPattern(String tag) {
        return tag != null && tag.contains("{}");
    }

    public static void d(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).debug(tag, msg);
        } else {
            of(tag).debug(msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).debug(tag, msg);
        } else {
            of(tag).debug(msg);
        }
    }

    public static void info(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).info(tag, msg);
        } else {
            of(tag).info(msg);
        }
    }

    public static void log(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).info(tag, msg);
        } else {
            of(tag).info(msg);
        }
    }

    public static void logMessage(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).info(tag, msg);
        } else {
            of(tag).info(msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).warn(tag, msg);
        } else {
            of(tag).warn(msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).error(tag, msg);
        } else {
            of(tag).error(msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isPattern(tag)) {
            of(tag).error(tag, msg);
        } else {
            of(tag).error(msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        of(tag).info(msg, t);
    }

    public static void log(String tag, String msg, Throwable t) {
        of(tag).info(msg, t);
    }

    public static void warn(String tag, String msg, Throwable t) {
        of(tag).warn(msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        of(tag).error(msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        of(tag).error(msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        of(tag).error(msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        of(tag).error(msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        of(tag).error(msg, t);
    }

    public static void log(String msg) {
        of(TAG).info(msg);
    }

    public static void error(String msg) {
        of(TAG).error(msg);
    }
}
