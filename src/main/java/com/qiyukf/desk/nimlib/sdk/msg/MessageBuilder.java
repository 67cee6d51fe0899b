package com.qiyukf.desk.nimlib.sdk.msg;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.KefuMessage;

import java.io.File;
import java.util.UUID;

/**
 * 构造要发送的消息与自定义通知。消息的 uuid 为 "会话ID#随机串"，会话由它得出。
 */
public class MessageBuilder {

    /**
     * Custom notifications (desk cmds) go to the service account, not to a visitor.
     */
    private static final String SERVICE_ACCOUNT = "-1";

    public static IMMessage createTextMessage(long sessionId, SessionTypeEnum type, String text) {
        KefuMessage message = outgoing(sessionId, type, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createImageMessage(long sessionId, SessionTypeEnum type, File file) {
        return createImageMessage(sessionId, type, file, file.getName());
    }

    public static IMMessage createImageMessage(long sessionId, SessionTypeEnum type, File file, String displayName) {
        ImageAttachment attachment = new ImageAttachment(file.getPath());
        attachment.setSize(file.length());
        attachment.setDisplayName(displayName);
        return withFile(outgoing(sessionId, type, MsgTypeEnum.image), attachment);
    }

    public static IMMessage createAudioMessage(long sessionId, SessionTypeEnum type, File file, long duration) {
        AudioAttachment attachment = new AudioAttachment(file.getPath());
        attachment.setSize(file.length());
        attachment.setDuration(duration);
        return withFile(outgoing(sessionId, type, MsgTypeEnum.audio), attachment);
    }

    public static IMMessage createVideoMessage(long sessionId, SessionTypeEnum type, File file, long duration,
                                               int width, int height, String displayName) {
        VideoAttachment attachment = new VideoAttachment(file.getPath());
        attachment.setSize(file.length());
        attachment.setDuration(duration);
        attachment.setWidth(width);
        attachment.setHeight(height);
        attachment.setDisplayName(displayName);
        return withFile(outgoing(sessionId, type, MsgTypeEnum.video), attachment);
    }

    public static IMMessage createFileMessage(long sessionId, SessionTypeEnum type, File file, String displayName) {
        FileAttachment attachment = new FileAttachment(file.getPath());
        attachment.setSize(file.length());
        attachment.setDisplayName(displayName);
        return withFile(outgoing(sessionId, type, MsgTypeEnum.file), attachment);
    }

    public static IMMessage createCustomMessage(long sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        return createCustomMessage(sessionId, type, null, attachment);
    }

    public static IMMessage createCustomMessage(long sessionId, SessionTypeEnum type, String content,
                                                MsgAttachment attachment) {
        KefuMessage message = outgoing(sessionId, type, MsgTypeEnum.custom);
        message.setContent(content);
        message.setAttachment(attachment);
        return message;
    }

    /**
     * A message that came from another side (split parts put back together), marked read-in.
     */
    public static KefuMessage createCustomReceivedMessage(String from, String to, SessionTypeEnum type, String uuid,
                                                          MsgAttachment attachment, long time) {
        KefuMessage message = new KefuMessage();
        message.setUuid(uuid);
        message.setFromAccount(from);
        message.setNimId(to);
        message.setSessionType(type);
        message.setMsgType(MsgTypeEnum.custom.getValue());
        message.setAttachment(attachment);
        message.setTime(time);
        message.setDirect(MsgDirectionEnum.In);
        message.setStatus(MsgStatusEnum.success);
        message.setAttachStatus(AttachStatusEnum.def);
        return message;
    }

    /**
     * An anchor for history queries: no content, only the session and a time.
     */
    public static IMMessage createEmptyMessage(long sessionId, SessionTypeEnum type, long time) {
        KefuMessage message = new KefuMessage();
        message.setSessionId(sessionId);
        message.setSessionType(type);
        message.setTime(time);
        message.setStatus(MsgStatusEnum.success);
        return message;
    }

    public static CustomNotification createCustomNotification(MsgAttachment attachment) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(SERVICE_ACCOUNT);
        notification.setSessionType(SessionTypeEnum.Ysf);
        notification.setAttachment(attachment);
        return notification;
    }

    /**
     * A notification that did not come over the link (made on this side), handed to observers
     * like a received one.
     */
    public static CustomNotification createCustomReceivedNotification(String from, String sessionId,
                                                                      MsgAttachment attachment, long time) {
        CustomNotification notification = createCustomNotification(attachment);
        notification.setFromAccount(from);
        notification.setSessionId(sessionId);
        notification.setTime(time);
        notification.setContent(attachment == null ? null : attachment.toJson(false));
        return notification;
    }

    private static KefuMessage outgoing(long sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        KefuMessage message = new KefuMessage();
        message.setUuid(sessionId + "#" + UUID.randomUUID().toString().replace("-", ""));
        message.setSessionId(sessionId);
        message.setSessionType(type);
        message.setMsgType(msgType.getValue());
        message.setFromAccount(SDKCache.getAccount());
        message.setDirect(MsgDirectionEnum.Out);
        message.setStatus(MsgStatusEnum.sending);
        message.setAttachStatus(AttachStatusEnum.def);
        message.setTime(System.currentTimeMillis());
        return message;
    }

    private static KefuMessage withFile(KefuMessage message, FileAttachment attachment) {
        message.setAttachment(attachment);
        message.setAttachStatus(AttachStatusEnum.transferred);
        return message;
    }
}
