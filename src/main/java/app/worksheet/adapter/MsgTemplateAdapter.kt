/*
 * Feeds a list of worksheet message templates to an AdapterView, showing each template's name in
 * one title row. Rows are inflated once and then reused: getView caches a ViewHolder in the row's
 * tag, so rebinding a recycled row only sets its text.
 */
package app.worksheet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.qiyukf.desk.R
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetMsgTemplate.WorkSheetMsgTemplateItem

class MsgTemplateAdapter(private val context: Context, private val templateList: List<WorkSheetMsgTemplateItem>) : BaseAdapter() {

    private var layoutInflater: LayoutInflater

    init {
        this.layoutInflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): WorkSheetMsgTemplateItem {
        return templateList[position]
    }

    override fun getCount(): Int {
        return templateList.size
    }

    /**
     * The position doubles as the id, so an id follows its slot rather than its template if the
     * list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            // The row is inflated without a parent; the holder stored in tag is what later calls
            // read back from recycled rows.
            view = layoutInflater.inflate(R.layout.layout_msg_template_item, null)
            view.tag = ViewHolder(view)
        }
        val item = getItem(position)
        bindView(item, view!!.tag as ViewHolder)
        return view
    }


    private fun bindView(item: WorkSheetMsgTemplateItem, holder: ViewHolder) {
        holder.titleView.text = item.name
    }

    private class ViewHolder(view: View) {
        val titleView: TextView

        init {

            titleView = view.findViewById(R.id.tv_work_sheet_prereply_title)
        }
    }

}
