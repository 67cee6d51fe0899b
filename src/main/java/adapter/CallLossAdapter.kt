/*
 * Shows a list of call-loss entries, each row giving the dialed number (masked unless the session
 * allows full numbers), a status label, the user name and a short time. Tapping a row runs a
 * chain: onCallButtonClick checks login and call-manager state, confirmCall shows a confirmation
 * dialog, and onCallConfirmed may start CallingActivity through the fragment with request code 17.
 * The detail icon skips those checks and opens the call record detail for the entry's id. Rows are
 * recycled through a ViewHolder kept in each view's tag, so bindView sets every field and listener
 * again on each bind.
 */
package adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import account.AdminPreferences
import app.crypto.TextUtil
import app.session.AccountSession
import app.ui.dialog.DialogUtils
import com.qiyukf.desk.R
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.ui.main.staff.activity.startCallRecordDetail
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity
import com.qiyukf.rpcinterface.response.callstaff.CallLossItemEntry
import util2.TimeUtil
import util2.ToastUtil

/**
 * 呼损适配器
 */
class CallLossAdapter(
    val fragment: Fragment,
    private val lossList: List<CallLossItemEntry>
) : BaseAdapter() {

    /**
     * Built once from the fragment's context at construction time, then reused for every row
     * inflated in getView.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(fragment.context)

    /**
     * The helpers take the adapter as a parameter, so each click lambda in bindView passes `this`
     * to reach the fragment and confirmCall.
     */
    companion object {
        // Checks stop at the first failure, each with its own toast. A session that is not logged
        // in stops first. When the web-call preference is off, call-manager status 0 or 3 also
        // stops. Any other status, or web-call mode, goes on to the confirmation dialog.
        private fun onCallButtonClick(adapter: CallLossAdapter, callLossItemEntry: CallLossItemEntry, view: View) {
            if (!AccountSession.isLogin()) {
                ToastUtil.showLongRes(R.string.not_login_content)
                return
            }

            // In web-call mode the call-manager status is never read.
            if (!AdminPreferences.isCallWeb()) {
                val callStatus =
                    CloudCallManager.getInstance().getCallStatus()

                if (callStatus == 0) {
                    ToastUtil.showLongRes(R.string.call_not_init)
                    return

                } else if (callStatus == 3) {
                    ToastUtil.showLongRes(R.string.call_login_fail)
                    return
                }
            }

            // The raw number is passed on; masking only affects the prompt text built in
            // confirmCall.
            val phoneNumber = callLossItemEntry.ipccTo
            adapter.confirmCall(phoneNumber, callLossItemEntry.id)
        }

        // Only the entry id is passed, and no login or call-state check is made before opening the
        // detail.
        private fun onDetailClick(adapter: CallLossAdapter, callLossItemEntry: CallLossItemEntry, view: View) {
            startCallRecordDetail(
                adapter.fragment.context, callLossItemEntry.id
            )
        }

        // The dialog callback lands here. Any `which` other than 0 does nothing. When
        // requestCallPermission returns true, CallingActivity is not started from here.
        private fun onCallConfirmed(
            adapter: CallLossAdapter,
            phoneNumber: String,
            id: Long,
            which: Int
        ) {
            if (which == 0) {
                if (!CloudCallManager.getInstance().requestCallPermission(adapter.fragment.activity, phoneNumber)) {
                    // Started through the fragment, so the result for request code 17 comes back
                    // to that fragment rather than its activity.
                    val intent = Intent(adapter.fragment.context, CallingActivity::class.java)
                    intent.putExtra("CALL_NUMBER_TAG", phoneNumber)
                    intent.putExtra("Call_TASK_ID_TAG", id)
                    adapter.fragment.startActivityForResult(intent, 17)
                }
            }
        }
    }

    /**
     * The prompt is "是否呼叫" followed by either the full number or TextUtil.maskMiddle of it. The
     * callback still receives the unmasked number and the id, which onCallConfirmed forwards as
     * intent extras.
     */
    private fun confirmCall(phoneNumber: String, id: Long) {
        val phoneInfo =
            if (AccountSession.isPhoneNumberVisible()) {
                "是否呼叫$phoneNumber"
            } else {
                "是否呼叫${TextUtil.maskMiddle(phoneNumber)}"
            }
        DialogUtils
            .createTwoButtonDialog(
                fragment.context,
                null,
                phoneInfo,
                "呼叫",
                "取消",
                true
            ) { which -> onCallConfirmed(this, phoneNumber, id, which) }
    }

    /**
     * Maps the string status code to a label. Codes not listed, such as "1", "3" or "9", and any
     * other value, fall to "无法接通". For example, "4" gives "无人应答" and "9" gives the default.
     */
    private fun statusText(status: String): String {
        return when (status) {
            "0" -> "客服未接听"
            "2" -> "客户未接通(占线)"
            "4" -> "无人应答"
            "5" -> "IVR中放弃"
            "6" -> "队列中放弃"
            "7" -> "队列中溢出"
            "8" -> "非服务时间"
            "10" -> "转接成功"
            "11" -> "IVR服务"
            "12" -> "IVR校验失败"
            "13" -> "客户快速挂机"
            "14" -> "客服未接听(自动外呼)"
            else -> "无法接通"
        }
    }

    /**
     * A recycled holder may still show the previous entry. For that reason the status icon is
     * hidden and the status text made visible on every bind, and both click listeners are replaced
     * so they capture the current entry.
     */
    private fun bindView(entry: CallLossItemEntry, holder: ViewHolder) {
        holder.statusIcon.visibility = View.GONE
        holder.phoneNumberView.text =
            if (AccountSession.isPhoneNumberVisible()) {
                entry.ipccTo
            } else {
                TextUtil.maskMiddle(entry.ipccTo)
            }
        holder.statusView.visibility = View.VISIBLE
        holder.statusView.text = statusText(entry.ipccStatus)
        holder.userNameView.text = entry.userName
        holder.timeView.text = TimeUtil.formatShortTime(entry.createtime)

        // A tap anywhere on the row starts the call flow, while the detail icon has its own
        // listener.
        holder.parentLayout.setOnClickListener { v -> onCallButtonClick(this, entry, v) }

        holder.detailIcon.setOnClickListener { v -> onDetailClick(this, entry, v) }
    }

    override fun getCount(): Int {
        return lossList.size
    }

    /**
     * Uses plain list indexing, so a position outside 0 until getCount() throws.
     */
    override fun getItem(position: Int): CallLossItemEntry {
        return lossList[position]
    }

    /**
     * The row position doubles as the item id, so ids follow list order rather than the entry's
     * own id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * On first use the row layout is inflated and its holder is stored in the tag. A passed-in
     * convertView is assumed to carry a ViewHolder tag set here.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertViewTmp = convertView

        val holder: ViewHolder
        if (convertViewTmp == null) {
            convertViewTmp = inflater.inflate(R.layout.layout_call_loss_item, null)
            holder = ViewHolder(convertViewTmp)
            convertViewTmp.tag = holder
        } else {
            holder = convertViewTmp.tag as ViewHolder
        }

        val entry = getItem(position)
        bindView(entry, holder)

        return convertViewTmp!!
    }

    /**
     * Finds each child view once per inflated row, so rebinding needs no further lookups.
     */
    class ViewHolder(view: View) {
        val parentLayout: ConstraintLayout = view.findViewById(R.id.cl_call_loss_parent)
        val statusIcon: ImageView = view.findViewById(R.id.iv_call_loss_in_status)
        val phoneNumberView: TextView = view.findViewById(R.id.tv_call_loss_phone_number)
        val userNameView: TextView = view.findViewById(R.id.tv_call_loss_user_name)
        val timeView: TextView = view.findViewById(R.id.tv_call_loss_time)
        val statusView: TextView = view.findViewById(R.id.tv_call_loss_status)
        val detailIcon: ImageView = view.findViewById(R.id.iv_call_loss_detail)
    }
}
