/*
 * Tracks evaluation invite requests per session. sendEvaluationInvite sends a custom notification
 * and registers the UI callback under the session id. handleEvaluationResult later matches the
 * reply by that id. A sent reply reports success, stores a local text message in the session and
 * drops the callback. A refused reply reports a failure code chosen from the switch,
 * multi-evaluation and evaluated fields. clearCallbacks drops every waiting callback, so later
 * replies reach no UI.
 */
package app.session

import app.protocol.message.EvaluationInviteRequest
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.RequestCallback
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder
import com.qiyukf.desk.nimlib.sdk.msg.MsgService
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum
import com.qiyukf.desk.protocol.notification.EvaluationInviteNotification
import com.qiyukf.desk.nimlib.session.KefuMessage
import com.qiyukf.desk.protocol.notification.TextNotification

// 功能：会话页评价邀请动作管理器
class EvaluationInviteManager {
    /**
     * Holds one callback per session id; a second send for the same session replaces the first.
     */
    private val pendingCallbacks = HashMap<Long, RequestCallback<Unit>>()

    companion object {
        const val CODE_BASE = 1001
        const val CODE_MULTI_DISABLED = 1002
        const val CODE_SWITCH_OFF = 1006
        const val CODE_ALREADY_EVALUATED = 1003
        const val CODE_NOT_EVALUATED = 1004
        const val CODE_SWITCH_ON_FAILED = 1005
    }

    // 功能：清理等待中的回调
    fun clearCallbacks() {
        pendingCallbacks.clear()
    }

    // 功能：发送评价邀请
    // @参数 sessionId 当前会话 id
    // @参数 uiCallback UI 回调
    fun sendEvaluationInvite(sessionId: Long, uiCallback: RequestCallback<Unit>) {
        val attachment = EvaluationInviteRequest()
        attachment.setSessionId(sessionId)

        val notification = MessageBuilder.createCustomNotification(attachment)
        NIMClient.getService(MsgService::class.java).sendCustomNotification(notification)
        putCallback(sessionId, uiCallback)
    }

    // 功能：处理评价邀请通知结果
    fun handleEvaluationResult(data: EvaluationInviteNotification) {

        // Only an explicit true counts as sent; anything else takes the failure path.
        if (data.isSend == true) {
            val callback = pendingCallbacks.get(data.getSessionid())
            // A reply with no callback waiting (none sent from this screen) still saves the notice.
            callback?.onSuccess(Unit)
            // 保存评价邀请结果系统消息
            val msg = MessageBuilder.createCustomMessage(
                data.getSessionid(),
                SessionTypeEnum.Ysf,
                TextNotification().also { it.setText("评价邀请已发送") }
            )
            msg.status = MsgStatusEnum.success
            // If no session is found, nimId is set to null.
            val session = SessionManager2.getInstance().getSession(data.getSessionid())
            msg.attachUnicornSession(session)
            (msg as KefuMessage).nimId = session?.visitor?.nimId
            NIMClient.getService(MsgService::class.java).saveMessageToLocal(msg,  true,false)
            // Removed only on success; the failure branches below leave the callback registered
            // for that session.
            pendingCallbacks.remove(data.getSessionid())
        } else {
            // Switch 0 gives CODE_SWITCH_OFF and switch 1 gives CODE_SWITCH_ON_FAILED. Any other
            // switch value checks enable_evaluation_muttimes: 0 with evaluated 1 gives
            // CODE_ALREADY_EVALUATED, 0 otherwise gives CODE_NOT_EVALUATED, and non-zero gives
            // CODE_MULTI_DISABLED.
            if (data.evaluationInviteSwitch == 0) {
                pendingCallbacks.get(data.getSessionid())?.onFailed(CODE_SWITCH_OFF)
            } else if (data.evaluationInviteSwitch == 1) {
                pendingCallbacks.get(data.getSessionid())?.onFailed(CODE_SWITCH_ON_FAILED)
            } else {
                if (data.enable_evaluation_muttimes == 0) {
                    if (data.evaluated == 1) {
                        pendingCallbacks.get(data.getSessionid())?.onFailed(CODE_ALREADY_EVALUATED)
                    } else {
                        pendingCallbacks.get(data.getSessionid())?.onFailed(CODE_NOT_EVALUATED)
                    }
                } else {
                    pendingCallbacks.get(data.getSessionid())?.onFailed(CODE_MULTI_DISABLED)
                }
            }
        }
    }

    // 功能：登记当前会话等待结果的 callback
    private fun putCallback(sessionId: Long, callback: RequestCallback<Unit>) {
        pendingCallbacks.put(sessionId, callback)
    }
}
