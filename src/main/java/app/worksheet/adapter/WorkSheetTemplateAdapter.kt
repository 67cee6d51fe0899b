/*
 * Shows worksheet templates in an AdapterView and opens the worksheet creation screen when a
 * template is tapped. getView inflates a cell once, caches a TemplateViewHolder in its tag and
 * rebinds the text and click handler on every call. A tap starts CreateWorkSheetActivity for a
 * result, handing over the template id and auto-flow flag.
 */
package app.worksheet.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.worksheet.activity.CreateWorkSheetActivity
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetTemplateItem

class WorkSheetTemplateAdapter(val context: Context, private val templateList: List<WorkSheetTemplateItem>) : BaseAdapter() {

    private var layoutInflater: LayoutInflater

    init {
        this.layoutInflater = LayoutInflater.from(context)
    }

    override fun getItem(position: Int): WorkSheetTemplateItem {
        return templateList[position]
    }

    override fun getCount(): Int {
        return templateList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = layoutInflater.inflate(R.layout.layout_worksheet_template_grid, null)
            view.tag = TemplateViewHolder(view)
        }
        val item = getItem(position)
        bindViewHolder(position, item, view!!.tag as TemplateViewHolder)
        return view
    }


    private fun bindViewHolder(position: Int, item: WorkSheetTemplateItem, holder: TemplateViewHolder) {
        holder.nameView.text = item.firstLetter

        holder.nameView.text = item.name

        // The handler is replaced on each bind, so a reused cell launches the template it now
        // shows.
        holder.parentLayout.setOnClickListener(View.OnClickListener { onItemClicked(item, it) })
    }

    private fun onItemClicked(item: WorkSheetTemplateItem, it: View) {
        // Results come back to the host Activity's onActivityResult under request code 19, so that
        // code must match there.
        val intent = Intent(context, CreateWorkSheetActivity::class.java)
        // Only an Activity can start for a result, so with any other context the tap does nothing.
        if (context is Activity) {
            intent.putExtra("WORK_SHEET_TEMPLATE_ID", item.id)
            intent.putExtra("WORK_SHEET_TEMPLATE_AUTO_FLOW", item.autoFlow)
            (context as Activity).startActivityForResult(intent, 19)
        }
    }

    internal class TemplateViewHolder(view: View) {
        val parentLayout: ConstraintLayout
        val nameView: TextView

        init {
            parentLayout = view.findViewById(R.id.cl_item_work_sheet_template_parent)
            nameView = view.findViewById(R.id.tv_item_work_sheet_template_name)
        }
    }

}
