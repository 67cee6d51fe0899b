package com.qiyukf.desk.nimlib;

import com.qiyukf.desk.nimlib.log.NimLog;

/**
 * SDK 日志初始化：日志写到 logcat，只记下启动
 */
public class SDKLog {

    public static void init() {
        NimLog.i("SDK", "log init");
    }
}
