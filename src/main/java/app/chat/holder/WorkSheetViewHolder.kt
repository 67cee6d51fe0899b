/*
 * Renders a work sheet message as a title plus one row per field, parsed from a JSON array in the
 * message's ext. bindContent clears the container and skips entries without a label. A 时间 field is
 * formatted from epoch milliseconds. Attachment fields (label 附件, or key uploadFile) and type 7
 * fields become a title over a list of file names with tappable preview links. Every other field
 * becomes one label-and-value line. Tapping a preview link opens the image preview at that file's
 * index within its field's list.
 */
package app.chat.holder

import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean
import com.qiyukf.common.util.JsonUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

// 功能：自定义工单消息渲染
class WorkSheetViewHolder : MessageViewHolder() {
    private var titleView: TextView? = null
    private var fieldContainer: LinearLayout? = null

    override fun getContentLayoutId(): Int {
        return R.layout.sobot_chat_worksheet_item_layout
    }

    override fun initContentViews() {
        titleView = findViewById(R.id.work_sheet_title_view)
        fieldContainer = findViewById(R.id.sobot_chat_worksheet_item_fields)
    }

    override fun bindContent() {
        titleView?.setText("填写工单")
        // The container is cleared first, or a recycled holder would keep rows from its previous
        // message.
        fieldContainer?.removeAllViews()
        val ext = message.getExt()
        // An empty ext leaves only the title.
        if (TextUtils.isEmpty(ext)) {
            return
        }
        val fields = JsonUtils.parseArray(ext)
        var i = 0
        val length = fields.length()
        while (i < length) {
            val field = JsonUtils.getJSONObject(fields, i)
            // What the message's setters append to an array ext (staff name, robot and auto-reply flags) is no field.
            if (!field.has("label")) {
                i++
                continue
            }
            var label = JsonUtils.getString(field, "label")
            var value = JsonUtils.getString(field, "value")
            val required = JsonUtils.getBoolean(field, "required")
            val key =  JsonUtils.getString(field, "key")
            val type =  JsonUtils.getInt(field, "type")
            // Renaming the label sends every uploadFile field down the attachment branch below,
            // whatever its type.
            if(isUploadFileKey(key)){
                label = "附件"
            }
            // An empty value becomes --. The time parsing below then shows -- for it, and the
            // attachment parsing treats it as having no files.
            if (TextUtils.isEmpty(value)){
                value = "--"
            }
            // 时间字段格式化，无法格式化时显示 "--"
            if (label == "时间") {
                val timeValue = value
                value = "--"
                try {
                    if (timeValue != "0") { // 避免处理0值
                        val timestamp = timeValue.toLong()
                        val date = Date(timestamp)
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm") // 自定义格式
                        value = sdf.format(date)
                    }
                } catch (e: Exception) {
                    // 格式化失败时保持 "--"
                }
            }else if(label == "附件"){
                // value holds a JSON array of objects with name and url. A null or empty result
                // gives a plain -- row instead.
                val arr = JsonUtils.parseArray(value)
                if (arr == null || arr.length() == 0) {
                    addFieldRow(label,  "--", required)
                    // i must be advanced before continue because the while loop increments it only
                    // at its end.
                    i ++
                    continue
                }else{
                    val fieldView = LayoutInflater.from(context).inflate(R.layout.sobot_chat_worksheet_item_atta_layout, null)
                    val tvTitle = fieldView.findViewById<TextView>(R.id.sobot_chat_worksheet_item_tv_title)!!
                    val llAttaContainer = fieldView.findViewById<LinearLayout>(R.id.sobot_ll_worksheet_item_atta_container)
                    if (required) {
                        tvTitle.text = label + "(必填)："
                    } else {
                        tvTitle.text = label + "："
                    }
                    val attaList = ArrayList<AttachFieldBean>()
                    // This loop's i shadows the field index, so the outer i is not changed.
                    for (i in 0 until arr.length()) {
                        val bean = AttachFieldBean()
                        val name = JsonUtils.getJSONObject(arr, i).getString("name")
                        val url = JsonUtils.getJSONObject(arr, i).getString("url")
                        bean.name = name
                        bean.url = url
                        attaList.add(bean)
                    }

                    // Each listener captures its own i, so tapping the nth file opens the preview
                    // at index n over the whole list.
                    for (i in attaList.indices) {
                        val name = attaList[i].name
                        val item = LayoutInflater.from(context)
                            .inflate(R.layout.sobot_chat_worksheet_item_atta_item_layout, null)
                        val tvAttaName =
                            item.findViewById<TextView>(R.id.sobot_tv_worksheet_item_atta_name)!!
                        val tvAttaPreview =
                            item.findViewById<TextView>(R.id.sobot_tv_worksheet_item_atta_preview)!!
                        // This replaces all of the paint's flags with underline alone rather than
                        // adding underline to them.
                        tvAttaPreview.paint.flags = Paint.UNDERLINE_TEXT_FLAG

                        tvAttaName.text = name // 文件名

                        tvAttaPreview.setOnClickListener {
                            v: View -> previewAttachmentItem(this, attaList, i, v)
                        }
                        llAttaContainer?.addView(item)
                    }
                    fieldContainer!!.addView(fieldView)
                }
            }else if(type == 7){
                val arr = JsonUtils.parseArray(value)
                if (arr == null || arr.length() == 0) {
                    addFieldRow(label,  "--", required)
                    i ++
                    continue
                }else{
                    val fieldView = LayoutInflater.from(context).inflate(R.layout.sobot_chat_worksheet_item_atta_layout, null)
                    val tvTitle = fieldView.findViewById<TextView>(R.id.sobot_chat_worksheet_item_tv_title)!!
                    val llAttaContainer = fieldView.findViewById<LinearLayout>(R.id.sobot_ll_worksheet_item_atta_container)
                    if (required) {
                        tvTitle.text = label + "(必填)："
                    } else {
                        tvTitle.text = label + "："
                    }
                    val attaList = ArrayList<AttachFieldBean>()
                    for (i in 0 until arr.length()) {
                        val bean = AttachFieldBean()
                        val name =  JsonUtils.getJSONObject(arr, i).getString("name")
                        val url =  JsonUtils.getJSONObject(arr, i).getString("url")
                        bean.name = name
                        bean.url = url
                        attaList.add(bean)
                    }

                    for (i in attaList.indices) {
                        val name = attaList[i].name
                        val item = LayoutInflater.from(context)
                            .inflate(R.layout.sobot_chat_worksheet_item_atta_item_layout, null)
                        val tvAttaName =
                            item.findViewById<TextView>(R.id.sobot_tv_worksheet_item_atta_name)!!
                        val tvAttaPreview =
                            item.findViewById<TextView>(R.id.sobot_tv_worksheet_item_atta_preview)!!
                        tvAttaPreview.paint.flags = Paint.UNDERLINE_TEXT_FLAG

                        tvAttaName.text = name // 文件名

                        tvAttaPreview.setOnClickListener { v: View -> previewAttachment(this, attaList, i, v)}

                        llAttaContainer?.addView(item)
                    }
                    fieldContainer!!.addView(fieldView)
                }
            }
            // Attachment and type 7 fields have already added their own view or a -- row, so only
            // the rest get a plain row here. A 时间 field also lands here, with its formatted value.
            if (label != "附件" && type != 7) {
                addFieldRow(label, value, required)
            }
            i += 1
        }
    }

