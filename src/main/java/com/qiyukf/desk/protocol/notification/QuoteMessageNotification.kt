/*
 * Describes a quoted-message notice for command 11068, with fields bound from JSON by their
 * aliases. Both the copy text and the display text are the raw content string, so copying the
 * notice yields exactly what is shown.
 */
package com.qiyukf.desk.protocol.notification

import android.content.Context
import annotation.FieldAlias
import annotation.ServiceCommand
import com.qiyukf.desk.protocol.CommandAttachment
import com.qiyukf.desk.protocol.CopyTextProvider
import app.json.JsonBean
import app.json.JsonField

@ServiceCommand(11068)
class QuoteMessageNotification : CommandAttachment(), CopyTextProvider {

    /** 被引用的消息 id */
    @FieldAlias("quoteMsgId")
    var quoteMsgId: String = ""

    /** 被引用消息的会话 id */
    @FieldAlias("quoteMsgSessionId")
    var quoteMsgSessionId: Long = -1

    /**
     * Starts at 1 when the JSON does not set it.
     */
    @FieldAlias("msgType")
    var msgType: Int = 1

    @FieldAlias("content")
    var content: String = ""

    @FieldAlias("sessionId")
    var sessionId: Long = -1

    /**
     * A JSON bean for one quoted message, with msgId defaulting to -1 and the strings to empty.
     */
    data class QuoteMessage(
        @JsonField("msgId") var msgId: Long = -1,
        @JsonField("msgIdClient") var msgIdClient: String = "",
        @JsonField("content") var content: String = "",
        @JsonField("type") var type: String = ""
    ) : JsonBean

    /**
     * Returns the same string as getContent, so copy and display never differ.
     */
    override fun getCopyText(context: Context): String? = content

    override fun getContent(context: Context): String = content
}
