/*
 * Backs a list of reservation call tasks, where each row shows the phone number (masked unless the
 * session allows full numbers), the name, the reserved time and a status label. Rows are reused
 * through a ReservationCallOutViewHolder kept in the view tag, and bindView fills the row and sets
 * its click handler. A tap runs the same session and call-manager checks as a call record, refuses
 * items with status 3, and otherwise confirms through a two-button dialog before starting
 * CallingActivity for a result.
 */
package adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import account.AdminPreferences
import com.qiyukf.desk.R
import app.crypto.TextUtil
import app.session.AccountSession
import app.ui.dialog.DialogUtils
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity
import com.qiyukf.rpcinterface.response.callstaff.ReservationCallTaskItemEntry
import util2.TimeUtil
import util2.ToastUtil

class ReservationCallOutAdapter(val fragment: Fragment, reservationCallList: List<ReservationCallTaskItemEntry>) : BaseAdapter() {

    private val reservationCalls = reservationCallList
    private val inflater = LayoutInflater.from(fragment.context)

    /**
     * Status 2 and 3 have their own labels. Every other value, including 0 and 1, gets the default
     * label.
     */
    private fun statusText(status: Int): String {
        return when (status) {
            2 -> "\u5df2\u8fc7\u671f"
            3 -> "\u5df2\u5904\u7406"
            else -> "\u5f85\u56de\u547c"
        }
    }

    private fun bindView(item: ReservationCallTaskItemEntry, holder: ReservationCallOutViewHolder) {
        holder.numberView.text = if (AccountSession.isShowFullPhone()) item.phone else TextUtil.maskMiddle(item.phone)
        holder.nameView.text = item.name
        // A fixed prefix is placed in front of the formatted reservation time.
        holder.timeView.text = "\u9884\u7ea6\u65f6\u95f4:" + TimeUtil.formatShortTime(item.time)
        holder.statusView.text = statusText(item.status)

        // The listener is reset on each bind, so a recycled row calls back with its current item.
        holder.parentLayout.setOnClickListener {
            onCallClick(item)
        }
    }

    /**
     * Calling must be enabled. When web calling is off, a call status of 0 or 3 stops with a
     * toast. Only after both checks is the item's own status looked at.
     */
    private fun onCallClick(item: ReservationCallTaskItemEntry) {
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
        // Only status 3 blocks the call, with a toast. Status 2 still reaches the confirm dialog.
        if (item.status == 3) {
            ToastUtil.showLong("\u5df2\u5904\u7406\u7684\u56de\u547c\uff0c\u4e0d\u80fd\u518d\u6b21\u547c\u53eb")
        } else {
            confirmCall(item.phone, item.id)
        }
    }

    private fun confirmCall(phoneNumber: String, taskId: Long) {
        val title = if (AccountSession.isShowFullPhone()) {
            "\u662f\u5426\u547c\u53eb$phoneNumber"
        } else {
            "\u662f\u5426\u547c\u53eb${TextUtil.maskMiddle(phoneNumber)}"
        }
        DialogUtils.createTwoButtonDialog(fragment.context, null, title, "\u547c\u53eb", "\u53d6\u6d88", true,
                { which -> onCallConfirmed(phoneNumber, taskId, which) })
    }

    /**
     * Matches the call-record flow, but the task id is sent twice, under both Call_TASK_ID_TAG and
     * CALL_BACK_ID. When requestCallPermission returns true, nothing more happens here.
     */
    private fun onCallConfirmed(phoneNumber: String, taskId: Long, which: Int) {
        if (which == 0) {
            if (CloudCallManager.getInstance().requestCallPermission(fragment.activity, phoneNumber)) {

            } else {
                val intent = Intent(fragment.context, CallingActivity::class.java)
                intent.putExtra("CALL_NUMBER_TAG", phoneNumber)
                intent.putExtra("Call_TASK_ID_TAG", taskId)
                intent.putExtra("CALL_BACK_ID", taskId)
                fragment.startActivityForResult(intent, 17)
            }
        }
    }

    override fun getItem(position: Int): ReservationCallTaskItemEntry {
        return reservationCalls[position]
    }

    override fun getCount(): Int {
        return reservationCalls.size
    }

    /**
     * The id is the position, so it is not stable across list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * New rows get their holder tag here, which the cast below depends on when a convertView is
     * reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = if (convertView != null) {
            convertView
        } else {
            val newView = inflater.inflate(R.layout.reservation_call_out_list_item, null)
            newView.tag = ReservationCallOutViewHolder(newView)
            newView
        }
        val item = getItem(position)
        val holder = view.tag as ReservationCallOutViewHolder
        bindView(item, holder)
        return view
    }

    class ReservationCallOutViewHolder(rootView: View) {
        val parentLayout: ConstraintLayout = rootView.findViewById(R.id.cl_call_out_task_detail_parent)
        val numberView: TextView = rootView.findViewById(R.id.tv_reservation_call_out_number)
        val nameView: TextView = rootView.findViewById(R.id.tv_reservation_call_out_user_name)
        val timeView: TextView = rootView.findViewById(R.id.tv_reservation_call_out_time)
        /**
         * This view is looked up by an id with the call-record prefix, so the reservation row
         * layout must contain that id.
         */
        val statusView: TextView = rootView.findViewById(R.id.tv_call_record_status)
    }
}