    /**
     * Opens the preview activity at index i of the list, using the holder only for its context.
     */
    private fun previewAttachment(holder: WorkSheetViewHolder, attachFieldBean: ArrayList<AttachFieldBean>, i: Int, view: View) {
        WorkSheetImagePreviewActivity.start(holder.context, attachFieldBean, i)
    }

    private fun previewAttachmentItem(holder: WorkSheetViewHolder, attachFieldBean: ArrayList<AttachFieldBean>, i: Int, view: View) {
        WorkSheetImagePreviewActivity.start(holder.context, attachFieldBean, i)
    }

    /**
     * Plain rows reuse the attachment layout and put everything in its title text. For example,
     * label 备注 with value -- and required true gives 备注(必填)：--.
     */
    private fun addFieldRow(label: String, value: String, required: Boolean) {
        val fieldView = LayoutInflater.from(context).inflate(R.layout.sobot_chat_worksheet_item_atta_layout, null)
        val tvTitle = fieldView.findViewById<TextView>(R.id.sobot_chat_worksheet_item_tv_title)!!
        if (required) {
            tvTitle.text = "$label(必填)：$value"
        } else {
            tvTitle.text = "$label：$value"
        }
        fieldContainer!!.addView(fieldView)
    }

    private fun isUploadFileKey(key: String): Boolean {
        return key == "uploadFile"
    }
}
