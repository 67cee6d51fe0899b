package com.qiyukf.desk.nimlib.push.net;

/**
 * This file only declares the event names; nothing here raises them.
 */
public interface NetworkEnums {

    // 对外暴露的一些事件
    enum Event {
        CONN_ESTABLISHED, // 连接建立成功
        CONN_BROKEN, // 连接断开
        KEEP_ALIVE_TIMEOUT, // 心跳
        NETWORK_UNAVAILABLE, // 网络不可用
        NETWORK_AVAILABLE, // 网络可用
        NETWORK_CHANGE, // 网络改变（从上一个网络变到另外一个网络）
        BACKGROUND_DATA_OFF, // 省流量
        BACKGROUND_DATA_ON // 省流量
    }
}
