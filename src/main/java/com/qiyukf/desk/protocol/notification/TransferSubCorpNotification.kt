/*
 * Marks a session moved to a sub-corporation's agents for command 11065; the fields are bound by
 * alias, but getContent returns one fixed line.
 */
package com.qiyukf.desk.protocol.notification

import android.content.Context
import annotation.FieldAlias
import annotation.ServiceCommand
import com.qiyukf.desk.protocol.CommandAttachment

@ServiceCommand(11065)
class TransferSubCorpNotification : CommandAttachment() {

    @FieldAlias("sessionId")
    var sessionId: Long = -1

    @FieldAlias("transferTime")
    var transferTime: String = ""

    @FieldAlias("acceptSubCorpName")
    var acceptSubCorpName: String = ""

    override fun getContent(context: Context): String = "--会话转接至子企业客服"
}
