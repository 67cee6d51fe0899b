/*
 * Converts messages between the plain text, image and audio types and a custom message wrapped in
 * a WxMessageAttachment that carries a platform value. toPlatformMessage builds a new message
 * whose attachment holds a type tag and a JSON body. toNimMessage reads that tag without regard to
 * case and rewrites the given message in place. The two methods rely on the same tags, TEXT,
 * PICTURE and AUDIO, and on the text body key "msg".
 */
package com.qiyukf.desk.platforms;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.model.constant.SessionFromType;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.IMMessageImpl;
import com.qiyukf.desk.nimlib.session.MsgAttachmentCreator;
import com.qiyukf.desk.protocol.notification.WxMessageAttachment;

public class PlatformMsgHelper {

    /**
     * Custom messages come back as the same instance. Any other message gets a new message that
     * copies only the sender, nim id, uuid and session type, so content, time and status are not
     * carried over.
     */
    public static IMMessageImpl toPlatformMessage(IMMessageImpl message, SessionFromType platform) {
        if (message.getMsgType() != MsgTypeEnum.custom) {
            IMMessageImpl platformMsg = new IMMessageImpl();
            platformMsg.setFromAccount(message.getFromAccount());
            platformMsg.setNimId(message.getNimId());
            platformMsg.setUuid(message.getUuid());
            platformMsg.setSessionType(message.getSessionType());

            WxMessageAttachment attachment = new WxMessageAttachment();
            attachment.setFrom(message.getFromAccount());
            attachment.setTo(message.getNimId());
            attachment.setPlatform(platform.getValue());
            // Types other than text, image and audio still get an envelope, with neither type nor
            // body set.
            switch (message.getMsgType()) {
                case text:
                    attachment.setType("TEXT");
                    JSONObject body = new JSONObject();
                    // For example, content "hi" gives the body {"msg":"hi"}.
                    body.put("msg", message.getContent());
                    attachment.setBody(body.toJSONString());
                    break;
                case image:
                    attachment.setType("PICTURE");
                    // toNimMessage later hands this JSON back to MsgAttachmentCreator to rebuild
                    // the image attachment.
                    attachment.setBody(message.getAttachment().toJson(true));
                    break;
                case audio:
                    attachment.setType("AUDIO");
                    attachment.setBody(message.getAttachment().toJson(true));
                    break;
            }
            // The message is always marked custom here, whatever type tag was or was not set.
            platformMsg.setMsgType(MsgTypeEnum.custom.getValue());
            platformMsg.setAttachment(attachment);

            return platformMsg;
        }

        return message;
    }

    /**
     * Changes and returns the argument itself. Messages without a WxMessageAttachment, or with a
     * tag other than the three known ones, come back unchanged; the attachment's type must not be
     * null.
     */
    public static IMMessage toNimMessage(IMMessageImpl platformMsg) {
        if (platformMsg.getAttachment() instanceof WxMessageAttachment) {
            WxMessageAttachment attachment = (WxMessageAttachment) platformMsg.getAttachment();
            String type = attachment.getType().toLowerCase();
            switch (type) {
                case "text":
                    platformMsg.setMsgType(MsgTypeEnum.text.getValue());
                    // The body must parse as a JSON object; the attachment is cleared so the
                    // message becomes plain text.
                    platformMsg.setContent(JSONObject.parseObject(attachment.getBody()).getString("msg"));
                    platformMsg.setAttachment(null);
                    break;
                case "picture":
                    platformMsg.setMsgType(MsgTypeEnum.image.getValue());
                    // Rebuilds a typed attachment from the body that toPlatformMessage wrote with
                    // toJson(true).
                    MsgAttachment imageAttachment = MsgAttachmentCreator.getInstance().create(MsgTypeEnum.image.getValue(), attachment.getBody());
                    platformMsg.setAttachment(imageAttachment);
                    break;
                case "audio":
                    platformMsg.setMsgType(MsgTypeEnum.audio.getValue());
                    MsgAttachment audioAttachment = MsgAttachmentCreator.getInstance().create(MsgTypeEnum.audio.getValue(), attachment.getBody());
                    platformMsg.setAttachment(audioAttachment);
                    break;
            }
        }
        return platformMsg;
    }
}
