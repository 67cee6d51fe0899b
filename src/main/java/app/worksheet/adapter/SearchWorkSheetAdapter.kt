/*
 * Feeds a list widget with one row per entry of a fixed list of work sheet items. getView inflates
 * the row layout only when no recycled view is passed, and stores a SearchViewHolder in the view's
 * tag so later calls reuse the looked-up TextViews. bindItem then writes the item's title, id,
 * action status and relative creation time into those views. The status colour and background both
 * come from PriorityUtil, keyed by the action status. Priority 8 or 10 each puts its own icon at
 * the right end of the title.
 */
package app.worksheet.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.util2.PriorityUtil
import com.qiyukf.desk.R
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem
import util2.ScreenUtil
import util2.TimeUtil

class SearchWorkSheetAdapter(private val context: Context, private val workSheetList: List<WorkSheetItem>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Finds the four TextViews once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private class SearchViewHolder(itemView: View) {
        val creatorView: TextView = itemView.findViewById(R.id.tv_work_sheet_creator)
        val stateView: TextView = itemView.findViewById(R.id.tv_work_sheet_state)
        val timeView: TextView = itemView.findViewById(R.id.tv_work_sheet_time)
        val titleView: TextView = itemView.findViewById(R.id.tv_work_sheet_title)
    }

    override fun getCount(): Int {
        return this.workSheetList.size
    }

    override fun getItem(position: Int): WorkSheetItem {
        return this.workSheetList.get(position)
    }

    /**
     * The id is just the position, so an id does not follow its item if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_list_worksheet, null as ViewGroup?)
            convertView.setTag(SearchViewHolder(convertView))
        }
        // The tag was set either just above or by the earlier call that inflated this view.
        val holder = convertView!!.getTag() as SearchViewHolder
        bindItem(getItem(position), holder)
        return convertView
    }

    private fun bindItem(item: WorkSheetItem, holder: SearchViewHolder) {
        holder.titleView.setText(item.getTitle())
        // The creator view is filled with the item's id, converted to text.
        holder.creatorView.setText(item.getId().toString())
        holder.stateView.setText(item.getActionStatusDesc())
        holder.stateView.setTextColor(this.context.getResources().getColor(PriorityUtil.getPriorityColor(item.getActionStatus())))
        holder.stateView.setBackgroundResource(PriorityUtil.getPriorityIcon(item.getActionStatus()))
        holder.timeView.setText(TimeUtil.formatRelativeDate(item.getCreateTime()))
        // The icon stays null for any other priority, so setCompoundDrawables below clears an icon
        // left on a recycled row by its previous item.
        var icon: Drawable? = null
        val priority = item.getPriority()
        if (priority == 8) {
            icon = this.context.getResources().getDrawable(R.mipmap.common_ic_task_urgent)
        } else if (priority == 10) {
            icon = this.context.getResources().getDrawable(R.mipmap.common_ic_task_ext_urgent)
        }
        if (icon != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized here to a
            // 16dp square.
            icon.setBounds(0, 0, ScreenUtil.dpToPx(16.0f), ScreenUtil.dpToPx(16.0f))
        }
        holder.titleView.setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0f))
        holder.titleView.setCompoundDrawables(null, null, icon, null)
    }
}
