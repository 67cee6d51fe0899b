/*
 * Reports the result of transferring a session to a sub-corporation for command 11064, and
 * getContent turns transferStatus into the chat line shown for it.
 */
package com.qiyukf.desk.protocol.notification

import android.content.Context
import annotation.FieldAlias
import annotation.ServiceCommand
import com.qiyukf.desk.protocol.CommandAttachment

@ServiceCommand(11064)
class TransferCorpNotification : CommandAttachment() {

    companion object {
        const val TRANSFER_CORP_FAILED = -1
        const val TRANSFER_CORP_SESSION_END = -2
        const val TRANSFER_CORP_SUCCESS = 1
    }

    /**
     * Defaults to TRANSFER_CORP_FAILED, so a notice without a status renders the failure text.
     */
    @FieldAlias("transferStatus")
    var transferStatus: Int = -1

    @FieldAlias("sessionId")
    var sessionId: Long = -1

    @FieldAlias("subCorpName")
    var subCorpName: String = ""

    @FieldAlias("time")
    var time: String = ""

    @FieldAlias("subCorpCode")
    var subCorpCode: String = ""

    override fun getContent(context: Context): String {
        // TRANSFER_CORP_SESSION_END has no branch of its own, so it and any unknown code fall
        // through to the session-ended text.
        when (transferStatus) {
            TRANSFER_CORP_SUCCESS -> {
                return "客服邀请访客与子企业沟通"
            }
            TRANSFER_CORP_FAILED -> {
                // subCorpName sits directly before the offline phrase; with an empty name, only
                // the failure and offline wording remain.
                return "转接失败，$subCorpName" + "当前坐席均不在线"
            }
            else -> {
                return "会话已结束，转接失败"
            }
        }
    }
}
