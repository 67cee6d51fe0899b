/*
 * Turns one server-side message JSON into a local message object when the parser calls afterParse.
 * That pass picks the message type and status, and routes the content either into the text field
 * or into the attachment string. It merges translation text into ext and rebuilds merge-message
 * content. It copies visitor and staff details and sets the direction and sender account. It then
 * hands the message to MessageDispatcher, and only afterwards may swap the uuid to an attachment
 * key. All local ids come from one static counter shared by every instance.
 */
package app.message2;

import android.text.TextUtils;

import app.dispatch.MessageDispatcher;
import app.json.AfterParseListener;
import app.model3.SessionMessageUtils;
import app.session2.PrefsStore;
import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.protocol.notification.GoodsOrderCardNotification;
import com.qiyukf.desk.protocol.notification.SessionNotification;

import org.json.JSONObject;

public class ServerMessage extends KefuMessage implements AfterParseListener {
    /**
     * Shared by all instances. It is pre-incremented before use, so the first parsed message gets
     * id 2, the next 3, and so on for the life of the process.
     */
    private static long lastMessageId = 1;

    /**
     * 会话通知类附件的消息, 用附件的 key 作为 uuid
     */
    private void assignUuid() {
        if (getAttachment() instanceof SessionNotification) {
            setUuid(MessageConverter.getAttachmentKey(this));
        }
    }

    /**
     * message 的 type 是 text, 但 content 是 cmd = 126, taskType = agent_card 且带 cardMsg 的卡片
     * @param content message 的 content
     * @return cmd 为 126 的 agent-card, 即表明是 attachment
     */
    private boolean isAgentCardMessage(String content) {
        // Empty or null content can never be a card, so it skips JSON parsing.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        JSONObject json = JsonUtils.parseJsonObject(content);
        if (json != null) {
            // optInt gives 0 for a missing key, so content without "cmd" fails the 126 check.
            int cmd = json.optInt("cmd");
            String taskType = json.optString("taskType");
            return cmd == 126 && "agent_card".equals(taskType) && json.has("cardMsg");
        }
        return false;
    }

