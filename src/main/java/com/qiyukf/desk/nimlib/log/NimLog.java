package com.qiyukf.desk.nimlib.log;

import android.util.Log;

import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * IM 库日志：写 logcat，并追加到日志目录的 nim_sdk.log(服务器要日志时上传的就是它)
 */
public class NimLog {

    private static final String PREFIX = "NIM_";
    private static final String FILE_NAME = "nim_sdk.log";

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
        write("D", tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
        write("D", tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
        write("I", tag, msg, null);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
        write("W", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
        write("E", tag, msg, tr);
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

    private static synchronized void write(String level, String tag, String msg, Throwable tr) {
        String path = FileStorage.getWritePath(FILE_NAME, StorageType.TYPE_LOG);
        if (path == null) {
            return;
        }
        try (FileWriter out = new FileWriter(path, true)) {
            out.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/" + tag
                    + ": " + msg + (tr != null ? " " + Log.getStackTraceString(tr) : "") + "\n");
        } catch (IOException e) {
            // the log directory is not writable
        }
    }
}
