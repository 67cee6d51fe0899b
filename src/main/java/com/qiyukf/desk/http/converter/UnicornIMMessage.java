/*
 * Turns one message object from the server's JSON history into a local IM message. fromJson takes
 * a local id from a shared counter and maps the type string. It stores content as plain text or as
 * an attachment string, and derives direction and sender from fromUser and the user object.
 * PlatformMsgHelper then adjusts the message before the uuid is fixed for session-unique
 * attachments.
 */
package com.qiyukf.desk.http.converter;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.common.serialize.Jsonable;
import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.session.IMMessageImpl;
import com.qiyukf.desk.nimlib.session.MsgHelper;
import com.qiyukf.desk.platforms.PlatformMsgHelper;
import com.qiyukf.desk.protocol.notification.SessionUniqueAttachment;

public class UnicornIMMessage extends IMMessageImpl implements Jsonable {

    /**
     * Shared by every instance and incremented before use, so the first message built gets id 2.
     */
    private static long serial = 1;

    @Override
    public void fromJson(JSONObject json) {
        setMessageId(++serial);
        setServerId(json.getLongValue("id"));
        setMsgType(msgType(json.getString("type")).getValue());
        setStatus(MsgStatusEnum.success);

        String content = json.getString("content");
        // Text and notification types keep the content as plain text; every other type stores it
        // as an attachment string in the default attach status.
        if (getMsgType() == MsgTypeEnum.text || getMsgType() == MsgTypeEnum.notification) {
            setContent(content);
        } else {
            setAttachStr(content);
            setAttachStatus(AttachStatusEnum.def);
        }

        setTime(json.getLongValue("time"));
        setUuid(json.getString("msgIdClient"));

        int from = json.getIntValue("fromUser");
        // A fromUser of 0 marks the message as Out and any other value as In; a missing field
        // reads as 0 and so also counts as Out.
        setDirect(from == 0 ? MsgDirectionEnum.Out : MsgDirectionEnum.In);

        JSONObject user = json.getJSONObject("user");
        String nimId = user.getString("yxId");
        setNimId(nimId);
        setVisitorId(user.getLongValue("id"));

        setSessionType(SessionTypeEnum.Ysf);

        // Incoming messages are attributed to the visitor's yxId, and outgoing ones to the account
        // held in SDKCache.
        if (getDirect() == MsgDirectionEnum.In) {
            setFromAccount(nimId);
        } else {
            setFromAccount(SDKCache.getAccount());
        }

        setSessionId(json.getLongValue("sessionId"));
        setSessionTime(json.getLongValue("sessionStartTime"));

        // fixUuid runs after this call, so it sees the attachment as this call leaves it, and its
        // uuid overrides the msgIdClient set above.
        PlatformMsgHelper.toNimMessage(this);
        fixUuid();
    }

    /**
     * Null and unrecognised strings both fall back to text; qa shares the custom type, and
     * ainvalid shares notification with cnotify.
     */
    private MsgTypeEnum msgType(String desc) {
        MsgTypeEnum type;
        if (desc == null) {
            type = MsgTypeEnum.text;
        } else {
            switch (desc) {
                case "text":
                    type = MsgTypeEnum.text;
                    break;
                case "image":
                    type = MsgTypeEnum.image;
                    break;
                case "audio":
                    type = MsgTypeEnum.audio;
                    break;
                case "qa":
                case "custom":
                    type = MsgTypeEnum.custom;
                    break;
                case "ainvalid":
                case "cnotify":
                    type = MsgTypeEnum.notification;
                    break;
                default:
                    type = MsgTypeEnum.text;
                    break;
            }
        }
        return type;
    }

    private void fixUuid() {
        // 会话唯一附件的消息使用按会话生成的 uuid
        if (getAttachment() instanceof SessionUniqueAttachment) {
            setUuid(MsgHelper.uuidOfSessionUnique(this));
        }
    }

}
