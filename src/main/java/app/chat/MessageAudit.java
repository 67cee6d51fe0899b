/*
 * Reads audit results stored in a message's JSON extension (auditResult and trashWords). It uses
 * them to mask flagged words in received text and to build the notice shown under sent messages.
 * applyAuditUpdate is the write side: it stores new results on the message and, when that message
 * is its conversation's latest, rewrites the recent-contact preview and notifies listeners. The
 * display methods recompute from the extension on every call, so they reflect whatever was last
 * written.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.protocol.notification.AuditNotification;
import com.qiyukf.desk.protocol.notification.ContentNotification;

import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import app.model3.ChatSession;
import app.session.SessionManager2;

import com.qiyukf.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息审核（脏词）渲染工具。
 *
 * <p>审核结果保存在消息扩展字段 {@code extension} 中：
 * <ul>
 *     <li>{@code auditResult}：审核结果。</li>
 *     <li>{@code trashWords}：脏词列表。</li>
 * </ul>
 */
public class MessageAudit {

    // 按长度降序排序，长脏词优先替换。
    private static Comparator<String> lengthComparator = (o1, o2) -> compareByLength(o1, o2);

    /** 消息是否需要按脏词审核渲染。 */
    public static boolean hasAuditFlag(IMMessage message) {
        // True when auditResult is 1 or 2, and also when trashWords is non-empty whatever
        // auditResult holds.
        JSONObject extension = message.getExtension();
        int auditResult = JsonUtils.getInt(extension, "auditResult");
        JSONArray wordsArray = JsonUtils.getJsonArray(extension, "trashWords");
        return auditResult == 1 || auditResult == 2 ||
            (wordsArray != null && wordsArray.length() > 0);
    }

    /**
     * 会话气泡里需要展示的消息内容：
     * 仅入站的文字消息、且所属会话存在并未关闭时，按审核结果用 {@code *} 替换脏词；
     * 其它情况返回原始 content。
     */
    public static String getDisplayContent(IMMessage message) {
        // Outgoing messages, non-text messages and messages whose session is missing or closed are
        // returned unmasked.
        if (message.getDirect() != MsgDirectionEnum.In) {
            return message.getContent();
        }
        if (message.getMsgType() != MsgTypeEnum.text) {
            return message.getContent();
        }
        long sessionId = message.getSessionId();
        ChatSession session = SessionManager2.getInstance().getSession(sessionId);
        if (session == null || session.isClosed()) {
            return message.getContent();
        }
        JSONObject extension = message.getExtension();
        int auditResult = JsonUtils.getInt(extension, "auditResult");
        JSONArray trashWords = JsonUtils.getJsonArray(extension, "trashWords");
        // Masking applies to any non-zero auditResult, so both 1 and 2 mask the listed words.
        return maskTrashWords(message.getContent(), auditResult, trashWords);
    }

    /**
     * {@code auditResult} 非 0 时，把 trashWords 中的每个词替换为等长的 {@code *}。
     */
    public static String maskTrashWords(String content, int auditResult, JSONArray trashWords) {
        // auditResult 0, or a missing or empty array, returns the content unchanged.
        if (auditResult == 0 || trashWords == null || trashWords.length() == 0) {
            return content;
        }
        // Null or empty entries are skipped; if none remain, the content is returned as is.
        List<String> words = new ArrayList<>(trashWords.length());
        for (int i = 0; i < trashWords.length(); i++) {
            String word = JsonUtils.getString(trashWords, i);
            if (!TextUtils.isEmpty(word)) {
                words.add(word);
            }
        }
        if (words.isEmpty()) {
            return content;
        }
        // Longest words go first so that a word contained in a longer one cannot break it: with ab
        // and abc, abcd becomes ***d, whereas replacing ab first would give **cd and leave abc
        // unmatched.
        Collections.sort(words, lengthComparator);
        String result = content;
        for (String word : words) {
            // Each occurrence becomes the same number of stars, so the text keeps its length;
            // replace is literal and case-sensitive, not a regex.
            result = result.replace(word, stars(word.length()));
        }
        return result;
    }

