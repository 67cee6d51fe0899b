/*
 * Shows outbound call tasks, each row giving the name, a status label, a start–end time range and
 * four counts. Rows reuse a ViewHolder stored in the view tag. bindView fills every field and
 * replaces the row click listener. A row tap opens CallOutTaskDetailActivity with the task's id,
 * raw integer status and name as extras, and that screen receives the status number, not the label
 * text.
 */
package adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.main.staff.activity.CallOutTaskDetailActivity
import com.qiyukf.rpcinterface.response.callstaff.CallOutTaskItemEntry
import util2.TimeUtil

/**
 * 外呼任务适配器
 */
class CallOutTaskAdapter(
    val context: Context?,
    private val taskList: List<CallOutTaskItemEntry>
) : BaseAdapter() {

    /**
     * The context may be null here; the same context is later used to build and start the detail
     * intent.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    companion object {
        // The intent is started through a safe call, so nothing is launched when the adapter's
        // context is null.
        private fun onItemClick(adapter: CallOutTaskAdapter, callOutTaskItem: CallOutTaskItemEntry, v: View) {
            val intent = Intent(adapter.context, CallOutTaskDetailActivity::class.java)
            intent.putExtra("CALL_OUT_TASK_ID_TAG", callOutTaskItem.id)
            intent.putExtra("CALL_OUT_STATUS_TAG", callOutTaskItem.status)
            intent.putExtra("CALL_OUT_TASK_NAME", callOutTaskItem.name)
            adapter.context?.startActivity(intent)
        }
    }

    private class ViewHolder(view: View) {
        val nameView: TextView = view.findViewById(R.id.tv_call_out_task_name)
        val statusView: TextView = view.findViewById(R.id.tv_call_out_task_status)
        val timeView: TextView = view.findViewById(R.id.tv_call_out_task_time)
        val tasksView: TextView = view.findViewById(R.id.tv_item_call_out_task_tasks)
        val runNumberView: TextView = view.findViewById(R.id.tv_item_call_out_task_run_number)
        val answerNumberView: TextView = view.findViewById(R.id.tv_item_call_out_task_answer_number)
        val callNumberView: TextView = view.findViewById(R.id.tv_item_call_out_task_call_number)
        val parentLayout: ConstraintLayout = view.findViewById(R.id.cl_call_out_task_parent)
    }

    /**
     * Statuses 0 through 5 have their own labels. Any other value, such as 6 or -1, shows the same
     * "未开始" label as 0.
     */
    private fun statusText(i: Int): String {
        return when (i) {
            0 -> "未开始"
            1 -> "进行中"
            2 -> "已完成"
            3 -> "已过期"
            4 -> "滞后完成"
            5 -> "暂停"
            else -> "未开始"
        }
    }

    private fun bindView(entry: CallOutTaskItemEntry, holder: ViewHolder) {
        holder.nameView.text = entry.name
        holder.statusView.text = statusText(entry.status)

        // Both ends are formatted the same way and then joined with " ~ ". For example, a start
        // text A and an end text B display as "A ~ B".
        val startTimeText = TimeUtil.formatShortTime(entry.startTime)

        val endTimeText = TimeUtil.formatShortTime(entry.endTime)

        holder.timeView.text = "$startTimeText ~ $endTimeText"
        // Each count goes through a string template, so the number shows as text. Passing an Int
        // straight to TextView.setText would treat it as a string resource id.
        holder.tasksView.text = "${entry.customCount}"
        holder.runNumberView.text = "${entry.executeCount}"
        holder.answerNumberView.text = "${entry.answerCount}"
        holder.callNumberView.text = "${entry.callCount}"

        // The listener is replaced on every bind so a recycled row opens the task it currently
        // shows.
        holder.parentLayout.setOnClickListener { v -> onItemClick(this, entry, v) }
    }

    override fun getCount(): Int {
        return taskList.size
    }

    /**
     * Plain list indexing: a position outside the list throws.
     */
    override fun getItem(position: Int): CallOutTaskItemEntry {
        return taskList[position]
    }

    /**
     * The row position serves as the id, so ids shift if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates the row layout only when no view is offered for reuse. Otherwise it reads the
     * ViewHolder that an earlier call stored in the view's tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertViewTmp = convertView

        val holder: ViewHolder
        if (convertViewTmp == null) {
            convertViewTmp = inflater.inflate(R.layout.layout_call_out_task_item, null)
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
