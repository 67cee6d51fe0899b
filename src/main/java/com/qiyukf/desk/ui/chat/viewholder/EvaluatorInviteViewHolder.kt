/*
 * Shows a satisfaction-result notification as a centered chat item, with a button that asks the
 * visitor to evaluate again. Clicking the button checks that the session is still open. It then
 * opens a loading dialog, schedules a 6-second timeout and hands `inviteCallback` to the invite
 * manager. The callback's outcomes show a toast, set the button state and close the dialog. Any
 * failure other than a timeout also marks the attachment `isNotEnableEvaluator` and writes the
 * message back, so later binds show the button disabled.
 */
package com.qiyukf.desk.ui.chat.viewholder

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.qiyukf.desk.R
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.RequestCallback
import com.qiyukf.desk.nimlib.sdk.msg.MsgService
import com.qiyukf.desk.protocol.notification.SatisfactionNotification
import app.ui.dialog.LoadingDialog
import app.session.EvaluationInviteManager
import app.session.SessionManager2
import util2.ToastUtil

class EvaluatorInviteViewHolder : MessageViewHolder() {
    private lateinit var satisfactionText: TextView
    private lateinit var inviteButton: TextView
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set only in `bindContent`; the click handler and `onFailed` dereference it with `!!`, so it
     * must be bound before either runs.
     */
    var resultAttachment: SatisfactionNotification? = null
        private set
    private val inviteCallback = InviteCallback()
    private val timeoutHandler = Handler()
    // Reports a timeout (408) when no answer arrives in time
    private val timeoutRunnable = Runnable { inviteCallback.onFailed(408) }

    override fun getContentLayoutId(): Int {
        return R.layout.qiyu_module_item_msg_evaluator_invite
    }

    override fun initContentViews() {
        satisfactionText = findViewById(R.id.qiyu_satisfaction_text)
        inviteButton = findViewById(R.id.qiyu_invite_btn)
    }

    override fun isCentered(): Boolean {
        return true
    }

    override fun isBindable(): Boolean {
        return false
    }

    override fun bindContent() {
        val satisfaction = message.attachment as SatisfactionNotification
        resultAttachment = satisfaction
        satisfactionText.text = "用户提交的服务评价为：" + satisfaction.satisfactionName
        // Only an `enableInvitation` of exactly 1 shows the button; any other value hides it.
        if (satisfaction.enableInvitation == 1) {
            inviteButton.setVisibility(View.VISIBLE)
        } else {
            inviteButton.setVisibility(View.GONE)
        }
        if (satisfaction.isNotEnableEvaluator) {
            inviteButton.setEnabled(false)
            inviteButton.setTextColor(Color.rgb(102, 102, 102))
        } else {
            inviteButton.setEnabled(true)
            inviteButton.setTextColor(Color.rgb(70, 137, 217))
        }
        // Each bind installs a fresh listener; it reads the session id from `resultAttachment` at
        // click time, not from the bound message.
        inviteButton.setOnClickListener { v ->
            val sessionId = resultAttachment!!.sessionid
            // A closed session, or one the manager no longer holds (offline, ended), gets a toast
            // instead of an invite, as in the chat's menu.
            if (SessionManager2.getSessionManager().getSession(sessionId)?.isClosed == false) {
                showProgress("正在发送邀请，请稍后...")
                SessionManager2.getEvaluationInviteManager().sendEvaluationInvite(sessionId, inviteCallback)
                return@setOnClickListener
            }
            ToastUtil.showShort("会话已结束，不能发送评价")
        }
    }

    /**
     * Schedules the timeout before showing the dialog, so `onFailed(408)` fires if
     * `dismissProgress` is not reached within 6000 ms. The dialog is created once and reused, and
     * it cannot be cancelled by the user.
     */
    private fun showProgress(message: String) {
        timeoutHandler.postDelayed(timeoutRunnable, 6000)
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        loadingDialog!!.setMessage(message)
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.show()
    }

    private fun dismissProgress() {
        // Removing the pending timeout here keeps it from firing after a real answer has arrived.
        timeoutHandler.removeCallbacks(timeoutRunnable)
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.cancel()
        }
    }

    private inner class InviteCallback : RequestCallback<Unit> {
        override fun onSuccess(param: Unit?) {
            inviteButton.setEnabled(true)
            dismissProgress()
        }

        override fun onFailed(code: Int) {
            if (code == EvaluationInviteManager.CODE_ALREADY_EVALUATED) {
                ToastUtil.showShort("访客已评价")
            } else if (code == EvaluationInviteManager.CODE_NOT_EVALUATED) {
                ToastUtil.showShort("您已经发送过邀请评价")
            } else if (code == EvaluationInviteManager.CODE_SWITCH_OFF) {
                ToastUtil.showShort("邀评发送失败，管理端设置关闭")
            } else if (code == 408) {
                ToastUtil.showShort("邀请评价发送失败")
            } else {
                ToastUtil.showShort("邀请评价发送失败")
            }
            // A timeout leaves the button usable for a retry. Any other code disables it and
            // persists `isNotEnableEvaluator`, so a later `bindContent` shows it disabled.
            if (code == 408) {
                inviteButton.setEnabled(true)
            } else {
                inviteButton.setEnabled(false)
                resultAttachment!!.isNotEnableEvaluator = true
                NIMClient.getService(MsgService::class.java).updateMessage(message, true)
            }
            // For example, code 408 gives enabled, and any other code gives disabled, which
            // matches the branch above.
            inviteButton.setEnabled(code == 408)
            dismissProgress()
        }

        /**
         * Disables the button without persisting the flag, so rebinding the message restores the
         * state from the attachment.
         */
        override fun onException(exception: Throwable?) {
            ToastUtil.showShort("评价邀请发送失败")
            inviteButton.setEnabled(false)
            dismissProgress()
        }
    }
}
