/*
 * Decides whether a chat message can be quoted, turns it into the quote data sent with a reply,
 * and renders a stored quote back into a preview. canQuote combines session, ban, audit and
 * client-platform state with the message type. toQuoteInfo and toJsonMap pick content by the same
 * rules: attachment JSON for media and cards, the inner content field for quote notifications, and
 * plain text otherwise. They tag that content with typeOf's label. toPreviewText reads the content
 * back according to its label, and bindQuote uses the result to fill a text view or load an image.
 */
package app.chat

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qiyukf.desk.R
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage
import com.qiyukf.desk.protocol.notification.ContentNotification
import com.qiyukf.desk.protocol.notification.GoodsOrderCardNotification
import com.qiyukf.desk.protocol.notification.QuoteMessageNotification
import com.qiyukf.desk.protocol.notification.QuoteNotification
import com.qiyukf.desk.widget.imageview.ImageLoader
import app.session.SessionManager2
import java.util.Locale
import app.util2.ImageUrlUtil

/**
 * 统一管理消息引用相关的判断和构建逻辑。
 * 从 IMMessage 提取内容并构建 QuoteMessage / JsonMap。
 */
object QuoteMessageHelper {

    /**
     * 判断消息是否可以被引用。
     */
    fun canQuote(sessionId: Long, item: IMMessage, isBanned: Boolean): Boolean {
        // A session that SessionManager2 cannot find means the message cannot be quoted.
        val session = SessionManager2.instance().findSession(sessionId) ?: return false
        val isQuotableType = item.msgType == MsgTypeEnum.text
                || item.msgType == MsgTypeEnum.image
                || item.msgType == MsgTypeEnum.file
                || item.msgType == MsgTypeEnum.video
                || item.msgType == MsgTypeEnum.audio
                || item.attachment is GoodsOrderCardNotification
                || item.attachment is QuoteNotification
                || item.attachment is ContentNotification
                || isQuoteMessage(item)

        // Android and iOS clients need version 107 or later; web and wx_cs always qualify
        val hasClientCustom = if (session.platform.lowercase(Locale.getDefault()) in listOf("android", "ios")) {
            // Platform names are compared in lowercase, so "Android" matches "android". An iOS
            // client at version 106 cannot quote.
            session.version >= 107
        } else if (session.platform.lowercase(Locale.getDefault()) in listOf("web", "wx_cs")) {
            true
        } else false

        // All five conditions must hold; a message for which MessageAudit.hasAuditFlag is true is
        // never quotable.
        return !session.isClosed
                && !isBanned
                && !MessageAudit.hasAuditFlag(item)
                && isQuotableType
                && hasClientCustom
    }

    /**
     * 判断消息是否是引用消息。
     */
    fun isQuoteMessage(msg: IMMessage): Boolean {
        // This is a substring test on the raw ext string, so any ext text containing
        // "quoteMessage" counts. A null ext gives false.
        return msg.ext?.contains("quoteMessage") ?: false
    }

    /**
     * 从 IMMessage 构建 QuoteMessage 数据对象。
     */
    fun toQuoteInfo(msg: IMMessage): QuoteMessageNotification.QuoteMessage {
        val id = msg.uuid
        val content: String
        val type: String

        val att = msg.attachment
        if (msg.msgType == MsgTypeEnum.image
                || msg.msgType == MsgTypeEnum.file
                || msg.msgType == MsgTypeEnum.video
                || msg.msgType == MsgTypeEnum.audio
                || att is GoodsOrderCardNotification
                || att is ContentNotification) {
            // For these types the content is the attachment's full JSON, which toPreviewText later
            // parses according to the type label.
            content = att.toJson(false)
            type = typeOf(msg)
        } else if (att is QuoteNotification) {
            // A quote notification is reduced to its own content field.
            val jsonObject = JSON.parseObject(att.toJson(false))
            content = jsonObject.getString("content")
            type = typeOf(msg)
        } else {
            content = msg.content ?: ""
            type = typeOf(msg)
        }

        // msgId is set to -1, so only the uuid identifies the quoted message.
        return QuoteMessageNotification.QuoteMessage(-1L, id, content, type)
    }

