package com.qiyukf.desk.nimlib.log;

import android.util.Log;

/**
 * IM 库日志，写到 logcat
 */
public class NimLog {

    private static final String PREFIX = "NIM_";

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    public static void core(String msg) {
        i("core", msg);
    }

    public static void ui(String msg) {
        i("ui", msg);
    }

    public static void test(String msg) {
        d("test", msg);
    }
}
