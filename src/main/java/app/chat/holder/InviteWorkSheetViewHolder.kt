/*
 * Shows the invitation to fill in a work sheet as a text row with avatar and status icon hidden
 * and recall disabled, using the attachment's showMsg or a fixed text until bindContent has stored
 * an attachment.
 */
package app.chat.holder

import android.view.View
import android.widget.TextView
import com.qiyukf.desk.protocol.notification.WorksheetInviteNotification
import com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder

// 功能：邀请访客填写工单消息
class InviteWorkSheetViewHolder : TextMessageViewHolder() {
    private var attachment: WorksheetInviteNotification? = null

    override fun showRecallAction(): Boolean {
        return false
    }

    override fun setTextContent(textView: TextView?) {
        contentText!!.visibility = View.VISIBLE
        avatar!!.visibility = View.GONE
        statusImage!!.visibility = View.GONE
        attachment?.let {
            textView?.text =  it.showMsg
        } ?: run {
            textView?.text =  "客服邀请访客填写工单"
        }
    }

    override fun bindContent() {
        super.bindContent()
        val msgAttachment = message.getAttachment()
        // The non-null cast throws if the attachment is null or of another type.
        attachment = msgAttachment as WorksheetInviteNotification
    }
}
