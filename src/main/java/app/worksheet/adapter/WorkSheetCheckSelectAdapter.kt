/*
 * Backs a list that mixes header rows with selectable entries, read from a mutable list of
 * TargetItem. getView reuses a recycled row when it gets one; otherwise it inflates the
 * check-select layout and caches its three views in a CheckSelectViewHolder tag. bindItem then
 * shows one of two row kinds. A header shows only its title text. An entry shows its name, plus a
 * select icon that is visible only when the item is selected. Changes to the list or to isSelect
 * appear only when getView next runs for that row.
 */
package app.worksheet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.transmit.TargetItem
import com.qiyukf.desk.R

class WorkSheetCheckSelectAdapter(private val context: Context, private val datas: ArrayList<TargetItem>) : BaseAdapter() {

    class CheckSelectViewHolder(convertView: View) {
        val nameView: TextView = convertView.findViewById(R.id.tv_work_sheet_item_name) as TextView
        val selectIcon: ImageView = convertView.findViewById(R.id.iv_select) as ImageView
        val titleView: TextView = convertView.findViewById(R.id.tv_work_sheet_item_title) as TextView
    }

    override fun getCount(): Int {
        return this.datas.size
    }

    override fun getItem(position: Int): TargetItem {
        return this.datas.get(position)
    }

    /**
     * The position serves as the id, so ids are not stable across list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_list_check_select, null as ViewGroup?)
            convertView.setTag(CheckSelectViewHolder(convertView))
        }
        val holder = convertView!!.getTag() as CheckSelectViewHolder
        bindItem(getItem(position), holder)
        return convertView
    }

    private fun bindItem(item: TargetItem?, holder: CheckSelectViewHolder) {
        if (item != null) {
            // Both branches set the visibility of all three views, because a recycled row may last
            // have shown the other kind of item.
            if (item.isTitle) {
                holder.nameView.setVisibility(View.GONE)
                holder.titleView.setVisibility(View.VISIBLE)
                holder.selectIcon.setVisibility(View.GONE)
                holder.titleView.setText(item.name)
                return
            }
            holder.nameView.setVisibility(View.VISIBLE)
            holder.titleView.setVisibility(View.GONE)
            // 0 and 8 are the values of View.VISIBLE and View.GONE, so an unselected entry takes
            // up no space for the icon.
            holder.selectIcon.setVisibility(if (item.isSelect) 0 else 8)
            holder.nameView.setText(item.name)
        }
    }
}
