package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;

/**
 * 通知类消息(类型 notification)的附件：其文字
 */
public class NotificationAttachment implements MsgAttachment {

    private final String content;

    public NotificationAttachment(String content) {
        this.content = content;
    }

    @Override
    public boolean countToUnread() {
        return false;
    }

    @Override
    public String getContent(Context context) {
        return content;
    }

    @Override
    public String toJson(boolean send) {
        return content;
    }
}
