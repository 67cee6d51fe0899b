/*
 * Renders a list of work-sheet form fields in a RecyclerView, picking one row layout per field and
 * sending row taps to an OnItemActionListener. Each item's numeric type and typename map to a
 * LayoutType ordinal. RecyclerView hands that ordinal back to onCreateViewHolder, which inflates a
 * layout and wraps it in a matching holder class. onBindViewHolder then branches on the holder's
 * class to fill the name, value and click handler. Text rows are split again by a FieldType taken
 * from typename, which decides the listener callback. The list, context and listener must come
 * from a secondary constructor before the adapter is attached.
 */
package app.worksheet.adapter

import android.content.Context
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.color.ColorResolver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import com.qiyukf.common.util.JsonUtils
import app.util2.PriorityUtil
import util2.TimeUtil

/**
 * The no-argument primary constructor sets none of the lateinit fields; only the two secondary
 * constructors do, so an instance built through it alone throws on its first count, create or bind
 * call.
 */
class TemplateFieldAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once in initInflater and reused for every row and for each attachment child row added
     * during binding.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * Shown only by text rows whose typename resolves to template; null leaves those rows blank.
     */
    private var templateText: String? = null
    private lateinit var context: Context
    /**
     * Kept as the same list reference the caller passed, so caller-side changes appear only after
     * the caller notifies the adapter.
     */
    private lateinit var items: MutableList<out WorkSheetFiledItem>
    private lateinit var listener: OnItemActionListener
    /**
     * Read only in onCreateViewHolder. True gives attachment fields the child-list layout; false,
     * the default for the three-argument constructor, gives them a plain text row.
     */
    private var showAnnex: Boolean = false

    constructor(
        context: Context,
        items: MutableList<out WorkSheetFiledItem>,
        listener: OnItemActionListener,
    ) : this() {
        this.context = context
        this.items = items
        this.listener = listener
        // Must run after context is assigned, because LayoutInflater.from reads it; calling it
        // earlier would hit an uninitialized lateinit.
        initInflater()
    }

    constructor(
        context: Context,
        items: MutableList<out WorkSheetFiledItem>,
        listener: OnItemActionListener,
        showAnnex: Boolean,
    ) : this() {
        this.context = context
        this.items = items
        this.listener = listener
        this.showAnnex = showAnnex
        initInflater()
    }

    private fun initInflater() {
        inflater = LayoutInflater.from(context)
    }

    /**
     * The ordinals of these constants are the view-type ints. getItemViewType and
     * onCreateViewHolder both compare against ordinals, and the fallback literal 0 equals
     * ITEM_TYPE_CONTENT, so reordering constants changes which layout unknown types receive.
     */
    enum class LayoutType {
        ITEM_TYPE_CONTENT, ITEM_TYPE_TITLE, ITEM_TYPE_TEXT, ITEM_TYPE_RADIO,
        ITEM_TYPE_CHECK, ITEM_TYPE_TIME_PICKER, ITEM_TYPE_ANNEX,
        ITEM_TYPE_TYPE_TITLE, ITEM_TYPE_CATEGORY_CONTACT
    }

    /**
     * Used only inside bindTextHolder to choose a tap callback. Its ordinals overlap LayoutType's
     * numbers, but the two sets are never compared with each other.
     */
    enum class FieldType {
        ITEM_TYPE_TEXT, ITEM_TYPE_PRIORITY, ITEM_TYPE_TEMPLATE, ITEM_TYPE_PLATFORM,
        ITEM_TYPE_GROUP, ITEM_TYPE_STAFF, ITEM_TYPE_FOLLOWER, ITEM_TYPE_CATEGORY,
        ITEM_TYPE_ASSOCIATED_USER
    }

    /**
     * Every callback gets the field's id plus a string: the raw value, "" in most places when the
     * value is null, or, for priority, the displayed label.
     */
    interface OnItemActionListener {
        fun onFieldClick(id: Int, value: String)
        fun onFollowerClick(id: Int, users: String)
        fun onStaffClick(id: Int, users: String)
        fun onGroupClick(id: Int, group: String)
        fun onCategoryContactClick(id: Int, category: String)
        fun onCategoryClick(id: Int, category: String)
        fun onCustomerClick(id: Int, categories: String)
        fun onPlatformClick(id: Int, platform: String)
        fun onPriorityClick(id: Int, value: String)
        fun onRadioClick(id: Int, value: String)
        fun onCheckClick(id: Int, value: String)
        fun onTimeClick(id: Int, value: String)
        fun onAnnexClick(id: Int, value: String, name: String, canEdit: Boolean)
    }

    /**
     * Does not notify the adapter, so template rows already on screen keep the old text until they
     * are bound again.
     */
    fun setTemplateText(text: String?) {
        this.templateText = text
    }

    /**
     * Builds the label shown in every row. Names longer than 8 characters keep their first 7 plus
     * "...": "ABCDEFGHIJ" becomes "ABCDEFG...", while an 8-character name is shown whole. Required
     * fields get a trailing red asterisk.
     */
    private fun buildNameSpan(item: WorkSheetFiledItem): SpannableStringBuilder {
        val span = SpannableStringBuilder()
        if (item.name.length > 8) {
            val prefix = item.name.substring(0, 7)
            span.append(prefix).append("...")
        } else {
            span.append(item.name)
        }
        val color = ColorResolver.resolve(context, R.color.red)
        if (item.required == 1) {
            span.append("*")
            // The span covers only the final character, the asterisk just appended, and
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking the color.
            span.setSpan(ForegroundColorSpan(color), span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return span
    }

    /**
     * Maps a text field's typename to a FieldType ordinal. Null, empty and unrecognized names all
     * fall to ITEM_TYPE_TEXT, which binds the generic onFieldClick.
     */
    private fun resolveItemType(typeName: String?): Int {
        if (typeName.isNullOrEmpty()) return FieldType.ITEM_TYPE_TEXT.ordinal
        return when (typeName) {
            "priority" -> FieldType.ITEM_TYPE_PRIORITY.ordinal
            "template" -> FieldType.ITEM_TYPE_TEMPLATE.ordinal
            "holderPlatformId" -> FieldType.ITEM_TYPE_PLATFORM.ordinal
            "group" -> FieldType.ITEM_TYPE_GROUP.ordinal
            "person" -> FieldType.ITEM_TYPE_STAFF.ordinal
            "follower" -> FieldType.ITEM_TYPE_FOLLOWER.ordinal
            "category" -> FieldType.ITEM_TYPE_CATEGORY.ordinal
            "customer" -> FieldType.ITEM_TYPE_ASSOCIATED_USER.ordinal
            else -> FieldType.ITEM_TYPE_TEXT.ordinal
        }
    }

    /**
     * Type 0 splits on typename: content and title get their own layouts, and anything else,
     * including a typename such as priority, gets the text layout. Codes 1, 2, 3, 6, 7 and 897577
     * each map to one layout. Any other code, say 5, returns 0, which is ITEM_TYPE_CONTENT's
     * ordinal, so it is shown with SelectTextHolder.
     */
    private fun getItemViewType(item: WorkSheetFiledItem): Int {
        return when (item.type) {
            0 -> when {
                item.typename.isNullOrEmpty() -> LayoutType.ITEM_TYPE_TEXT.ordinal
                item.typename == "content" -> LayoutType.ITEM_TYPE_CONTENT.ordinal
                item.typename == "title" -> LayoutType.ITEM_TYPE_TITLE.ordinal
                else -> LayoutType.ITEM_TYPE_TEXT.ordinal
            }
            1 -> LayoutType.ITEM_TYPE_RADIO.ordinal
            2 -> LayoutType.ITEM_TYPE_CHECK.ordinal
            3 -> LayoutType.ITEM_TYPE_TIME_PICKER.ordinal
            7 -> LayoutType.ITEM_TYPE_ANNEX.ordinal
            6 -> LayoutType.ITEM_TYPE_CATEGORY_CONTACT.ordinal
            897577 -> LayoutType.ITEM_TYPE_TYPE_TITLE.ordinal
            else -> 0
        }
    }

    /**
     * Header row. Its click handler is set to do nothing when bound.
     */
    class TypeTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout = itemView.findViewById(R.id.cl_type_title_parent)
        val name: TextView = itemView.findViewById(R.id.tv_type_title_name)
    }

    /**
     * Uses the same view ids and layout as TextHolder. Being a separate class is what lets
     * onBindViewHolder bind content rows differently from text rows.
     */
    class SelectTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_text_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_text_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_text_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_text_value)
        }
    }

    class TextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_text_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_text_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_text_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_text_value)
        }
    }

    /**
     * The arrow is private and never touched during binding, so it keeps whatever visibility the
     * layout file gives it.
     */
    class CategoryContactHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        private val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_text_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_text_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_text_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_text_value)
        }
    }

    class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_title_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_title_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_title_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_title_value)
        }
    }

    class RadioHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_radio_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_radio_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_radio_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_radio_value)
        }
    }

    class CheckHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_check_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_check_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_check_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_check_value)
        }
    }

    class TimePickHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_time_pick_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_time_pick_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_time_pick_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_time_pick_value)
        }
    }

    /**
     * Attachment field shown as a single text row when showAnnex is false; the raw stored value is
     * displayed as is.
     */
    class AnnexTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val value: TextView

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_text_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_text_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_text_arrow)
            value = itemView.findViewById(R.id.tv_work_sheet_text_value)
        }
    }

    /**
     * Attachment field with a container that gets one child row per parsed attachment each time it
     * is bound.
     */
    class AnnexListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parent: ConstraintLayout
        val name: TextView
        val arrow: ImageView
        val annexList: LinearLayout

        init {
            parent = itemView.findViewById(R.id.cl_work_sheet_text_parent)
            name = itemView.findViewById(R.id.tv_work_sheet_text_name)
            arrow = itemView.findViewById(R.id.iv_work_sheet_text_arrow)
            annexList = itemView.findViewById(R.id.ll_annex_list)
        }
    }

    /**
     * Delegates to the item-based overload so view-type selection lives in one place.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemViewType(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Several view types inflate item_work_sheet_text but wrap it in different holder classes. The
     * class chosen here, not the layout, decides which binding branch runs later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            LayoutType.ITEM_TYPE_CONTENT.ordinal -> {
                val view = inflater.inflate(R.layout.item_work_sheet_text, parent, false)
                SelectTextHolder(view)
            }
            LayoutType.ITEM_TYPE_TEXT.ordinal -> {
                val view = inflater.inflate(R.layout.item_work_sheet_text, parent, false)
                TextHolder(view)
            }
            LayoutType.ITEM_TYPE_RADIO.ordinal -> {
                val view = inflater.inflate(R.layout.item_work_sheet_radio_select, parent, false)
                RadioHolder(view)
            }
            LayoutType.ITEM_TYPE_CHECK.ordinal -> {
                val view = inflater.inflate(R.layout.item_work_sheet_check_select, parent, false)
                CheckHolder(view)
            }
            LayoutType.ITEM_TYPE_TIME_PICKER.ordinal -> {
                val view = inflater.inflate(R.layout.item_work_sheet_time_pick, parent, false)
                TimePickHolder(view)
            }
            LayoutType.ITEM_TYPE_ANNEX.ordinal -> {
                // The layout is fixed when the holder is created, so showAnnex is expected to stay
                // constant for the adapter's lifetime.
                if (showAnnex) {
                    val view = inflater.inflate(R.layout.item_work_sheet_annex_field, parent, false)
                    AnnexListHolder(view)
                } else {
                    val view = inflater.inflate(R.layout.item_work_sheet_text, parent, false)
                    AnnexTextHolder(view)
                }
            }
            LayoutType.ITEM_TYPE_TITLE.ordinal -> {
                val view = inflater.inflate(R.layout.item_create_work_sheet_title, parent, false)
                TitleHolder(view)
            }
            LayoutType.ITEM_TYPE_TYPE_TITLE.ordinal -> {
                val view = inflater.inflate(R.layout.item_create_work_sheet_type_title, parent, false)
                TypeTitleHolder(view)
            }
            LayoutType.ITEM_TYPE_CATEGORY_CONTACT.ordinal -> {
                val view = inflater.inflate(R.layout.item_work_sheet_text, parent, false)
                CategoryContactHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_work_sheet_text, parent, false)
                TextHolder(view)
            }
        }
    }

    /**
     * Holders are recycled, so every branch sets its own click listener; a branch that set none
     * would keep the previous item's handler. No holder class here extends another, so the order
     * of the is-checks does not change which branch runs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder is SelectTextHolder) {
            holder.name.text = buildNameSpan(item)
            holder.value.text = item.value
            holder.arrow.visibility = View.VISIBLE
            // Content rows report through onAnnexClick with canEdit false, and with "" in place of
            // a null value.
            holder.parent.setOnClickListener { listener.onAnnexClick(item.id, item.value ?: "", item.name, false) }
            return
        }

        if (holder is AnnexListHolder) {
            holder.name.text = buildNameSpan(item)
            holder.arrow.visibility = View.VISIBLE
            // Clears child rows left from the item this recycled holder showed before, otherwise
            // attachments would pile up across binds.
            holder.annexList.removeAllViews()
            if (!item.value.isNullOrEmpty()) {
                try {
                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // AttachFieldBean elements rather than untyped maps.
                    val type = object : TypeToken<ArrayList<AttachFieldBean>>() {}.type
                    val list = gson.fromJson<ArrayList<AttachFieldBean>>(item.value, type)
                    if (list.isNotEmpty()) {
                        for (i in list.indices) {
                            val view = inflater.inflate(R.layout.item_attach_field_list, holder.annexList, false)
                            val name = view.findViewById<TextView>(R.id.tv_attach_field_name)
                            name.text = list[i].name
                            // The click captures the whole list and this row's index, so tapping
                            // the third attachment opens the preview at index 2.
                            view.setOnClickListener {
                                WorkSheetImagePreviewActivity.start(context, list, i)
                            }
                            holder.annexList.addView(view)
                        }
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
            // A tap on the row itself, rather than on a child, reports canEdit true and passes
            // item.value without the "" fallback.
            holder.parent.setOnClickListener { listener.onAnnexClick(item.id, item.value, item.name, true) }
            return
        }

        if (holder is AnnexTextHolder) {
            holder.name.text = buildNameSpan(item)
            holder.value.text = item.value
            holder.arrow.visibility = View.VISIBLE
            holder.parent.setOnClickListener { listener.onAnnexClick(item.id, item.value, item.name, true) }
            return
        }

        if (holder is TextHolder) {
            bindTextHolder(holder, item)
        } else if (holder is RadioHolder) {
            bindRadioHolder(holder, item)
        } else if (holder is CheckHolder) {
            bindCheckHolder(holder, item)
        } else if (holder is TimePickHolder) {
            bindTimePickHolder(holder, item)
        } else if (holder is TitleHolder) {
            bindTitleHolder(holder, item)
        } else if (holder is TypeTitleHolder) {
            holder.name.text = buildNameSpan(item)
            // The empty lambda replaces any listener left from a recycled binding, so tapping a
            // header does nothing.
            holder.parent.setOnClickListener { }
        } else if (holder is CategoryContactHolder) {
            holder.name.text = buildNameSpan(item)
            // Shows the path entry of the value's JSON, or an empty string when parsing yields
            // null or path is absent; the tap still sends the full raw value.
            val json = JsonUtils.parseJsonObject(item.value)
            val path = if (json != null && json.has("path") && json.getString("path") != null) {
                json.getString("path")
            } else {
                ""
            }
            holder.value.text = path
            holder.parent.setOnClickListener { listener.onCategoryContactClick(item.id, item.value ?: "") }
        }
    }

    /**
     * First sets the name, raw value and visible arrow as defaults, then lets the FieldType branch
     * override the value text, the arrow or the tap callback.
     */
    private fun bindTextHolder(holder: TextHolder, item: WorkSheetFiledItem) {
        holder.name.text = buildNameSpan(item)
        holder.value.text = item.value
        holder.arrow.visibility = View.VISIBLE
        val fieldType = resolveItemType(item.typename)

        when (fieldType) {
            FieldType.ITEM_TYPE_PRIORITY.ordinal -> {
                if (!item.value.isNullOrEmpty()) {
                    // The value is parsed as an Int, so "2" shows getPriorityLabel(2), and an
                    // empty value shows the label for 0. The tap then sends the displayed label
                    // text, not the stored number.
                    holder.value.text = PriorityUtil.getPriorityLabel(item.value.toInt())
                } else {
                    holder.value.text = PriorityUtil.getPriorityLabel(0)
                }
                holder.parent.setOnClickListener {
                    listener.onPriorityClick(item.id, holder.value.text.toString())
                }
            }
            FieldType.ITEM_TYPE_TEMPLATE.ordinal -> {
                // Template rows show the adapter-wide templateText instead of the item's value,
                // hide the arrow and ignore taps.
                holder.value.text = templateText
                holder.arrow.visibility = View.GONE
                holder.parent.setOnClickListener { }
            }
            FieldType.ITEM_TYPE_PLATFORM.ordinal -> {
                holder.parent.setOnClickListener { listener.onPlatformClick(item.id, item.value ?: "") }
            }
            FieldType.ITEM_TYPE_GROUP.ordinal -> {
                holder.parent.setOnClickListener { listener.onGroupClick(item.id, item.value ?: "") }
            }
            FieldType.ITEM_TYPE_STAFF.ordinal -> {
                holder.parent.setOnClickListener { listener.onStaffClick(item.id, item.value ?: "") }
            }
            FieldType.ITEM_TYPE_FOLLOWER.ordinal -> {
                // An empty JSON array "[]" is treated like no followers and shown as blank instead
                // of the literal brackets.
                if (item.value.isNullOrEmpty() || "[]" == item.value) {
                    holder.value.text = ""
                }
                holder.parent.setOnClickListener { listener.onFollowerClick(item.id, item.value ?: "") }
            }
            FieldType.ITEM_TYPE_CATEGORY.ordinal -> {
                // Shows the JSON path when present. If parsing yields null or optValue finds no
                // path, the row shows the select-category prompt string instead.
                val json = JsonUtils.parseJsonObject(item.value)
                val path = if (json == null) {
                    context.getString(R.string.work_sheet_select_category)
                } else if (JsonUtils.optValue(json, "path") == null) {
                    context.getString(R.string.work_sheet_select_category)
                } else {
                    json.getString("path")
                }
                holder.value.text = path
                holder.parent.setOnClickListener {
                    listener.onCategoryClick(item.id, item.value ?: "")
                }
            }
            FieldType.ITEM_TYPE_ASSOCIATED_USER.ordinal -> {
                holder.parent.setOnClickListener { listener.onCustomerClick(item.id, item.value ?: "") }
            }
            else -> {
                // Reached by plain text fields and any typename resolveItemType does not
                // recognize.
                holder.parent.setOnClickListener { listener.onFieldClick(item.id, item.value ?: "") }
            }
        }
    }

    /**
     * A non-empty value is parsed as a Long and shown through TimeUtil.formatShortTime; an empty
     * or null value shows blank. The tap sends the raw value, not the formatted text.
     */
    private fun bindTimePickHolder(holder: TimePickHolder, item: WorkSheetFiledItem) {
        holder.name.text = buildNameSpan(item)
        if (!item.value.isNullOrEmpty()) {
            holder.value.text = TimeUtil.formatShortTime(item.value.toLong())
        } else {
            holder.value.text = ""
        }
        holder.arrow.visibility = View.VISIBLE
        holder.parent.setOnClickListener { listener.onTimeClick(item.id, item.value ?: "") }
    }

    /**
     * Title rows show the raw value and fire the generic onFieldClick, the same callback as plain
     * text rows.
     */
    private fun bindTitleHolder(holder: TitleHolder, item: WorkSheetFiledItem) {
        holder.name.text = buildNameSpan(item)
        holder.value.text = item.value
        holder.arrow.visibility = View.VISIBLE
        holder.parent.setOnClickListener { listener.onFieldClick(item.id, item.value ?: "") }
    }

    /**
     * Shows the stored value unchanged and reports taps through onRadioClick.
     */
    private fun bindRadioHolder(holder: RadioHolder, item: WorkSheetFiledItem) {
        holder.name.text = buildNameSpan(item)
        holder.value.text = item.value
        holder.arrow.visibility = View.VISIBLE
        holder.parent.setOnClickListener { listener.onRadioClick(item.id, item.value ?: "") }
    }

    /**
     * Same as radio rows except the tap goes to onCheckClick.
     */
    private fun bindCheckHolder(holder: CheckHolder, item: WorkSheetFiledItem) {
        holder.name.text = buildNameSpan(item)
        holder.value.text = item.value
        holder.arrow.visibility = View.VISIBLE
        holder.parent.setOnClickListener { listener.onCheckClick(item.id, item.value ?: "") }
    }
}
