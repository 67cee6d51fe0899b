/*
 * Turns an attachment string into a MsgAttachment object.
 */
package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
