/*
 * An attachment with nothing to send or show: toJson and getContent give null whatever the flag or
 * context, and callers must handle that.
 */
package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;

/**
 * 占位Attachment，不计入未读，内容与JSON均为空
 */
public class NullAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return null;
    }

    @Override
    public String getContent(Context context) {
        return null;
    }

    @Override
    public boolean countToUnread() {
        return false;
    }
}
