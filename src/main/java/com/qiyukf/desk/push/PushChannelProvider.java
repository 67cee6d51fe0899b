package com.qiyukf.desk.push;

import android.content.Context;

/**
 *推送能力提供者
 *
 */
public interface PushChannelProvider {

    /**
     * 判断该推送通道是否可用
     *
     */
    boolean matches(Context context);

    /**
     * 返回该推送通道对象
     *
     */
    PushChannel getChannel();

    /**
     * 禁用该推送通道相关的组件
     *
     */
    void disableComponents(Context context);
}
