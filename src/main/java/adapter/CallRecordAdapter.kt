/*
 * Backs a list of call records, where each row shows a direction icon, the phone number (masked
 * unless the session allows full numbers), the user name, the time and, for any outcome other than
 * "1", a status label. getView reuses or inflates a row, caches its child views in a
 * CallRecordViewHolder kept in the view tag, and bindView fills it and attaches click handlers.
 * Tapping a row runs the session and call-manager checks, then confirmCall opens a two-button
 * dialog whose callback either leaves the call to CloudCallManager or starts CallingActivity for a
 * result through the fragment. The passed list is only read, never changed.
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
import com.qiyukf.desk.R
import app.crypto.TextUtil
import app.session.AccountSession
import app.ui.dialog.DialogUtils
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.ui.main.staff.activity.startCallRecordDetail
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity
import com.qiyukf.rpcinterface.response.callstaff.CallRecordItemEntry
import util2.TimeUtil
import util2.ToastUtil

class CallRecordAdapter(val fragment: Fragment, recordList: List<CallRecordItemEntry>) : BaseAdapter() {

    /**
     * getCount and getItem read this list reference directly, so the rows reflect whatever the
     * list holds when the ListView next asks.
     */
    private val records = recordList
    /**
     * Built from fragment.context at construction, so the fragment must already have a context
     * when the adapter is created.
     */
    private val inflater = LayoutInflater.from(fragment.context)

    /**
     * Maps the answer-type code to a display label. Any code not listed, such as "9" or "15",
     * falls back to the same label as "3".
     */
    private fun ansWerTypeText(ansType: String) : String{
            when(ansType){
                "1" -> return "接通"
                "0" -> return "客服未接听"
                "2" -> return  "客户未接通(占线)"
                "3" -> return  "无法接通"
                "4" -> return  "无人应答"
                "5" -> return  "IVR中放弃"
                "6" -> return  "队列中放弃"
                "7" -> return  "队列中溢出"
                "8" -> return  "非服务时间"
                "10" -> return  "转接成功"
                "11" -> return  "IVR服务"
                "12" -> return  "IVR校验失败"
                "13" -> return "客户快速挂机"
                "14" -> return "客服未接听(自动外呼)"
                else ->  return "无法接通"
            }
    }

    private fun bindView(item: CallRecordItemEntry, holder: CallRecordViewHolder) {
        // callType 1 hides the icon, and every other value shows it.
        holder.inStatusIcon.visibility = if (item.callType == 1) View.GONE else View.VISIBLE
        holder.phoneNumberView.text = if (AccountSession.isShowFullPhone()) item.mobile else TextUtil.maskMiddle(item.mobile)
        holder.userNameView.text = item.user.realname
        holder.timeView.text = TimeUtil.formatShortTime(item.sessionCreateTime)
        // Both branches set visibility because rows are recycled. Otherwise a reused row could
        // keep a hidden or visible label from the item it showed before.
        if (item.answerType == "1") {
            holder.statusView.visibility = View.GONE
        } else {
            holder.statusView.visibility = View.VISIBLE
            holder.statusView.text = ansWerTypeText(item.answerType)
        }

        // Listeners are replaced on every bind, so a recycled row calls back with its current item
        // rather than the one it showed earlier.
        holder.parentLayout.setOnClickListener {
            onCallAnswerClick(item, holder)
        }
        holder.detailIcon.setOnClickListener {
            onDetailClick(item)
        }
    }

    /**
     * The checks run in order: calling must be enabled, and when web calling is off, a call status
     * of 0 or 3 stops with its own toast. Any other status goes on to the confirm dialog.
     */
    private fun onCallAnswerClick(item: CallRecordItemEntry, holder: CallRecordViewHolder) {
        if (!AccountSession.isCallEnabled()) {
            ToastUtil.showLongRes(R.string.phone_call_not_init)
            return
        }
        if (!AdminPreferences.isCallWeb()) {
            val callStatus = CloudCallManager.getInstance().getCallStatus()
            if (callStatus == 0) {
                ToastUtil.showLongRes(R.string.phone_call_not_connected)
                return
            }
            if (callStatus == 3) {
                ToastUtil.showLongRes(R.string.phone_call_not_register)
                return
            }
        }
        // Refreshes the row's status label from the tapped item, using the same rule as bindView,
        // before the dialog opens.
        if (item.answerType == "1") {
            holder.statusView.visibility = View.GONE
        } else {
            holder.statusView.visibility = View.VISIBLE
            holder.statusView.text = ansWerTypeText(item.answerType)
        }
        confirmCall(item.mobile, item.id)
    }

    private fun onDetailClick(item: CallRecordItemEntry) {
        startCallRecordDetail(fragment.context, item.id)
    }

    override fun getItem(position: Int): CallRecordItemEntry {
        return records[position]
    }

    override fun getCount(): Int {
        return records.size
    }

    /**
     * The id is just the position, so ids change whenever the list order or size changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = if (convertView != null) {
            convertView
        } else {
            val newView = inflater.inflate(R.layout.call_list_item, null)
            newView.tag = CallRecordViewHolder(newView)
            newView
        }
        val entry = getItem(position)
        // The cast holds only because every row this adapter returns gets its holder tag in the
        // inflate branch above.
        val holder = view.tag as CallRecordViewHolder
        bindView(entry, holder)
        return view
    }

    /**
     * The dialog title masks the number under the same session rule as the row, so a masked list
     * never reveals the full number in the prompt.
     */
    private fun confirmCall(phoneNumber: String, taskId: Long) {
        val title = if (AccountSession.isShowFullPhone()) {
            "是否呼叫$phoneNumber"
        } else {
            "是否呼叫${TextUtil.maskMiddle(phoneNumber)}"
        }
        DialogUtils.createTwoButtonDialog(fragment.context, null, title, "呼叫", "取消", true,
                { which -> onCallConfirmed(phoneNumber, taskId, which) })
    }

    /**
     * Only which == 0 acts. If requestCallPermission returns true, nothing more happens here. If
     * it returns false, CallingActivity starts with the number and task id under request code 17,
     * through the fragment, so the fragment receives the result.
     */
    private fun onCallConfirmed(phoneNumber: String, taskId: Long, which: Int) {
        if (which == 0) {
            if (CloudCallManager.getInstance().requestCallPermission(fragment.activity, phoneNumber)) {

            } else {
                val intent = Intent(fragment.context, CallingActivity::class.java)
                intent.putExtra("CALL_NUMBER_TAG", phoneNumber)
                intent.putExtra("Call_TASK_ID_TAG", taskId)
                fragment.startActivityForResult(intent, 17)
            }
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row does no further
     * findViewById calls.
     */
    class CallRecordViewHolder(rootView: View) {
        val parentLayout: ConstraintLayout = rootView.findViewById(R.id.cl_call_record_parent)
        val inStatusIcon: ImageView = rootView.findViewById(R.id.iv_call_record_in_status)
        val phoneNumberView: TextView = rootView.findViewById(R.id.tv_call_record_phone_number)
        val userNameView: TextView = rootView.findViewById(R.id.tv_call_record_user_name)
        val timeView: TextView = rootView.findViewById(R.id.tv_call_record_time)
        val statusView: TextView = rootView.findViewById(R.id.tv_call_record_status)
        val detailIcon: ImageView = rootView.findViewById(R.id.iv_call_record_detail)
    }
}