    /**
     * 会话内气泡下方的审核提示文案（仅 {@code direction=Out} 的消息才有）：
     * <ul>
     *     <li>{@code auditResult=1}：整条内容被屏蔽的提示</li>
     *     <li>{@code auditResult=2}：列出脏词的提示（脏词列表超出 10 个字符部分以「…」省略）</li>
     *     <li>其它：返回 null（不展示提示）</li>
     * </ul>
     * 仅文字、图片及 {@link ContentNotification} 附件消息有此提示。
     */
    public static String getAuditNotice(Context context, IMMessage message) {
        if (message.getDirect() != MsgDirectionEnum.Out) {
            return null;
        }
        if (message.getMsgType() != MsgTypeEnum.text &&
                message.getMsgType() != MsgTypeEnum.image &&
                !(message.getAttachment() instanceof ContentNotification)) {
            return null;
        }
        JSONObject extension = message.getExtension();
        int auditResult = JsonUtils.getInt(extension, "auditResult");
        // auditResult 1 returns the whole-content notice without reading trashWords.
        if (auditResult == 1) {
            return context.getString(R.string.qiyukf_global_content_blocked);
        }
        if (auditResult == 2) {
            JSONArray trashWords = JsonUtils.getJsonArray(extension, "trashWords");
            if (trashWords == null || trashWords.length() == 0) {
                return null;
            }
            // Words are joined with a full-width comma, and the trailing comma is dropped
            // afterwards.
            StringBuilder words = new StringBuilder();
            for (int i = 0; i < trashWords.length(); i++) {
                String word = JsonUtils.getString(trashWords, i);
                if (!TextUtils.isEmpty(word)) {
                    words.append(word).append("，");
                }
            }
            if (words.length() > 0) {
                words.deleteCharAt(words.length() - 1);
            }
            // Anything over 10 characters keeps the first 9 plus an ellipsis: aaaa，bbbb，cc (12
            // characters) becomes aaaa，bbbb…, while exactly 10 characters is left intact.
            if (words.length() > 10) {
                words.delete(9, words.length());
                words.append("…");
            }
            // If every entry was empty, the list is formatted as an empty string rather than
            // returning null.
            return context.getString(R.string.qiyukf_part_content_blocked, words.toString());
        }
        return null;
    }

    /** 生成 len 个 '*' 组成的替换串。 */
    private static String stars(int len) {
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < len; j++) {
            builder.append("*");
        }
        return builder.toString();
    }

    /** 按字符数降序比较：长脏词排在前面，优先替换。 */
    private static int compareByLength(String o1, String o2) {
        // Sorts by length, longest first; Collections.sort is stable, so words of equal length
        // keep their array order.
        return o2.length() - o1.length();
    }

    /**
     * 应用脏词审核结果更新：把 {@code trashWords} / {@code auditResult} 写回本地消息扩展字段，
     * 若该消息是所在会话的最新一条消息，再更新会话的预览内容并通知。
     */
    public static void applyAuditUpdate(AuditNotification update) {
        // Null or invalid updates and unknown message UUIDs are ignored with no side effects.
        if (update == null || !update.valid()) {
            return;
        }
        IMMessage message = MessageDao.queryMessageByUuid(update.getMsgUuid());
        if (message == null) {
            return;
        }
        // 1. 写回消息扩展
        JSONObject extension = message.getExtension();
        // Other extension keys are kept and only trashWords and auditResult are overwritten; a
        // missing extension starts empty.
        if (extension == null) {
            extension = new JSONObject();
        }
        JsonUtils.putValue(extension, "trashWords", update.getTrashWords());
        JsonUtils.putInt(extension, "auditResult", update.getAuditResult());
        message.setExt(extension.toString());
        // The updated extension is written back through MsgService before the recent contact is
        // touched.
        NIMClient.getService(MsgService.class).updateMessage(message, true);

        // 2. 若它是该会话最新一条消息，刷新会话列表（预览）并重新入库。
        RecentContactImpl recentContact = MessageDao.queryRecentContact(message.getSessionId(), message.getSessionType());
        // The preview is rebuilt only when this message is the conversation's latest; otherwise
        // the stored message update is the only change.
        if (recentContact == null ||
                !android.text.TextUtils.equals(recentContact.getRecentMessageId(), message.getUuid())) {
            return;
        }
        AuditNotification recent = new AuditNotification();
        // The preview payload carries content plus audit data: images use a fixed placeholder,
        // ContentNotification attachments their JSON with type 1, and everything else the raw
        // text.
        if (message.getMsgType() == MsgTypeEnum.image) {
            recent.setContent("[图片]");
        } else if (message.getAttachment() instanceof ContentNotification) {
            recent.setContent(((ContentNotification) message.getAttachment()).toJson(false));
            recent.setType(1);
        } else {
            recent.setContent(message.getContent());
        }
        recent.setTrashWords(update.getTrashWords());
        recent.setAuditResult(update.getAuditResult());
        // The recent contact is switched to custom type with the notification JSON as its
        // attachment, then persisted and broadcast, in that order.
        recentContact.setTypeOfMsg(MsgTypeEnum.custom.getValue());
        recentContact.setAttachStr(recent.toJson(false));
        MessageDao.insertRecentContact(recentContact);
        NotificationCenter.notifyRecentContact(recentContact);
    }
}
