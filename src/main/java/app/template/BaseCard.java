package app.template;

import app.protocol.attachment.AttachmentMessage;

/**
 * 模板消息卡片基类
 */
public abstract class BaseCard extends AttachmentMessage {

}
