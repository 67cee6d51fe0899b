/*
 * Builds and stores recent-contact rows from messages, and turns recent contacts, attachments and
 * session types into display text or integer codes. The three public update methods all go through
 * updateRecentDatabase. That method copies message fields with recentFromIMMessage, merges the
 * unread count and tag from the stored row, and saves the result with MsgDBHelper. The display
 * helpers map message types and custom attachment command ids to localized strings. The session-id
 * helpers look for the id in an attachment, then in the uuid prefix before '#', then in the
 * session manager.
 */
package com.qiyukf.desk.nimlib.session;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.biz.UserPreferences;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.protocol.notification.CloseWarningAttachment;
import com.qiyukf.desk.protocol.notification.SessionUniqueAttachment;
import com.qiyukf.desk.protocol.notification.VisitorInAttachment;
import com.qiyukf.desk.protocol.notification.WelcomeAttachment;
import com.qiyukf.desk.protocol.notification.YsfAttachmentBase;

public class MsgHelper {


    /**
     * Keeps the message's own status and adds zero to the unread count.
     */
    public static RecentContactImpl updateRecentContact(IMMessageImpl message) {
        return updateRecentDatabase(message, message.getStatus(), 0);
    }

    public static RecentContactImpl updateRecentContact(IMMessageImpl message, int unread) {
        return updateRecentDatabase(message, message.getStatus(), unread);
    }


    /**
     * 发送消息时更新最近会话, 状态先记为失败.
     */
    public static RecentContactImpl updateRecentForSend(IMMessageImpl message) {
        // Passes zero as the unread increment.
        return updateRecentDatabase(message, MsgStatusEnum.fail, 0);
    }

    /**
     * 保存会话为空的会话内容.
     */
    public static RecentContactImpl saveEmptyRecentContact(long sessionId, SessionTypeEnum sessionType) {
        // Time 0 and empty id, content and attachment strings mark a session that has no message
        // yet; the row is saved at once and also returned.
        RecentContactImpl recent = new RecentContactImpl();
        recent.setSessionId(sessionId);
        recent.setRecentMessageId("");
        recent.setContent("");
        recent.setSessionType(sessionType);
        recent.setTime(0);
        recent.setMsgStatus(MsgStatusEnum.success);
        recent.setAttachStr("");
        recent.setUnreadCount(0);

        MsgDBHelper.saveRecent(recent);

        return recent;
    }

    /**
     * Returns null and writes nothing when the session id is not positive. Otherwise it builds a
     * fresh row from the message, applies the given status, carries over the tag and, for incoming
     * messages, the unread count from the stored row, and then saves it.
     */
    private static RecentContactImpl updateRecentDatabase(IMMessageImpl message, MsgStatusEnum status, int unread) {
        // Tests message.getStatus(), not the status argument, so the roaming time tag follows the
        // message's real state even when updateRecentForSend forces fail.
        if (message.getStatus() == MsgStatusEnum.success) {
            UserPreferences.saveRoamingMsgTimeTag(message.getTime());
        }

        RecentContactImpl recent = null;
        long sessionId = message.getSessionId();
        if (sessionId > 0) {
            recent = recentFromIMMessage(message);
            // The status argument overrides the status that recentFromIMMessage copied from the
            // message.
            recent.setMsgStatus(status);

            SessionTypeEnum sessionType = message.getSessionType();
            RecentContactImpl old = MsgDBHelper.queryRecentContact(sessionId, sessionType);
            if (old != null) {
                // Only incoming messages add to the stored count: for example, stored 3 plus
                // unread 1 gives 4. For outgoing messages the count stays as a new
                // RecentContactImpl holds it, so the stored count is not carried over.
                if (message.getDirect() == MsgDirectionEnum.In) {
                    recent.setUnreadCount(old.getUnreadCount() + unread);
                }

                // 保留原有的Tag
                recent.setTag(old.getTag());
            } else {
                // With no stored row, the unread argument is used as given, whatever the
                // direction.
                recent.setUnreadCount(unread);
            }

            MsgDBHelper.saveRecent(recent);
        }

        return recent;
    }

    /**
     * Sets neither the tag nor the unread count; updateRecentDatabase fills those in.
     */
    private static RecentContactImpl recentFromIMMessage(IMMessageImpl message) {
        RecentContactImpl recent = new RecentContactImpl();
        recent.setSessionId(message.getSessionId());
        recent.setFromAccount(message.getFromAccount());
        recent.setRecentMessageId(message.getUuid());
        recent.setContent(message.getContent());
        recent.setSessionType(message.getSessionType());
        recent.setTime(message.getTime());
        recent.setMsgStatus(message.getStatus());
        recent.setTypeOfMsg(message.getMsgTypeInner());
        recent.setAttachStr(message.getAttachStr(false));
        return recent;
    }

    //----------- help for display -----------------

    public static String getMsgShowText(Context context, RecentContact recent) {
        String text;

        // An empty text message is shown with the visitor-in label rather than as blank text.
        if (recent.getMsgType() == MsgTypeEnum.text && TextUtils.isEmpty(recent.getContent())) {
            text = context.getString(R.string.main_message_type_visitor_in);
        } else {
            switch (recent.getMsgType()) {
            case audio:
                text = context.getString(R.string.main_message_type_audio);
                break;
            case image:
                text = context.getString(R.string.main_message_type_image);
                break;
            case custom:
                // May yield an empty string when descOfCustom knows no text for the attachment.
                text = descOfCustom(context, recent.getAttachment());
                break;
            default:
                text = recent.getContent();
                break;
            }
        }

        return text;
    }

