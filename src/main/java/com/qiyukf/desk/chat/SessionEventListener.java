package com.qiyukf.desk.chat;

import android.content.Context;

import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息内容点击事件观察者
 */
public interface SessionEventListener {

    /**
     * 点击头像
     *
     * @param message 这条消息
     */
    void onAvatarClicked(Context context, IMMessage message);

    /**
     * 长按头像
     *
     * @param message 这条消息
     */
    void onAvatarLongClicked(Context context, IMMessage message);

}
