package com.qiyukf.desk.nimlib.sdk;

import android.content.Context;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

/**
 * IM 库入口：初始化、服务获取、在线状态
 */
public class NIMClient {

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        SDKCache.init(context, info, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return SDKCache.getService(clazz);
    }

    public static StatusCode getStatus() {
        return SDKState.getStatus();
    }
}
