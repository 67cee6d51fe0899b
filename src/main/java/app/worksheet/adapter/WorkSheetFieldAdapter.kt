/*
 * Renders a worksheet's form fields in a RecyclerView, picking a row layout from each field's type
 * and forwarding taps to an OnFieldClickListener. getItemViewType returns the raw type,
 * onCreateViewHolder maps it to one of four holder classes, and onBindViewHolder dispatches on the
 * holder's class to the matching bind method. Every bind method shows a shortened title with a red
 * asterisk for required fields, the field value and a visible arrow, then sets a click handler
 * that passes the field id and value, or an empty string, to the listener.
 */
package app.worksheet.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qiyukf.desk.R
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import app.color.ColorResolver
import util2.TimeUtil

class WorkSheetFieldAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These lateinit fields are set only by the secondary constructor, so callers must use the
     * three-argument constructor before any count or bind.
     */
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var context: Context
    private lateinit var dataList: List<WorkSheetFiledItem>
    private lateinit var listener: OnFieldClickListener

    constructor(context: Context, dataList: List<WorkSheetFiledItem>, listener: OnFieldClickListener) : this() {
        this.context = context
        this.dataList = dataList
        this.listener = listener
        layoutInflater = LayoutInflater.from(context)
    }

    /**
     * Names longer than five characters keep their first four plus "...": "Customer" becomes
     * "Cust...", while a five-character name stays whole.
     */
    private fun buildTitle(item: WorkSheetFiledItem): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val name = item.name
        if (name.length > 5) {
            val s = name.substring(0, 4)
            builder.append(s).append("...")
        } else {
            builder.append(name)
        }

        val requiredColor = ColorResolver.getColor(context, R.color.z_common_red)
        // Only a required value of exactly 1 marks the field; any other value leaves the title
        // without an asterisk.
        if (item.required == 1) {
            builder.append("*")
            // The span runs from length - 1 to length, covering just the appended asterisk, so the
            // name keeps the default color.
            builder.setSpan(ForegroundColorSpan(requiredColor), builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return builder
    }


    class CheckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.cl_work_sheet_check_parent)
        val nameView: TextView = itemView.findViewById(R.id.tv_work_sheet_check_name)
        val arrowView: ImageView = itemView.findViewById(R.id.iv_work_sheet_check_arrow)
        val valueView: TextView = itemView.findViewById(R.id.tv_work_sheet_check_value)
    }

    private fun bindCheckViewHolder(holder: CheckViewHolder, item: WorkSheetFiledItem) {
        holder.nameView.text = buildTitle(item)
        holder.valueView.text = item.value
        holder.arrowView.visibility = View.VISIBLE

        // The lambda captures this bind's item, so a recycled row's click reports the item it was
        // last bound to.
        holder.parentLayout.setOnClickListener(View.OnClickListener { onCheckClicked(item, it) })
    }

    private fun onCheckClicked(item: WorkSheetFiledItem, view: View) {
        // A null value is sent as an empty string, so listeners never receive a null key.
        listener.onCheckSelected(item.id, item.value ?: "")
    }


    class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.cl_work_sheet_radio_parent)
        val nameView: TextView = itemView.findViewById(R.id.tv_work_sheet_radio_name)
        val arrowView: ImageView = itemView.findViewById(R.id.iv_work_sheet_radio_arrow)
        val valueView: TextView = itemView.findViewById(R.id.tv_work_sheet_radio_value)
    }

    private fun bindRadioViewHolder(holder: RadioViewHolder, item: WorkSheetFiledItem) {
        holder.nameView.text = buildTitle(item)
        holder.valueView.text = item.value
        holder.arrowView.visibility = View.VISIBLE

        holder.parentLayout.setOnClickListener(View.OnClickListener { onRadioClicked(item, it) })
    }

    private fun onRadioClicked(item: WorkSheetFiledItem, view: View) {
        listener.onRadioSelected(item.id, item.value ?: "")
    }


    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.cl_work_sheet_text_parent)
        val nameView: TextView = itemView.findViewById(R.id.tv_work_sheet_text_name)
        val arrowView: ImageView = itemView.findViewById(R.id.iv_work_sheet_text_arrow)
        val valueView: TextView = itemView.findViewById(R.id.tv_work_sheet_text_value)
    }

    private fun bindTextViewHolder(holder: TextViewHolder, item: WorkSheetFiledItem) {
        holder.nameView.text = buildTitle(item)
        holder.valueView.text = item.value
        holder.arrowView.visibility = View.VISIBLE

        holder.parentLayout.setOnClickListener(View.OnClickListener { onTextClicked(item, it) })

    }

    private fun onTextClicked(item: WorkSheetFiledItem, view: View) {
        // The full name goes to the listener, not the truncated title shown in the row.
        val name = item.name
        listener.onTextSelected(name, item.id, item.value ?: "")
    }


    class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.cl_work_sheet_time_pick_parent)
        val nameView: TextView = itemView.findViewById(R.id.tv_work_sheet_time_pick_name)
        val arrowView: ImageView = itemView.findViewById(R.id.iv_work_sheet_time_pick_arrow)
        val valueView: TextView = itemView.findViewById(R.id.tv_work_sheet_time_pick_value)
    }

    private fun bindTimeViewHolder(holder: TimeViewHolder, item: WorkSheetFiledItem) {
        holder.nameView.text = buildTitle(item)

        // TextUtils.isEmpty treats null and empty alike; a non-empty value must be numeric text,
        // since toLong throws NumberFormatException otherwise.
        if (!TextUtils.isEmpty(item.value)) {
            holder.valueView.text = TimeUtil.formatShortTime(item.value.toLong())
        } else {
            holder.valueView.text = ""
        }
        holder.arrowView.visibility = View.VISIBLE

        holder.parentLayout.setOnClickListener(View.OnClickListener { onTimeClicked(item, it) })
    }

    private fun onTimeClicked(item: WorkSheetFiledItem, view: View) {
        listener.onTimeSelected(item.id, item.value ?: "")
    }


    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * The raw field type becomes the view type, so onCreateViewHolder decides how unknown types
     * render.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        return item.type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        // Each holder class matches exactly one bind method; a holder of any other class would be
        // left unbound.
        if (holder is TextViewHolder) {
            bindTextViewHolder(holder, item)
        } else if (holder is RadioViewHolder) {
            bindRadioViewHolder(holder, item)
        } else if (holder is CheckViewHolder) {
            bindCheckViewHolder(holder, item)
        } else if (holder is TimeViewHolder) {
            bindTimeViewHolder(holder, item)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 is radio, 2 check and 3 time; any other value, such as 0 or 7, falls back to a
        // text row.
        return when (viewType) {
            // Inflating against parent with attachToRoot false applies the row's layout params
            // without adding the row, which RecyclerView does itself.
            1 -> RadioViewHolder(layoutInflater.inflate(R.layout.item_work_sheet_radio_select, parent, false))
            2 -> CheckViewHolder(layoutInflater.inflate(R.layout.item_work_sheet_check_select, parent, false))
            3 -> TimeViewHolder(layoutInflater.inflate(R.layout.item_work_sheet_time_pick, parent, false))
            else -> TextViewHolder(layoutInflater.inflate(R.layout.item_work_sheet_text, parent, false))
        }
    }

    /**
     * Each callback receives the field id plus its current value; only onTextSelected also gets
     * the field's full name as content.
     */
    interface OnFieldClickListener {
        fun onCheckSelected(id: Int, key: String)

        fun onTextSelected(content: String, id: Int, key: String)

        fun onRadioSelected(id: Int, key: String)

        fun onTimeSelected(id: Int, value: String)
    }
}
