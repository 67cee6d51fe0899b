/*
 * Bundle key and string tag that the client and the service share for carrying a message payload.
 */
package com.netease.mobidroid.multiprocess;

public class MultiProcessConstants {
    // 跨进程传递数据在接收端需要特殊处理的数据
    public static final String TAG_JSON = "$json$";
    public static final String MSG_KEY = "msg";
}
