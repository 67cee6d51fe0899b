/*
 * Builds and persists the per-session "recent contact" summary for incoming and outgoing
 * customer-service messages, and maps raw message data (type strings, status codes, enum values,
 * uuids) to the values the session list and system messages use. The create* entry points all
 * funnel into updateRecentContact: it first requires a positive session id, then copies the
 * message fields through buildRecentContact, merges the unread count and tag of any stored row
 * from MessageDao, and writes the result back. Everything else is stateless static conversion that
 * callers may use in any order.
 */
package com.qiyukf.desk.nimlib.session;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.protocol.notification.SessionNotification;
import com.qiyukf.desk.protocol.notification.TransferCorpNotification;
import com.qiyukf.desk.protocol.notification.TransferNotification;
import com.qiyukf.desk.protocol.notification.TransferSubCorpNotification;

import app.model3.ChatSession;
import app.model3.SessionMessageUtils;

import util2.ToastUtil;

import app.chat.MessageAudit;

import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.logmodule.Logger;

import time.ServerTimeSync;

import app.session.SessionManager2;

import org.json.JSONObject;

public class MessageConverter {
    /**
     * Runs after the raw content has been copied, so a non-empty audited display text from
     * MessageAudit replaces it; an empty result leaves the raw content in place.
     */
    private static void setContentFromMessage(IMMessage imMessage, RecentContactImpl recentContact) {
        String displayContent = MessageAudit.getDisplayContent(imMessage);
        if (!TextUtils.isEmpty(displayContent)) {
            recentContact.setContent(displayContent);
        }
    }

    /**
     * Text messages with empty content show a placeholder, and incoming ones (fromUser 1) with a
     * known user name get a prefix, e.g. "Tom: hello". Notifications return their content
     * unchanged, other types use their attachment's own text, and a missing attachment falls back
     * to the "not supported" string.
     */
    public static String getRecentContactText(Context context, RecentContact recentContact) {
        if (recentContact.getMsgType() == MsgTypeEnum.text) {
            if (TextUtils.isEmpty(recentContact.getContent())) {
                return context.getString(R.string.ysf_position_invisible);
            }
            if (recentContact.getFromUser() == 1 && !TextUtils.isEmpty(recentContact.getUserName())) {
                return recentContact.getUserName() + ": " + recentContact.getContent();
            }
            return recentContact.getContent();
        }
        if (recentContact.getMsgType() == MsgTypeEnum.notification) {
            return recentContact.getContent();
        }
        MsgAttachment attachment = recentContact.getAttachment();
        if (attachment != null) {
            return attachment.getContent(context);
        }
        return context.getString(R.string.ysf_not_support_type);
    }

    // 会话状态码转为展示文本
    public static String getStatusText(Context context, int status) {
        // Codes not listed here, including negative ones, fall back to the same text as status 1.
        if (status == 1) {
            return context.getString(R.string.ysf_left_msg_text);
        }
        if (status == 2) {
            return context.getString(R.string.ysf_status_wait_text);
        }
        if (status == 3) {
            return context.getString(R.string.ysf_status_cha_text);
        }
        if (status == 0) {
            return context.getString(R.string.ysf_end_status_queue_out);
        }
        if (status == 7) {
            return context.getString(R.string.ysf_end_status_session_end);
        }
        if (status == 4) {
            return context.getString(R.string.ysf_end_status_off_work);
        }
        if (status == 5) {
            return context.getString(R.string.ysf_end_status_limit);
        }
        if (status == 47) {
            return "--会话转接至子企业客服";
        }
        return context.getString(R.string.ysf_left_msg_text);
    }