    /**
     * Returns an empty string for attachments not derived from YsfAttachmentBase and for command
     * ids not listed. Id 40 must come with a WelcomeAttachment and id 70 with a
     * CloseWarningAttachment, or the cast throws ClassCastException.
     */
    private static String descOfCustom(Context context, MsgAttachment attachment) {
        String text = "";

        if (attachment instanceof YsfAttachmentBase) {
            YsfAttachmentBase attachmentBase = (YsfAttachmentBase) attachment;
            switch (attachmentBase.getCmdId()) {
            case 3:
                text = context.getString(R.string.main_message_type_visitor_in);
                break;
            case 6:
            case 7:
            case 18:
                text = context.getString(R.string.main_message_type_visitor_out);
                break;
            case 40:
                text = ((WelcomeAttachment) attachment).getWelcome();
                break;
            case 70:
                text = ((CloseWarningAttachment) attachment).getMessage();
                break;
            case 71:
                text = context.getString(R.string.main_message_type_closed_by_system);
                break;
            default:
                break;
            }
        }

        return text;
    }


    /**
     * 会话结束原因
     */
    public static String getSessionEndReason(Context context, int closeType) {
        // Maps 0 to closed by staff, 1 to visitor out, 2 to closed by system, 3 to robot end and 4
        // to staff leave; any other value falls back to the visitor-out text.
        if (closeType == 1) {
            return context.getString(R.string.main_message_type_visitor_out);
        } else if (closeType == 2) {
            return context.getString(R.string.main_message_type_closed_by_system);
        } else if (closeType == 3) {
            return context.getString(R.string.main_message_type_closed_by_robot_end);
        } else if (closeType == 0) {
            return context.getString(R.string.main_message_type_closed_by_staff);
        } else if (closeType == 4) {
            return context.getString(R.string.main_message_type_closed_by_staff_leave);
        } else {
            return context.getString(R.string.main_message_type_visitor_out);
        }
    }

    //----- conversion between MsgType & Integer -------

    public static MsgTypeEnum typeOfValue(int value) {
        // Linear scan over the enum; a value that matches nothing gives undef instead of throwing.
        for (MsgTypeEnum mte : MsgTypeEnum.values()) {
            if (mte.getValue() == value) {
                return mte;
            }
        }
        return MsgTypeEnum.undef;
    }


    //---------- conversion between msg & system msg and message type -------------
    public static int talkToType(SessionTypeEnum typeEnum) {
        // Team gives 1. P2P, Ysf and unknown types keep 0, and an unknown type is also logged.
        int type = 0;

        switch (typeEnum) {
        case Team:
            type = 1;
            break;
        case P2P:
        case Ysf:
            break;
        default:
            NimLog.i("SYSMSG", "unknown session type to system msg type");
            break;
        }

        return type;
    }

    public static int systemMsgToType(SessionTypeEnum typeEnum) {
        // The result starts at 100, which P2P keeps; Team gives 101 and Ysf 102, and an unknown
        // type is logged and keeps 100.
        int type = 100;

        switch (typeEnum) {
        case Team:
            type = 101;
            break;
        case P2P:
            break;
        case Ysf:
            type = 102;
            break;
        default:
            NimLog.i("SYSMSG", "unknown session type to system msg type");
            break;
        }

        return type;
    }

    //------------------- helper for fetch session id ------------------------------

    /**
     * 从消息中解析出会话ID.
     */
    public static long sessionIdOfMsg(IMMessage message) {
        // A result of 0 means no session id was found by any route.
        long id = 0;

        MsgAttachment attachment = message.getAttachment();
        // A visitor-in attachment carries the session id itself, so the uuid is not read.
        if (attachment instanceof VisitorInAttachment) {
            id = ((VisitorInAttachment) attachment).getSessionId();
        } else {
            String msgId = message.getUuid();
            if (!TextUtils.isEmpty(msgId)) {
                // Expects a uuid of the form "<sessionId>#<rest>": "123#abc" gives 123. A uuid
                // that does not split into exactly two parts leaves id at 0.
                String[] sid = msgId.split("#");
                if (sid.length == 2) {
                    try {
                        id = Long.parseLong(sid[0]);
                    } catch (Exception e) {
                        NimLog.i("MSG", "client id parse error: " + sid[0]);
                        // A non-numeric prefix leaves id at 0 and falls through to the
                        // session-manager lookup below.
                        id = 0;
                    }
                }
            }
            if (id <= 0) {
                NimLog.d("MSG", "session id missed in client id.");

                // Last resort is a lookup by the message's nim id; the id stays 0 when the manager
                // has no session for it.
                UnicornSession session = AppProfile.getSessionManager().getSession(message.getNimId());
                if (session != null) {
                    id = session.getId();
                }
            }
        }

        return id;
    }

    public static String uuidOfSessionUnique(IMMessage message) {
        // Null for any other attachment. Otherwise it returns the session id, '#', and the
        // attachment's fully qualified class name, such as "42#" plus that name, so there is one
        // key per session and attachment class.
        String unique = null;

        if (message.getAttachment() instanceof SessionUniqueAttachment) {
            long sessionId = ((SessionUniqueAttachment) message.getAttachment()).getSessionId();
            unique = sessionId + "#" + message.getAttachment().getClass().getName();
        }

        return unique;
    }
}
