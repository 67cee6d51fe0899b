package com.qiyukf.desk.protocol.notification;

import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 以一行文字显示的通知(NotificationTextViewHolder 显示 getText())。
 * AttachmentViewHolderMapper 里的 NotificationMessage 是它的另一个名字。
 */
public abstract class NotificationText extends CommandAttachment {

    public abstract String getText();
}
