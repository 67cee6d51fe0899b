package com.qiyukf.desk.push;

import android.content.Context;

/**
 *推送通道抽象
 *
 */
public interface PushChannel {

    /**
     * 初始化推送通道
     *
     */
    void init(Context context);

    /**
     * 获取该推送通道类型
     *
     */
    int getType();

    /**
     * 取消Notification
     *
     */
    void cancelNotification(Context context, long sessionId);

    /**
     * 清理Notification
     *
     */
    void clearNotification(Context context);

    /**
     * 绑定云信
     *
     */
    void bindNimAccount(Context context, String account);

}
