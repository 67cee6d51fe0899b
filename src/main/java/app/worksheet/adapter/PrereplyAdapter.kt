/*
 * Lists worksheet pre-replies in an AdapterView, one title row each, reusing the message-template
 * row layout and its title view id. getView creates a ViewHolder only for new rows and stores it
 * in the tag, so recycled rows are rebound by setting text alone.
 */
package app.worksheet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.qiyukf.desk.R
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItemPrereplyItem

class PrereplyAdapter(private val context: Context, private val replyList: List<WorkSheetItemPrereplyItem>) : BaseAdapter() {

    private var layoutInflater: LayoutInflater

    init {
        this.layoutInflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): WorkSheetItemPrereplyItem {
        return replyList[position]
    }

    override fun getCount(): Int {
        return replyList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = layoutInflater.inflate(R.layout.layout_msg_template_item, null)
            view.tag = ViewHolder(view)
        }
        val item = getItem(position)
        // convertView is non-null here, either from the caller or from the branch above, so its
        // tag is always a ViewHolder.
        bindView(item, view!!.tag as ViewHolder)
        return view
    }


    private fun bindView(item: WorkSheetItemPrereplyItem, holder: ViewHolder) {
        // Shows the pre-reply title, where the message-template adapter puts a name in the same
        // view.
        holder.titleView.text = item.title
    }

    private class ViewHolder(view: View) {
        val titleView: TextView

        init {

            this.titleView = view.findViewById<View>(R.id.tv_work_sheet_prereply_title) as TextView
        }
    }

}
