package com.qiyukf.desk.nimlib.extra;

import com.qiyukf.desk.nimlib.biz.handler.ResponseFactory;

/**
 * 渠道相关协议注册：本应用没有另加的协议
 */
public class FlavorDependent {

    public static void registerProtocols(ResponseFactory factory) {
    }
}
