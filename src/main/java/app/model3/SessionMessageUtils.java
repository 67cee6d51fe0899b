/*
 * Classifies chat messages, given as fastjson objects or SDK message and session types, as auto
 * replies, system payloads or notifications, and copies the staff and automatic flags into a
 * session's wait-timer state. Most checks go through parseJsonObject, which never throws and never
 * returns null, so a missing or malformed field reads as cmd 0 or an absent key.
 */
package app.model3;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.protocol.notification.AuditNotification;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.NotificationAttachment;
public final class SessionMessageUtils {

    public static boolean isAutoReply(JSONObject message) {
        JSONObject ext = parseJsonObject(message.getString("ext"));
        JSONObject content = parseJsonObject(message.getString("content"));
        // Example: type "text" with ext {"autoreply":"1"} counts; the same message with content
        // cmd 43 does not, since type "gfw" and cmd 43 override every positive case.
        return !"gfw".equals(message.getString("type"))
                && ext.getIntValue("cmd") != 43
                && content.getIntValue("cmd") != 43
                && ("cnotify".equals(message.getString("type"))
                || ext.getIntValue("cmd") == 35
                || content.getIntValue("cmd") == 35
                || isTruthy(message.get("autoreply"))
                || isTruthy(ext.get("autoreply")));
    }

    /**
     * An Integer 1 also passes through String.valueOf, while null becomes "null" and fails.
     */
    public static boolean isTruthy(Object value) {
        return Boolean.TRUE.equals(value)
                || "true".equalsIgnoreCase(String.valueOf(value))
                || "1".equals(String.valueOf(value));
    }

    public static void applyWaitTimers(RecentContactImpl session, JSONObject message) {
        // A missing fromUser reads as not truthy, so the message counts as staff.
        session.setWaitTimerStaff(!isTruthy(message.get("fromUser")));
        session.setWaitTimerAutomatic(isAutoReply(message));
    }

    public static void applyWaitTimersFromMessage(RecentContactImpl session, KefuMessage message) {
        JSONObject ext = parseJsonObject(message.getExt());
        JSONObject attachJson = parseJsonObject(message.getAttachStr(false));
        // Despite its name, the value is the staff flag: ext's fromUser decides it when present,
        // and otherwise an assistStaff object or an outgoing direction marks staff.
        boolean fromUser = ext.containsKey("fromUser")
                ? !isTruthy(ext.get("fromUser"))
                : ext.get("assistStaff") instanceof JSONObject || message.getDirect() == MsgDirectionEnum.Out;
        // Follows isAutoReply for SDK messages, except that cmd 35 is checked only in the
        // attachment, not in ext.
        boolean autoReply = !(message.getAttachment() instanceof AuditNotification
                || ext.getIntValue("cmd") == 43
                || attachJson.getIntValue("cmd") == 43)
                && (isTruthy(ext.get("autoreply"))
                || message.getAttachment() instanceof NotificationAttachment
                || attachJson.getIntValue("cmd") == 35);
        session.setWaitTimerStaff(fromUser);
        session.setWaitTimerAutomatic(autoReply);
    }

    public static String appendAutoReplyFlag(String ext, JSONObject message) {
        JSONObject autoReply = new JSONObject();
        if (message.containsKey("fromUser")) {
            autoReply.put("fromUser", message.get("fromUser"));
        }
        // Existing fromUser or autoreply keys in an object ext are overwritten by these values.
        autoReply.put("autoreply", isAutoReply(message));
        try {
            Object parsed = JSON.parse(ext);
            // An array ext gains the flags as a new element; a null or blank ext becomes the flag
            // object alone; any other value, or a parse failure, is returned unchanged.
            if (parsed instanceof JSONArray) {
                ((JSONArray) parsed).add(autoReply);
                return JSON.toJSONString(parsed);
            }
            if (parsed instanceof JSONObject) {
                ((JSONObject) parsed).putAll(autoReply);
                return JSON.toJSONString(parsed);
            }
            if (ext == null || ext.trim().isEmpty()) {
                ext = autoReply.toJSONString();
            }
        } catch (RuntimeException ignored) {
        }
        return ext;
    }

    private static boolean isSystemCommand(int cmd) {
        // Custom messages whose cmd is one of these three values count as system payloads and
        // notifications.
        return cmd == 3 || cmd == 54 || cmd == 84;
    }

    /**
     * Type "custom" counts only when its content cmd is in the system set.
     */
    public static boolean isSystemPayload(JSONObject message) {
        String type = message.getString("type");
        return "sys".equals(type)
                || "tip".equals(type)
                || "staffRejectTransfer".equals(type)
                || "staffInvitedEvaluate".equals(type)
                || "userJoinEvaluate".equals(type)
                || "custom".equals(type) && isSystemCommand(parseJsonObject(message.getString("content")).getIntValue("cmd"));
    }

    public static boolean isNotificationType(MsgTypeEnum type) {
        return type == MsgTypeEnum.notification
                || type == MsgTypeEnum.tips
                || type == MsgTypeEnum.staffTransfer
                || type == MsgTypeEnum.staffInvitedEvaluate
                || type == MsgTypeEnum.userJoinEvaluate
                || type == MsgTypeEnum.userAdvanceToLine;
    }

    /**
     * Uses the same custom-command rule as isSystemPayload, reading cmd from the session's
     * attachment.
     */
    public static boolean isNotificationMessage(RecentContactImpl session) {
        return isNotificationType(session.getMsgType())
                || session.getMsgType() == MsgTypeEnum.custom
                && isSystemCommand(parseJsonObject(session.getAttachStr()).getIntValue("cmd"));
    }

    public static JSONObject parseJsonObject(String value) {
        try {
            Object parsed = JSON.parse(value);
            if (parsed instanceof JSONObject) {
                return (JSONObject) parsed;
            }
            JSONObject object = new JSONObject();
            // Array elements that are objects merge in order, so later keys win:
            // [{"cmd":35},{"cmd":43}] gives cmd 43; other elements are ignored.
            if (parsed instanceof JSONArray) {
                for (Object item : (JSONArray) parsed) {
                    if (item instanceof JSONObject) {
                        object.putAll((JSONObject) item);
                    }
                }
            }
            return object;
        } catch (RuntimeException ignored) {
            return new JSONObject();
        }
    }

}
