/*
 * Contract for message attachments: whether the message counts toward unread, a display text built
 * with a Context, and JSON serialization whose output depends on the send flag.
 */
package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {

    boolean countToUnread();

    String getContent(Context context);

    String toJson(boolean send);
}