    /**
     * 从 IMMessage 构建 JSON Map。
     */
    fun toJsonMap(msg: IMMessage): JSONObject {
        val msgValue = JSONObject()
        // Same shape as toQuoteInfo, with msgId -1 and the uuid as msgIdClient.
        msgValue.put("msgId", -1)
        msgValue.put("msgIdClient", msg.uuid)
        msgValue.put("content", extractContent(msg))
        msgValue.put("type", typeOf(msg))
        return msgValue
    }

    /**
     * Mirrors the content branches of toQuoteInfo; changing one without the other makes the two
     * quote forms disagree.
     */
    private fun extractContent(message: IMMessage): String {
        return when {
            message.msgType == MsgTypeEnum.image
                    || message.msgType == MsgTypeEnum.file
                    || message.msgType == MsgTypeEnum.video
                    || message.msgType == MsgTypeEnum.audio
                    || message.attachment is GoodsOrderCardNotification
                    || message.attachment is ContentNotification -> message.attachment!!.toJson(false)
            message.attachment is QuoteNotification -> {
                val jsonObject = JSON.parseObject(message.attachment!!.toJson(false))
                jsonObject.getString("content")
            }
            else -> message.content ?: ""
        }
    }

    /**
     * Order matters: msgType checks come first, so an image message is "image" whatever its
     * attachment. Quote notifications and plain text both map to "text", and toPreviewText returns
     * that content unchanged.
     */
    private fun typeOf(message: IMMessage): String {
        return when {
            message.msgType == MsgTypeEnum.image -> "image"
            message.msgType == MsgTypeEnum.file -> "file"
            message.msgType == MsgTypeEnum.video -> "video"
            message.msgType == MsgTypeEnum.audio -> "audio"
            message.attachment is GoodsOrderCardNotification -> "custom"
            message.attachment is ContentNotification -> "richtext"
            else -> "text"
        }
    }

    /**
     * Maps a type label and its content to a short preview: an image gives its URL, a file or
     * video its name, and audio an empty string.
     */
    fun toPreviewText(type: String, content: String): String {
        return when (type) {
            "image" -> JSON.parseObject(content).getString("url")
            "file" -> JSON.parseObject(content).getString("name")
            "video" -> JSON.parseObject(content).getString("name")
            "audio" -> ""
            "custom" -> {
                val obj = JSON.parseObject(content)
                // A card preview prefers title, then desc, then orderId, so {desc: "x", orderId:
                // "7"} gives "x".
                if (obj.containsKey("title")) {
                    obj.getString("title")
                } else if (obj.containsKey("desc")) {
                    obj.getString("desc")
                } else {
                    obj.getString("orderId")
                }
            }
            "richtext" -> {
                val jsonObject = JSON.parseObject(content)
                // Rich text uses legacyContent when it is non-empty, else content. The chosen text
                // goes through ImageUrlUtil.getHtmlText, and newlines are then replaced with
                // spaces.
                val rawContent = jsonObject.getString("legacyContent")
                ImageUrlUtil.getHtmlText(
                    if (TextUtils.isEmpty(rawContent)) jsonObject.getString("content") else rawContent
                ).replace("\n", " ")
            }
            else -> content // text / default
        }
    }

    fun bindQuote(
        context: Context,
        quoteMsg: QuoteMessageNotification.QuoteMessage,
        textView: TextView,
        imageView: ImageView
    ) {
        val type = quoteMsg.type
        val content = toPreviewText(type, quoteMsg.content)

        // For images the preview is the URL, so it is loaded into the image view and the text
        // shows only the reply label.
        if (TextUtils.equals("image", type)) {
            imageView.visibility = View.VISIBLE
            textView.text = "回复："
            ImageLoader.loadWithPlaceholder(content, imageView)
        } else {
            imageView.visibility = View.GONE
            val preTag = when (type) {
                "audio" -> "[语音]"
                "video" -> "[视频]"
                "file" -> "[文件]"
                "custom" -> {
                    // Order cards are told apart by whether the raw content contains the text
                    // "orderId" anywhere.
                    if (quoteMsg.content.contains("orderId")) "[订单信息]" else "[卡片信息]"
                }
                else -> ""
            }
            // The tag is placed before the preview, so a file named a.pdf becomes "[文件]a.pdf"
            // before it is formatted into the string resource.
            textView.text = context.getString(R.string.quote_message_item_content, preTag + content)
        }
    }
}
