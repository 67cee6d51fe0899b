/*
 * Derives copy text for chat messages from JSON kept in the message extension, and stores
 * translations back into that extension. getTranslatedCopyText reads the translation through
 * getTranslatedText and tries a chain of formats in a fixed order. The helpers turn JSON form
 * fields into "label：value" lines joined by newlines. isPlainText and isIncoming decide whether a
 * message is received text, using either the extension or the SDK direction. saveTranslation
 * writes the translateMessage key that getTranslatedText reads.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.protocol.AbstractAttachment;
import com.qiyukf.desk.protocol.CopyTextProvider;
import com.qiyukf.desk.protocol.ProtocolAttachmentParser;

import com.qiyukf.common.util.JsonUtils;

import app.util2.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageTextUtil {

    /**
     * Returns the first readable form it finds. A JSON array becomes field lines, and text that is
     * not JSON is returned as is. A JSON object is tried in turn as a protocol attachment with
     * copy text, then as a work-sheet autoGuide, then as title, form fields and leave message, and
     * finally as the first plain value among seven keys. A null context or an empty translation
     * returns the translation unchanged.
     */
    public static String getTranslatedCopyText(Context c, IMMessage msg) {
        String ext = getTranslatedText(msg);
        String original = ext;
        if (c != null && !TextUtils.isEmpty(ext)) {
            JSONArray arr = JsonUtils.parseArray(ext);
            if (arr != null) {
                String formatted = formatArray(arr);
                // An array that yields no field lines gives null rather than an empty string.
                return !TextUtils.isEmpty(formatted) ? formatted : null;
            }
            JSONObject json = JsonUtils.parseObject(ext);
            if (json == null) {
                // Text that parses as neither an array nor an object is plain text and is copied
                // verbatim.
                return ext;
            }
            AbstractAttachment parseAttachment = ProtocolAttachmentParser.getInstance().parse(ext);
            if (parseAttachment instanceof CopyTextProvider) {
                String copyText = ((CopyTextProvider) parseAttachment).getCopyText(c);
                if (!TextUtils.isEmpty(copyText)) {
                    return copyText;
                }
            }
            JSONObject jsonObject = JsonUtils.getObject(json, "workSheetTemplateVo");
            // 模板也可能以 JSON 字符串形式存放
            JSONObject formData = jsonObject == null
                    ? JsonUtils.parseObject(JsonUtils.getString(json, "workSheetTemplateVo"))
                    : jsonObject;
            String autoGuide = JsonUtils.getString(formData, "autoGuide");
            if (!(TextUtils.isEmpty(autoGuide))) {
                return ImageUrlUtil.toPlainText(autoGuide);
            }
            // Example: {"title":"Order","formFieldInfos":[{"label":"Name","value":"Li"}]} gives
            // "Order\nName：Li".
            String formCopyText = buildMessageText(json);
            if (!TextUtils.isEmpty(formCopyText)) {
                return formCopyText;
            }
            // A value that itself parses as JSON is skipped, and only the first non-empty plain
            // value is returned.
            String[] fields = {"answer_label", "operator_hint_desc", "content", "text", "message", "autoGuide", "leaveMessage"};
            // The bound matches the seven keys above, so adding a key means raising it as well.
            for (int i = 0; i < 7; i++) {
                String field = JsonUtils.getString(json, fields[i]);
                if (!TextUtils.isEmpty(field) && JsonUtils.parseArray(field) == null && JsonUtils.parseObject(field) == null) {
                    return ImageUrlUtil.toPlainText(field);
                }
            }
            return null;
        }
        return original;
    }

    private static String formatArray(JSONArray arr) {
        List<String> lines = new ArrayList<>();
        appendFormFields(lines, arr);
        return TextUtils.join("\n", lines);
    }

    /**
     * Lines are added in this order: the title, then form fields from formFieldInfos, ext and
     * content, then the leave message with a "留言：" prefix. Parts that are missing add nothing, so
     * a message with none of them gives "".
     */
    private static String buildMessageText(JSONObject json) {
        List<String> lines = new ArrayList<>();
        String title = JsonUtils.getString(json, "title");
        if (!TextUtils.isEmpty(title)) {
            lines.add(ImageUrlUtil.toPlainText(title));
        }
        JSONArray array = getJsonArray(json, "formFieldInfos");
        appendFormFields(lines, array);
        appendFormFields(lines, getJsonArray(json, "ext"));
        appendFormFields(lines, getJsonArray(json, "content"));
        String leaveMessage = JsonUtils.getString(json, "leaveMessage");
        if(!TextUtils.isEmpty(leaveMessage)) {
            lines.add("留言：" + ImageUrlUtil.toPlainText(leaveMessage));
        }
        return TextUtils.join("\n", lines);
    }

    /**
     * Accepts an array stored either directly or as a JSON string; anything else yields null,
     * which appendFormFields ignores.
     */
    private static JSONArray getJsonArray(JSONObject json, String key) {
        Object value = JsonUtils.getValue(json, key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        } else if (value instanceof String) {
            return JsonUtils.parseArray((String) value);
        }
        return null;
    }

    /**
     * Items that are not objects, or that have no label, question or key, are skipped; the label
     * is the first non-empty of those three. An empty value prints as "--", so {"label":"Phone"}
     * gives "Phone：--".
     */
    private static void appendFormFields(List<String> lines, JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = JsonUtils.getObjectAt(array, i);
            if (item == null) {
                continue;
            }
            String label = firstNonEmpty(JsonUtils.getString(item, "label"), JsonUtils.getString(item, "question"), JsonUtils.getString(item, "key"));
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            String valueText = valueToText(JsonUtils.getValue(item, "value"));
            lines.add(label + "：" + (TextUtils.isEmpty(valueText) ? "--" : valueText));
        }
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Example: [{"name":"A"},"B"] gives "A、B". An object gives its name, else its value. A string
     * that parses as an array is expanded the same way, other strings go through toPlainText, and
     * any other non-null value uses String.valueOf.
     */
    private static String valueToText(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item instanceof JSONObject) {
                    JSONObject json = (JSONObject) item;
                    String part = firstNonEmpty(JsonUtils.getString(json, "name"), JsonUtils.getString(json, "value"));
                    if (!TextUtils.isEmpty(part)) {
                        parts.add(part);
                    }
                } else if (item != null) {
                    parts.add(String.valueOf(item));
                }
            }
            return TextUtils.join("、", parts);
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            return firstNonEmpty(JsonUtils.getString(json, "name"), JsonUtils.getString(json, "value"));
        }
        if (value instanceof String) {
            String text = (String) value;
            JSONArray array = JsonUtils.parseArray(text);
            if (array != null) {
                return valueToText(array);
            }
            return ImageUrlUtil.toPlainText(text);
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Only a KefuMessage carries a server id; other messages, including null, give 0.
     */
    public static long getServerId(IMMessage iMMessage) {
        if (iMMessage instanceof KefuMessage) {
            return ((KefuMessage) iMMessage).getServerId();
        }
        return 0L;
    }

    /**
     * 获取消息译文
     */
    public static String getTranslatedText(IMMessage iMMessage) {
        if (iMMessage == null) {
            return null;
        }
        return JsonUtils.getString(iMMessage.getExtension(), "translateMessage");
    }

    public static boolean isPlainText(IMMessage iMMessage) {
        return iMMessage != null && isIncoming(iMMessage) && iMMessage.getMsgType() == MsgTypeEnum.text;
    }

    /**
     * 判断是否是接收的消息
     */
    private static boolean isIncoming(IMMessage iMMessage) {
        // An explicit fromUser key in the extension overrides the SDK direction: 1 means received
        // and any other value means not received.
        JSONObject extension = iMMessage.getExtension();
        if (extension != null && extension.has("fromUser")) {
            return JsonUtils.getInt(extension, "fromUser") == 1;
        }
        return iMMessage.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * 保存译文在消息里
     *
     * @param message 消息
     * @param content 译文
     */
    public static void saveTranslation(IMMessage message, String content) {
        // Null messages and empty translations are ignored, so this method never clears an
        // existing translation.
        if (message != null && !TextUtils.isEmpty(content)) {
            JSONObject extension = message.getExtension();
            if (extension == null) {
                extension = new JSONObject();
            }

            // The whole extension is written back through setExt, which keeps its other keys;
            // setExt has to run before updateMessage so the update carries the new value.
            JsonUtils.putString(extension, "translateMessage",  content);
            message.setExt(extension.toString());

            MsgService msgService = NIMClient.getService(MsgService.class);
            msgService.updateMessage(message, false);
        }
    }


}