    /**
     * Returns "" for a null message or empty uuid, and an uuid that already contains '#' is
     * assumed to carry its session prefix. For example, session "42" with uuid "abc" gives
     * "42#abc", while uuid "42#abc" is returned as is.
     */
    public static String buildMessageKey(IMMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getUuid())) {
            return "";
        }
        if (!msg.getUuid().contains("#")) {
            return msg.getSessionId() + "#" + msg.getUuid();
        }
        return msg.getUuid();
    }

    /**
     * The attachment must be read from a non-null message. A corp transfer reports its outcome by
     * toast: -2 (session ended) and any code other than -1 or 1 reject. -1 (no agent online) still
     * proceeds, and 1 proceeds silently. Sub-corp transfers always proceed, and any other
     * attachment does not.
     */
    public static boolean isTransferable(KefuMessage c) {
        if (c.getAttachment() instanceof TransferCorpNotification) {
            int state = ((TransferCorpNotification) c.getAttachment()).getTransferStatus();
            if (state == -2) {
                ToastUtil.showShort("会话已结束，转接失败");
                return false;
            } else if (state == -1) {
                // 客服不在线
                ToastUtil.showShort("当前坐席均不在线");
                return true;
            } else if (state == 1) {
                return true;
            } else {
                // 转接失败
                ToastUtil.showShort("转接失败，请稍后重试");
                return false;
            }
        }
        if (c.getAttachment() instanceof TransferSubCorpNotification) {
            return true;
        }
        return false;
    }


    /**
     * A null type defaults to text. Unrecognised strings, like the listed rich-text family, fall
     * back to custom rather than failing.
     */
    public static MsgTypeEnum parseMsgType(String type) {
        if (type == null) {
            return MsgTypeEnum.text;
        }
        switch (type) {
            case "text":
                return MsgTypeEnum.text;
            case "tip":
                return MsgTypeEnum.tips;
            case "image":
                return MsgTypeEnum.image;
            case "video":
                return MsgTypeEnum.video;
            case "audio":
                return MsgTypeEnum.audio;
            case "file":
                return MsgTypeEnum.file;
            case "richtext":
            case "workflow":
                // 富文本类型， 未知类型的强消息，统一映射到custom类型
            case "qa":
            case "custom":
            case "gfw":
                return MsgTypeEnum.custom;
            case "sys":
                // 用户升级接待完成
                return MsgTypeEnum.userAdvanceToLine;
            case "userJoinEvaluate":
                return MsgTypeEnum.userJoinEvaluate;
            case "staffRejectTransfer":
                return MsgTypeEnum.staffTransfer;
            case "rgWorksheet":
                return MsgTypeEnum.rgWorksheet;
            case "staffInvitedEvaluate":
                // 客服主动邀评
                return MsgTypeEnum.staffInvitedEvaluate;
            case "cnotify":
            case "ainvalid":
                return MsgTypeEnum.notification;
        }
        return MsgTypeEnum.custom;
    }

    /**
     * richtext类型的消息，cmd为0时规整成65
     */
    public static String fixRichTextCmd(String type, String content) {
        // Only "richtext" payloads with a zero cmd are rewritten, and every other case returns the
        // input string untouched.
        if (!"richtext".equals(type)) {
            return content;
        }
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        JSONObject object = JsonUtils.parseObject(content);
        int cmd = JsonUtils.getInt(object, "cmd");
        if (cmd != 0) {
            return content;
        }
        // When the payload did not parse as a JSON object, the raw string is wrapped as
        // {"content": raw} so it can still be tagged.
        if (object == null) {
            object = new JSONObject();
            JsonUtils.putString(object, "content", content);
        }
        // Explicit JSON nulls are dropped so that the emptiness check below sees them as absent.
        if (object.isNull("content")) {
            object.remove("content");
        }
        if (object.isNull("legacyContent")) {
            object.remove("legacyContent");
        }
        if (TextUtils.isEmpty(JsonUtils.getString(object, "content")) &&
                TextUtils.isEmpty(JsonUtils.getString(object, "legacyContent"))) {
            // Nothing to display, so the original string is returned without the 65 tag.
            return content;
        }
        // For example, {"cmd":0,"content":"hi"} becomes {"cmd":65,"content":"hi"}.
        JsonUtils.putInt(object, "cmd", 65);
        return object.toString();
    }

    private static RecentContactImpl buildRecentContact(KefuMessage kefuMessage) {
        RecentContactImpl recentContact = new RecentContactImpl();
        recentContact.setSessionId(kefuMessage.getSessionId());
        recentContact.setFromAccount(kefuMessage.getFromAccount());
        recentContact.setRecentMessageId(kefuMessage.getUuid());
        recentContact.setContent(kefuMessage.getContent());
        recentContact.setSessionType(kefuMessage.getSessionType());
        recentContact.setTime(kefuMessage.getTime());
        recentContact.setMsgStatus(kefuMessage.getStatus());
        // The type must be set before setAttachStr, because setAttachStr picks the attachment
        // class from typeOfMsg.
        recentContact.setTypeOfMsg(kefuMessage.getMsgTypeInner());
        recentContact.setAttachStr(kefuMessage.getAttachStr(false));
        recentContact.setUserName(kefuMessage.getVisitorName());
        // Any direction other than Out, including a null one, counts as from the user (1).
        recentContact.setFromUser(kefuMessage.getDirect() != MsgDirectionEnum.Out ? 1 : 0);
        SessionMessageUtils.applyWaitTimersFromMessage(recentContact, kefuMessage);
        // Must stay last so that the audited text is not overwritten by the plain copy above.
        setContentFromMessage(kefuMessage, recentContact);
        return recentContact;
    }

    /**
     * Lookup order is transfer attachment, then the numeric prefix of a "sessionId#..." uuid, then
     * the cached session for the NIM id, also when the prefix fails to parse.
     */
    public static long resolveSessionId(IMMessage imMessage) {
        MsgAttachment attachment = imMessage.getAttachment();
        if (attachment instanceof TransferNotification) {
            return ((TransferNotification) attachment).getSessionId();
        } else if (attachment instanceof TransferCorpNotification) {
            return ((TransferCorpNotification) attachment).getSessionId();
        } else if (attachment instanceof TransferSubCorpNotification) {
            return ((TransferSubCorpNotification) attachment).getSessionId();
        }

        // 0 means "not found yet". A prefix that is non-numeric, zero or negative leads to the
        // cache lookup, and the method returns 0 when the cache has no entry either.
        long sessionId = 0L;
        String clientId = imMessage.getUuid();
        if (!TextUtils.isEmpty(clientId)) {
            String[] array = clientId.split("#");
            // A uuid without '#' splits into one part and skips parsing; "123#x" yields 123.
            if (array.length >= 2) {
                try {
                    sessionId = Long.parseLong(array[0]);
                } catch (Exception e) {
                    Logger.error("MSG", "client id parse error: " + array[0]);
                }
            }
        }
        if (sessionId > 0L) {
            return sessionId;
        }
        Logger.debug("MSG", "session id missed in client id.");

        ChatSession cache = SessionManager2.getInstance().getSessionByNimId(imMessage.getNimId());
        if (cache != null) {
            sessionId = cache.getId();
        }
        return sessionId;
    }

    public static long packTimeSessionId(long deviceId, long timestamp) {
        // 低24位为两者差值，高位为 deviceId 移位后的值
        long deltaMs = timestamp - deviceId;
        if (deltaMs < 0L) {
            // A timestamp earlier than deviceId is clamped to a fixed offset of 200.
            timestamp = deviceId + 200L;
        } else if (deltaMs > 0xFFFFFF) {
            return Long.MAX_VALUE;
        }
        long delta = (timestamp - deviceId) & 0xFFFFFF;
        // Shifting left 25 and then right 1 places deviceId/1024 just above the 24 delta bits. For
        // example, deviceId 2048 and timestamp 2148 give prefix 2<<24 = 33554432 and delta 100, so
        // the result is 33554532.
        long prefix = (deviceId >> 10 << 25) >> 1;
        return prefix | delta;
    }

    public static int sessionTypeToSysMsgType(SessionTypeEnum sessionType) {
        // Switching on a null sessionType throws NullPointerException; the same applies to
        // sessionTypeToSysMsgFlag.
        switch (sessionType) {
            case P2P:
                return 100;
            case Team:
                return 101;
            case Ysf:
                return 102;
            default:
                Logger.error("SYSMSG", "unknown session type to system msg type");
                return 100;
        }
    }

    public static int sessionTypeToSysMsgFlag(SessionTypeEnum sessionType) {
        // Only Team sessions are flagged 1. P2P, Ysf and unknown types give 0, with unknown types
        // also logged.
        switch (sessionType) {
            case P2P:
                return 0;
            case Team:
                return 1;
            case Ysf:
                return 0;
            default:
                Logger.error("SYSMSG", "unknown session type to system msg type");
                break;
        }
        return 0;
    }

    public static MsgTypeEnum getMsgTypeByValue(int value) {
        // Linear scan that returns the first constant whose value matches, or undef when none
        // does.
        for (MsgTypeEnum ele : MsgTypeEnum.values()) {
            if (ele.getValue() == value) {
                return ele;
            }
        }
        return MsgTypeEnum.undef;
    }

    public static RecentContactImpl createRecentContact(KefuMessage kefuMessage) {
        // An unread delta of 0 keeps any stored unread count as it is.
        return updateRecentContact(kefuMessage, kefuMessage.getStatus(), 0);
    }

    public static RecentContactImpl createRecentContactWithUnread(KefuMessage kefuMessage, int unread) {
        return updateRecentContact(kefuMessage, kefuMessage.getStatus(), unread);
    }

    private static RecentContactImpl updateRecentContact(KefuMessage message, MsgStatusEnum status, int unread) {
        // 以发送成功消息的时间戳校准服务器时间
        if (message.getStatus() == MsgStatusEnum.success) {
            ServerTimeSync.adjust(message.getTime());
        }

        long sessionId = message.getSessionId();
        if (sessionId <= 0L) {
            // Messages without a positive session id produce no row and return null, so callers
            // must handle null.
            return null;
        }
        RecentContactImpl recent = buildRecentContact(message);
        recent.setMsgStatus(status);

        RecentContactImpl existsRecent = MessageDao.queryRecentContact(sessionId, message.getSessionType());
        if (existsRecent != null) {
            // Unread counts accumulate, so a stored 3 plus a delta of 1 becomes 4, and the stored
            // tag is carried over so it is not reset by the new message.
            recent.setUnreadCount(unread + existsRecent.getUnreadCount());
            recent.setTag(existsRecent.getTag());
        } else {
            recent.setUnreadCount(unread);
        }
        // The row is written even when only the status or unread count changed.
        MessageDao.insertRecentContact(recent);
        return recent;
    }

    public static RecentContactImpl createFailedRecentContact(KefuMessage kefuMessage) {
        return updateRecentContact(kefuMessage, MsgStatusEnum.fail, 0);
    }

    /**
     * Returns "sessionId#fully.qualified.AttachmentClass" for session notifications, e.g. "42#"
     * plus the class name, so notifications of one class in one session share a key; other
     * attachments give null.
     */
    public static String getAttachmentKey(IMMessage imMessage) {
        if (imMessage.getAttachment() instanceof SessionNotification) {
            SessionNotification as = (SessionNotification) imMessage.getAttachment();
            return String.valueOf(as.getSessionId()) + '#' + imMessage.getAttachment().getClass().getName();
        }
        return null;
    }
}
