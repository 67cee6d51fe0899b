package com.qiyukf.nimlib.sdk;

import java.io.Serializable;

/**
 * 监听器模式（响应）回调通知类型
 */
public interface Observer<T> extends Serializable {

    /**
     * 事件回调
     *
     * @param arg 事件相关参数
     */
    void onEvent(T arg);
}