    @Override
    public void afterParse(com.alibaba.fastjson.JSONObject messageJson) {
        // This local id comes from the counter, not from the server. The server's own id is kept
        // separately as the server id.
        setMessageId(++lastMessageId);
        setServerId(messageJson.getLongValue("id"));
        setMsgType(MessageConverter.parseMsgType(messageJson.getString("type")).getValue());
        // A status of "2" wins over any read flag, so a recalled message is never shown as read or
        // unread.
        if (messageJson.getString("status") != null && "2".equals(messageJson.getString("status"))){
            setStatus(MsgStatusEnum.recall);
        } else if (messageJson.getString("read") != null && "1".equals(messageJson.getString("read")) && messageJson.getIntValue("fromUser") == 0) {
            // 是否已读
            setStatus(MsgStatusEnum.read);
        } else if (messageJson.getString("read") != null && "0".equals(messageJson.getString("read")) && messageJson.getIntValue("fromUser") == 0
                && PrefsStore.isReadPermission() && PrefsStore.isReadSwitchOpen()
                && (getMsgType() == MsgTypeEnum.text || getMsgType() == MsgTypeEnum.image || getMsgType() == MsgTypeEnum.file || getAttachment() instanceof GoodsOrderCardNotification)
                || getMsgType() == MsgTypeEnum.audio) {
            // 消息未读
            setStatus(MsgStatusEnum.unread);
        } else {
            // Anything not matched above, including incoming messages (fromUser not 0), falls back
            // to success.
            setStatus(MsgStatusEnum.success);
        }
        // Done before any content handling. The audio branch below may replace ext with a new
        // object, and that replacement drops the translation.
        setExt(mergeTranslation(messageJson.getString("ext"), messageJson));
        String content = messageJson.getString("content");
        // 合并消息需自己重组 content
        if ("merge".equals(messageJson.getString("type"))) {
            // Merge content must be rebuilt before the type checks below, because it is stored
            // through the attachment path.
            content = buildMergeContent(content, messageJson);
        }
        if (getMsgType() == MsgTypeEnum.text && isAgentCardMessage(content)) {
            // Re-typing to custom makes the card content go to the attachment string below instead
            // of the text field.
            setMsgType(MsgTypeEnum.custom.getValue());
        }
        // Only these text-like types keep content as plain text. Every other type treats content
        // as an attachment JSON string.
        if (getMsgType() == MsgTypeEnum.text || getMsgType() == MsgTypeEnum.notification || getMsgType() == MsgTypeEnum.tips
                || getMsgType() == MsgTypeEnum.staffTransfer || getMsgType() == MsgTypeEnum.userJoinEvaluate || getMsgType() == MsgTypeEnum.userAdvanceToLine) {
            setContent(content);
        } else {
            setAttachStr(content);
            // The attachment starts in the default state.
            setAttachStatus(AttachStatusEnum.def);
            if (getMsgType() == MsgTypeEnum.audio) {
                // Audio always ends up read here, replacing whatever status was picked above,
                // including recall.
                setStatus(MsgStatusEnum.read);
                // Audio content is parsed as JSON. When it carries "tt", ext becomes {"content":
                // tt} and the translation merged earlier is lost.
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSON.parseObject(content);
                if(obj.containsKey("tt")) {
                    com.alibaba.fastjson.JSONObject prehandleJson = new com.alibaba.fastjson.JSONObject();
                    prehandleJson.put("content", obj.get("tt"));
                    setExt(prehandleJson.toString());
                }
            } else if (getMsgType() == MsgTypeEnum.staffInvitedEvaluate) {
                // The content gains the staff "realname" from the "kefu" object and is stored as
                // text. The attachment string keeps the unmodified content.
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSON.parseObject(content);
                com.alibaba.fastjson.JSONObject kefuJson = com.alibaba.fastjson.JSON.parseObject(messageJson.getString("kefu"));
                obj.put("realname", kefuJson.getString("realname"));
                setContent(obj.toJSONString());
            }
        }
        setTime(messageJson.getLongValue("time"));
        // This uuid from msgIdClient is what the dispatcher sees. For session notifications,
        // assignUuid replaces it afterwards.
        setUuid(messageJson.getString("msgIdClient"));
        // fromUser 0 means our side sent it; any other value means the visitor did.
        setDirect(messageJson.getIntValue("fromUser") == 0 ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        com.alibaba.fastjson.JSONObject userJson = messageJson.getJSONObject("user");
        String nimId = userJson.getString("yxId");
        setNimId(nimId);
        setVisitorId(userJson.getLongValue("id"));
        setSessionType(SessionTypeEnum.Ysf);
        setForeignId(userJson.getString("foreignId"));
        setVisitorName(userJson.getString("realname"));
        setVisitorVipLevel(userJson.getIntValue("vipLevel"));
        setVisitorNickName(userJson.getString("memberNickName"));
        setEscrow(userJson.getIntValue("escrow"));
        setExternalUserName(userJson.getString("externalUserName"));
        setFriendFlag(userJson.getBooleanValue("friendFlag"));
        // Staff details are optional. An empty portrait or real name leaves the existing value
        // unchanged.
        if (messageJson.containsKey("kefu")) {
            com.alibaba.fastjson.JSONObject kefuJson = messageJson.getJSONObject("kefu");
            String kefuPortrait = kefuJson.getString("portrait");
            String kefuRealName = kefuJson.getString("realname");
            boolean isKefuRobot = kefuJson.getBooleanValue("robot");
            if (!TextUtils.isEmpty(kefuPortrait)) {
                setKefuPortrait(kefuPortrait);
            }
            if (!TextUtils.isEmpty(kefuRealName)) {
                setKefuRealName(kefuRealName);
            }
            setKefuRobot(isKefuRobot);
        }
        // When the inherited applyAssistStaffInfo() returns true, direction is forced to Out
        // whatever fromUser said.
        if(applyAssistStaffInfo()) {
            setDirect(MsgDirectionEnum.Out);
        }
        // This must follow the override above, because the sender account depends on the final
        // direction.
        if (getDirect() == MsgDirectionEnum.In) {
            // 接收: 显示成访客发
            setFromAccount(nimId);
        } else {
            // 发送: 我方
            setFromAccount(SDKCache.getAccount());
        }
        setSessionId(messageJson.getLongValue("sessionId"));
        setSessionTime(messageJson.getLongValue("sessionStartTime"));
        // The auto-reply flag is appended to ext after all the earlier ext rewrites, so it
        // survives them.
        setExt(SessionMessageUtils.appendAutoReplyFlag(getExt(), messageJson));
        MessageDispatcher.dispatch(this);
        // Runs after dispatch, so dispatch handlers still see the msgIdClient uuid.
        assignUuid();
    }

    /**
     * 将翻译结果写入 ext
     */
    private String mergeTranslation(String ext, com.alibaba.fastjson.JSONObject message) {
        // translateMessage is preferred, and translateResult is used only when it is empty.
        String translation = message.getString("translateMessage");
        if (TextUtils.isEmpty(translation)) {
            translation = message.getString("translateResult");
        }
        if (TextUtils.isEmpty(translation)) {
            // With no translation, ext is returned as is, even when it is null.
            return ext;
        }
        try {
            com.alibaba.fastjson.JSONObject prehandleJson;
            if (TextUtils.isEmpty(ext)) {
                prehandleJson = new com.alibaba.fastjson.JSONObject();
            } else {
                // 加入翻译的字段
                prehandleJson = com.alibaba.fastjson.JSON.parseObject(ext);
            }
            // Example: ext {"a":1} with translateResult "hi" becomes
            // {"a":1,"translateMessage":"hi"}.
            prehandleJson.put("translateMessage", translation);
            return prehandleJson.toJSONString();
        } catch (Exception e) {
            // If ext is not valid JSON, it is dropped and only the translation is kept.
            com.alibaba.fastjson.JSONObject prehandleJson = new com.alibaba.fastjson.JSONObject();
            prehandleJson.put("translateMessage", translation);
            return prehandleJson.toJSONString();
        }
    }

    /**
     * 组装合并消息的 content
     */
    private String buildMergeContent(String content, com.alibaba.fastjson.JSONObject message) {
        com.alibaba.fastjson.JSONObject contObj;
        try {
            if (TextUtils.isEmpty(content)) {
                contObj = new com.alibaba.fastjson.JSONObject();
            } else {
                contObj = com.alibaba.fastjson.JSON.parseObject(content);
            }
        } catch (Exception e) {
            // Unparseable content is dropped, so the result holds only the fields added below.
            contObj = new com.alibaba.fastjson.JSONObject();
        }
        // cmd 123 and type "merge" are always overwritten, whatever the content held.
        contObj.put("cmd", 123);
        contObj.put("type", "merge");
        // A missing or non-positive id is filled from the message. Example: content
        // {"messageid":0} with message id 55 and sessionId 9 gets messageid 55 and sessionid 9.
        if (!contObj.containsKey("sessionid") || contObj.getLongValue("sessionid") <= 0) {
            contObj.put("sessionid", message.getLongValue("sessionId"));
        }
        if (!contObj.containsKey("messageid") || contObj.getLongValue("messageid") <= 0) {
            contObj.put("messageid", message.getLongValue("id"));
        }
        return contObj.toJSONString();
    }

}
