package com.qiyukf.desk.nimlib.session;

import android.util.SparseArray;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.protocol.ProtocolAttachmentParser;

/**
 * 按消息类型把附件 JSON 解析为附件对象；自定义类型(及自定义通知)默认交给协议解析器
 */
public class MsgAttachmentCreator {

    private static final MsgAttachmentCreator instance = new MsgAttachmentCreator();

    private final SparseArray<MsgAttachmentParser> parsers = new SparseArray<>();

    public static MsgAttachmentCreator getInstance() {
        return instance;
    }

    private MsgAttachmentCreator() {
        parsers.put(MsgTypeEnum.custom.getValue(), ProtocolAttachmentParser.getInstance());
    }

    public void registerParser(int msgType, MsgAttachmentParser parser) {
        parsers.put(msgType, parser);
    }

    /**
     * Null when the type has no attachment or the JSON does not parse.
     */
    public MsgAttachment create(int msgType, String attach) {
        MsgAttachmentParser parser = parsers.get(msgType);
        if (parser != null) {
            return parser.parse(attach);
        }
        MsgTypeEnum type = MsgTypeEnum.typeOfValue(msgType);
        switch (type) {
            case image:
                return FileAttachment.fromJson(new ImageAttachment(), attach);
            case audio:
                return FileAttachment.fromJson(new AudioAttachment(), attach);
            case video:
                return FileAttachment.fromJson(new VideoAttachment(), attach);
            case file:
                return FileAttachment.fromJson(new FileAttachment(), attach);
            case notification:
                return new NotificationAttachment(attach);
            default:
                return null;
        }
    }
}
