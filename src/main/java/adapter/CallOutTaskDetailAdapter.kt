/*
 * Lists the customers inside one outbound call task. Each row shows the number (masked unless
 * visible), the guest name, the call count, a colored result badge and an optional remark. A row
 * tap passes through login and call-manager checks, then a taskType check, then a confirmation
 * dialog. Only after that is CallingActivity started with request code 17, and only when the
 * adapter's context is an Activity. taskType is fixed at construction; it blocks calls here and is
 * also passed to the outbound record detail opened from the detail icon.
 */
package adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import account.AdminPreferences
import app.crypto.TextUtil
import app.session.AccountSession
import app.ui.dialog.DialogUtils
import com.qiyukf.desk.R
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.ui.main.staff.activity.startCallOutRecordDetail
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity
import com.qiyukf.rpcinterface.response.callstaff.CallOutTaskDetailItemEntry
import util2.ToastUtil

/**
 * 外呼任务详情适配器
 */
class CallOutTaskDetailAdapter(
    val context: Context?,
    private var taskList: List<CallOutTaskDetailItemEntry>,
    private val taskType: Int
) : BaseAdapter() {

    /**
     * Created from the possibly null context at construction and reused for every inflated row.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    companion object {
        // Checks run in order: login, then call-manager status 0 or 3 (skipped in web-call mode),
        // then taskType. taskType 0 and 5 stop with their own toasts, whose texts match the labels
        // CallOutTaskAdapter gives statuses 0 and 5. Every other taskType reaches confirmCall.
        private fun onCallClick(adapter: CallOutTaskDetailAdapter, entry: CallOutTaskDetailItemEntry, v: View) {
            if (!AccountSession.isLogin()) {
                ToastUtil.showLongRes(R.string.not_login_content)
                return
            }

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

            // Declared without a value; it is assigned only in the branch that does not return,
            // which Kotlin accepts as definite assignment.
            val phoneNumber: String
            when {
                adapter.taskType == 0 -> {
                    ToastUtil.showLong("未开始任务不能进行外呼")
                    return
                }
                adapter.taskType == 5 -> {
                    ToastUtil.showLong("暂停的任务不能进行外呼")
                    return
                }
                else -> {
                    phoneNumber = entry.phoneNumber
                    adapter.confirmCall(phoneNumber, entry.id)
                }
            }
        }

        // Passes everything the detail screen needs: number, entry id, task id and this adapter's
        // taskType.
        private fun onDetailClick(adapter: CallOutTaskDetailAdapter, entry: CallOutTaskDetailItemEntry, v: View) {
            startCallOutRecordDetail(adapter.context, entry.phoneNumber, entry.id, entry.taskId, adapter.taskType)
        }

        // Any `which` other than 0 is ignored. When requestCallPermission returns true, nothing is
        // started from here.
        private fun onCallConfirmed(
            adapter: CallOutTaskDetailAdapter,
            phoneNumber: String,
            id: Long,
            which: Int
        ) {
            if (which == 0) {
                if (!CloudCallManager.getInstance().requestCallPermission(adapter.context, phoneNumber)) {
                    val intent = Intent(adapter.context, CallingActivity::class.java)
                    intent.putExtra("CALL_NUMBER_TAG", phoneNumber)
                    intent.putExtra("Call_TASK_ID_TAG", id)
                    // The same entry id is sent under two extra keys.
                    intent.putExtra("CALL_OUT_DETAIL_ID", id)
                    val context = adapter.context
                    // startActivityForResult needs an Activity. With any other context the call is
                    // silently dropped after confirmation; otherwise the result for code 17
                    // returns to that activity.
                    if (context is Activity) {
                        context.startActivityForResult(intent, 17)
                    }
                }
            }
        }
    }

    class ViewHolder(view: View) {
        val parentLayout: ConstraintLayout = view.findViewById(R.id.cl_call_out_task_detail_parent)
        val numberView: TextView = view.findViewById(R.id.tv_reservation_call_out_number)
        val userNameView: TextView = view.findViewById(R.id.tv_reservation_call_out_user_name)
        val timeView: TextView = view.findViewById(R.id.tv_reservation_call_out_time)
        val statusView: TextView = view.findViewById(R.id.tv_call_record_status)
        val remarkView: TextView = view.findViewById(R.id.tv_reservation_call_out_remark)
        val detailIcon: ImageView = view.findViewById(R.id.iv_call_out_detail)
    }

    /**
     * Result codes -2, 0, 1 and 2 have labels, and every other value reads as "未呼叫" like 0. This
     * and the two functions below must list the same codes to keep text, badge and color
     * consistent.
     */
    private fun getCallResultText(i: Int): String {
        return when (i) {
            -2 -> "标记完结"
            0 -> "未呼叫"
            1 -> "未接通"
            2 -> "已接通"
            else -> "未呼叫"
        }
    }

    /**
     * -2 and 2 share one badge shape. Unknown codes get the same shape as 0.
     */
    private fun getCallResultBackground(i: Int): Int {
        return when (i) {
            -2 -> R.drawable.bg_survey_result_phone_go_shape
            0 -> R.drawable.bg_survey_result_phone_not_call_shape
            1 -> R.drawable.bg_survey_result_phone_not_answer_shape
            2 -> R.drawable.bg_survey_result_phone_go_shape
            else -> R.drawable.bg_survey_result_phone_not_call_shape
        }
    }

    /**
     * The colors follow the badge grouping. For example, callResult 1 gives "未接通" on the
     * not-answer shape in color_ff5e3a, while -2 and 2 both use color_007437.
     */
    private fun getCallResultColor(i: Int): Int {
        return when (i) {
            -2 -> R.color.color_007437
            0 -> R.color.color_c4c9d8
            1 -> R.color.color_ff5e3a
            2 -> R.color.color_007437
            else -> R.color.color_c4c9d8
        }
    }

    /**
     * Every bind rewrites each view, so a recycled row never keeps the previous entry's number,
     * badge or listeners.
     */
    private fun bindView(entry: CallOutTaskDetailItemEntry, holder: ViewHolder) {
        holder.numberView.text = if (AccountSession.isPhoneNumberVisible()) {
            entry.phoneNumber
        } else {
            TextUtil.maskMiddle(entry.phoneNumber)
        }
        holder.userNameView.text = entry.guestName
        // The label shows the call count, such as "呼叫次数：3 次", in the time view.
        holder.timeView.text = "呼叫次数：${entry.callCount} 次"
        holder.statusView.text = getCallResultText(entry.callResult)
        holder.statusView.setBackgroundResource(getCallResultBackground(entry.callResult))
        // `!!` means binding requires a non-null context; a null one throws here.
        holder.statusView.setTextColor(context!!.resources.getColor(getCallResultColor(entry.callResult)))

        // The remark is hidden first and shown only when isShowRemark is true. A recycled row
        // therefore never keeps a previous remark visible, though its old text stays in the hidden
        // view.
        holder.remarkView.visibility = View.GONE
        if (entry.isShowRemark) {
            holder.remarkView.visibility = View.VISIBLE
            holder.remarkView.text = "备注资料：${entry.remarks}"
        }

        holder.parentLayout.setOnClickListener { v -> onCallClick(this, entry, v) }

        holder.detailIcon.setOnClickListener { v -> onDetailClick(this, entry, v) }
    }

    /**
     * Builds the prompt the same way as CallLossAdapter, masking the displayed number unless it is
     * visible. The unmasked number and the id still go to onCallConfirmed.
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
                context,
                null,
                phoneInfo,
                "呼叫",
                "取消",
                true
            ) { which -> onCallConfirmed(this, phoneNumber, id, which) }
    }

    override fun getCount(): Int {
        return taskList.size
    }

    /**
     * Plain list indexing: any position outside the current list throws.
     */
    override fun getItem(position: Int): CallOutTaskDetailItemEntry {
        return taskList[position]
    }

    /**
     * The position is used as the id, so ids are not tied to entries.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates and tags a new holder only when no view is offered for reuse, and otherwise reads
     * the holder stored earlier in the tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertViewTmp = convertView

        val holder: ViewHolder
        if (convertViewTmp == null) {
            convertViewTmp = inflater.inflate(R.layout.layout_call_out_task_detail_item, null)
            holder = ViewHolder(convertViewTmp)
            convertViewTmp.tag = holder
        } else {
            holder = convertViewTmp.tag as ViewHolder
        }

        val entry = getItem(position)
        bindView(entry, holder)

        return convertViewTmp!!
    }
}
