/*
 * Renders one classification tab of a work sheet detail as a vertical list of rows in
 * llWorkSheetInfoContainer, and lets permitted users change the values. showDetail finds the
 * classification item whose name equals the tab name. It turns each of its fields into one of
 * three row kinds: a read-only row, a clickable row that opens an editor or dialog, or an inline
 * text row (mobile, real name, email). Changes go to WorkSheetApi.updateField; on success the
 * shared detail and field objects are patched and the tab is rebuilt through showDetail or
 * notifyDetail. Editor screens report back through onActivityResult, keyed by request code, and
 * isEditable decides which rows get listeners at all.
 */
package com.qiyukf.desk.ui.worksheet.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qiyukf.common.util.JsonUtils
import com.qiyukf.common.util.text.StringUtil
import com.qiyukf.common.util.helper.BusUtils
import com.qiyukf.common.util.helper.DisplayUtils
import com.qiyukf.common.util.helper.AppUserInfo
import com.qiyukf.common.utils.helper.ToastUtils
import com.qiyukf.desk.R
import com.qiyukf.desk.application.AppPermissions
import com.qiyukf.desk.net.ApiResult
import com.qiyukf.desk.api.WorkSheetApi
import com.qiyukf.desk.ui.sheet.WorkSheetAccess
import com.qiyukf.desk.ui.sheet.model.CategoryRequest
import com.qiyukf.desk.ui.sheet.model.TransmitSelectRequest
import com.qiyukf.desk.ui.sheet.transmit.WorkSheetFollower
import com.qiyukf.desk.ui.sheet.error.ApiErrorHandler
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCategoryActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCheckSelectActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomFieldMenuActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomTextEditActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetUpdateActivity
import com.qiyukf.desk.widget.dialog.ConfirmDialog
import com.qiyukf.desk.widget.dialog.LoadingDialog
import com.qiyukf.desk.widget.timepicker.TimePickerDialog
import com.qiyukf.hubblesdk.Analytics
import com.qiyukf.logmodule.Logger
import com.qiyukf.rpcinterface.response.worksheet.AttachmentItem
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetField
import com.qiyukf.rpcinterface.response.worksheet.WorkSheet
import com.qiyukf.rpcinterface.response.worksheet.WorkSheet.ClassificationItem
import java.util.Date
import org.json.JSONArray

class WorkSheetClassificationFragment : WorkSheetTabFragment() {

    /**
     * Request codes checked in onActivityResult. The follower picker and the custom category
     * picker use the literal codes 35 and 36 instead of fields.
     */
    private val requestCodeUpdate = 101
    private val requestCodeCustomText = 102
    private val requestCodeCategory = 103
    /**
     * Rows of the three inline-editable fields, null until showDetail builds them. lockEditTexts
     * and unlockEditTexts reach their EditText through these references.
     */
    private var realNameGroup: ViewGroup? = null
    private var mobileGroup: ViewGroup? = null
    private var emailGroup: ViewGroup? = null
    /**
     * Item this tab shows, picked by name in showDetail. The update helpers write new values into
     * its fields, so the next showDetail draws them.
     */
    private var currentClassItem: ClassificationItem? = null
    /**
     * Created lazily by showLoading on first use and reused for every later request.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Follower selection that mirrors the follower field. showDetail parses it from the field's
     * semicolon text, or the picker result replaces it. It is sent to the picker as the
     * preselection and joined back into text by buildFollowerText.
     */
    private val followers = mutableListOf<WorkSheetFollower>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_work_sheet_class, container, false)
    }

    /**
     * Clears every row first, so it can be called again after any local change without duplicating
     * views. Returns with an empty container when there is no detail, no item list or no item
     * named like the tab.
     */
    override fun showDetail() {
        val llWorkSheetInfoContainer = view?.findViewById<LinearLayout>(R.id.llWorkSheetInfoContainer)
        llWorkSheetInfoContainer?.removeAllViews()
        if (detail == null || detail!!.classIficationItemList == null) {
            return
        }
        val classIficationItemList = detail!!.classIficationItemList
        // indexOfFirst gives -1 when no item matches. getOrNull(-1) is null, and the elvis then
        // leaves the method before any row is added.
        val index = classIficationItemList.indexOfFirst { TextUtils.equals(it.name, tabData!!.name) }
        currentClassItem = classIficationItemList.getOrNull(index) ?: return
        // Only the info tab gets the page background and left padding. Its empty-state view is
        // visible only when the item has zero fields.
        if (getString(R.string.info) == currentClassItem?.name) {
            val llWorkSheetInfoContainer = view?.findViewById<LinearLayout>(R.id.llWorkSheetInfoContainer)
            llWorkSheetInfoContainer?.setBackgroundResource(R.color.common_page_right_bg)
            val llWorkSheetInfoContainers = view?.findViewById<LinearLayout>(R.id.llWorkSheetInfoContainer)
            llWorkSheetInfoContainers?.setPadding(DisplayUtils.dp(16.0f), 0, 0, 0)
            if (currentClassItem!!.fields.size == 0) {
                val llWorkSheetClassNone = view?.findViewById<LinearLayout>(R.id.llWorkSheetClassNone)
                llWorkSheetClassNone?.visibility = View.VISIBLE
            } else {
                val llWorkSheetClassNone = view?.findViewById<LinearLayout>(R.id.llWorkSheetClassNone)
                llWorkSheetClassNone?.visibility = View.GONE
            }
        }
        // The basis tab starts with four rows taken from the detail itself, ahead of its fields.
        // Only the id text is made selectable so it can be copied.
        if (getString(R.string.basis) == currentClassItem?.name) {
            addInfoRow(getString(R.string.work_sheet_info_label_id), detail!!.id.toString(), null).setTextIsSelectable(true)
            addInfoRow(getString(R.string.work_sheet_info_label_create_time), AppUserInfo.formatDateTime(detail!!.createTime), null)
            addInfoRow(getString(R.string.work_sheet_info_label_creator), detail!!.originPerson, null)
            addInfoRow(
                getString(R.string.work_sheet_info_label_status), detail!!.actionStatusDesc, null
            )
        }
        // Default fields (isDefault == 1) are drawn by typename. Every other field goes to
        // createFieldView, which chooses by numeric type.
        currentClassItem!!.fields.forEach { field ->
            if (field.isDefault == 1) {
                when (field.typename) {
                    "template" -> addInfoRow(field.name, field.value, null)
                    "title" -> {
                        // The title opens the update screen only while the sheet is unfinished and
                        // editable. A finished sheet gets selectable text instead of a listener.
                        val titleClickListener = if (detail!!.isFinished || !isEditable)
                            null
                        else
                            View.OnClickListener { onTitleClick(it) }
                        val tvValue = addInfoRow(
                            getString(R.string.work_sheet_info_label_title),
                            field.value,
                            titleClickListener
                        )
                        if (detail!!.isFinished) {
                            tvValue.setTextIsSelectable(true)
                        }
                    }
                    "priority" -> {
                        // The field stores a priority number, which detail.getPriorityDesc turns
                        // into the shown text. The row opens the priority dialog under the same
                        // finished/editable rule as the title.
                        val priority = field.value.toInt()
                        val priorityText = detail!!.getPriorityDesc(priority)
                        val priorityClickListener = if (detail!!.isFinished || !isEditable)
                            null
                        else
                            View.OnClickListener { onPriorityClick(it) }
                        addInfoRow(field.name, priorityText, priorityClickListener)
                    }
                    "group", "creator", "person" -> {
                        addInfoRow(field.name, field.value, null)
                    }
                    "mobile" -> {
                        // The first argument is the type tag later sent to updateField and matched
                        // by updateDefaultFieldValue: 5 for mobile, 4 for real name, 6 for email.
                        // Tag 5 also selects the 15-character limit instead of 30.
                        mobileGroup = addEditableRow(
                            5,
                            field.name,
                            R.string.input_mobile,
                            InputType.TYPE_CLASS_PHONE,
                            field.required,
                            field.value
                        )
                        // The mask flag is the negation of AppPermissions.isLimited().
                        // onEditFocusChanged applies the same condition when it decides whether
                        // the mobile text is shown masked.
                        bindEditValue(
                            mobileGroup!!,
                            field.value,
                            AppPermissions.isLimited().not()
                        )
                    }
                    "realname" -> {
                        realNameGroup = addEditableRow(
                            4,
                            field.name,
                            R.string.input_realname,
                            InputType.TYPE_CLASS_TEXT,
                            field.required,
                            field.value
                        )
                        // Real name and email are always bound unmasked.
                        bindEditValue(realNameGroup!!, field.value, false)
                    }
                    "email" -> {
                        emailGroup = addEditableRow(
                            6,
                            field.name,
                            R.string.input_email,
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            field.required,
                            field.value
                        )
                        // The email row hides its delete button, and its keyboard action becomes
                        // Done.
                        emailGroup!!.findViewById<View>(R.id.ibtnDeleteSearch).visibility =
                            View.GONE
                        emailGroup!!.findViewById<EditText>(R.id.etInputText).imeOptions = EditorInfo.IME_ACTION_DONE
                        bindEditValue(emailGroup!!, field.value, false)
                    }
                    "category" -> {
                        // questionType holds JSON whose "path" string is displayed. The no-value
                        // text is used when the JSON or its path is null. The parsed object is
                        // also passed to onCategoryClick so the picker can start from the current
                        // node.
                        val json = JSON.parseObject(detail!!.questionType)
                        val categoryText = if (json == null) {
                            getString(R.string.no)
                        } else {
                            if (json.getString("path") == null) {
                                getString(R.string.no)
                            } else {
                                json.getString("path")
                            }
                        }
                        val spannableStringBuilder = SpannableStringBuilder()
                        // When required == 2 and the sheet is in the done state, a red asterisk
                        // precedes the label. The whole label turns red only if no category is set
                        // and isClickDoneBtn is true; otherwise the span covers just the asterisk
                        // (0..1).
                        if (field.required == 2 && detail!!.isDoneWorksheet) {
                            spannableStringBuilder.append("*")
                            val color = ContextCompat.getColor(context!!, R.color.color_red_f95057)
                            spannableStringBuilder.append(getString(R.string.question_type))
                            if (getString(R.string.no) == categoryText && detail!!.isClickDoneBtn) {
                                spannableStringBuilder.setSpan(
                                    ForegroundColorSpan(color),
                                    0,
                                    spannableStringBuilder.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            } else {
                                spannableStringBuilder.setSpan(
                                    ForegroundColorSpan(color),
                                    0,
                                    1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        } else {
                            spannableStringBuilder.append(getString(R.string.question_type))
                        }
                        // The category row opens the picker only when isEditable holds.
                        val onClickListener = if (isEditable) {
                            View.OnClickListener { onCategoryClick(json, it) }
                        } else {
                            null
                        }
                        addInfoRow(spannableStringBuilder, categoryText, onClickListener)
                    }
                    "follower" -> {
                        // The follower row also stays clickable when actionStatus is 50, even if
                        // isEditable is false.
                        val onClickListener =
                            if (isEditable || detail!!.actionStatus == 50) View.OnClickListener {
                                onFollowerClick(
                                    field, it
                                )
                            } else null
                        // The list is rebuilt on every draw so it matches the shown value. An
                        // empty value or the text "[]" shows the no-follower text and leaves the
                        // list empty.
                        followers.clear()
                        if (TextUtils.isEmpty(field.value) || field.value == "[]") {
                            addInfoRow(
                                field.name,
                                getString(R.string.work_sheet_no_follow),
                                onClickListener
                            )
                        } else {
                            // Example: "a;b;" splits into "a", "b" and "". The empty piece is
                            // filtered out, giving two followers with indexes 0 and 1 and an empty
                            // last argument.
                            field.value.split(";").filter { it.isNotEmpty() }.forEachIndexed { index, it ->
                                val workSheetTransmitItem = WorkSheetFollower(false, index, it, "")
                                followers.add(workSheetTransmitItem)
                            }
                            addInfoRow(field.name, field.value, onClickListener)
                        }
                    }
                    else -> addInfoRow(field.name, field.value ?: "无", null)
                }
            } else {
                // Non-default fields are appended in the same pass, so the row order is the order
                // of the fields list.
                createFieldView(field)
            }
        }
        // Tapping the scroll area outside an input takes focus away from the inline fields. That
        // loss of focus is what triggers their save in onEditFocusChanged.
        view?.findViewById<ScrollView>(R.id.slWorkSheetClassParent)?.setOnClickListener {
            lockEditTexts()
        }
        view?.findViewById<LinearLayout>(R.id.llWorkSheetInfoContainer)?.setOnClickListener {
            Logger.info(
                "WorkSheetClassificationFragment",
                "llWorkSheetInfoContainer is set click listener"
            )
        }
    }

    /**
     * Joins the names with a trailing ";" after each one; for example, followers a and b give
     * "a;b;". That is the same format showDetail splits. With no followers the no-follower text is
     * returned instead.
     */
    private fun buildFollowerText(): String {
        if (followers.size == 0) {
            return getString(R.string.work_sheet_no_follow)
        }
        val sb = StringBuilder()
        followers.forEach { followers -> sb.append(followers.name).append(";") }
        if (TextUtils.isEmpty(sb.toString())) {
            return getString(R.string.work_sheet_no_follow)
        }
        return sb.toString()
    }

    /**
     * lastNode is the "id" of the current question type, or 0 when there is none. With modifyType
     * 0 the picker answers under requestCodeCategory, and that answer is stored through
     * updateQuestionType.
     */
    private fun onCategoryClick(json: JSONObject?, view: View) {
        var lastNode: Long = 0
        if (json != null) {
            lastNode = json.getLongValue("id")
        }
        val category = CategoryRequest()
        category.worksheetId = detail!!.id
        category.lastNode = lastNode
        category.modifyType = 0
        category.fromPage = 0
        WorkSheetCategoryActivity.start(this@WorkSheetClassificationFragment,
            requestCodeCategory, category)
    }

    /**
     * Opens the multi-select screen with the current followers preselected. It answers under code
     * 35 with the new list and, in "data", the id of the field to update.
     */
    private fun onFollowerClick(field: WorkSheetField, view: View) {
        val selectType = 0;
        val model: TransmitSelectRequest = TransmitSelectRequest();
        model.worksheetId = detail!!.id
        model.selectType = selectType
        model.fromPage = 1
        model.fieldId = field.id
        model.selectWorkSheetTransmitItem.addAll(followers)
        WorkSheetCheckSelectActivity.start(
            this@WorkSheetClassificationFragment,
            35,
            model
        )
    }

    /**
     * Opens the update screen for the title. Under requestCodeUpdate it returns a WorkSheet whose
     * title onActivityResult copies into the detail and the title field.
     */
    private fun onTitleClick(view: View) {
        WorkSheetUpdateActivity.start(
            this@WorkSheetClassificationFragment,
            detail,
            2,
            requestCodeUpdate,
            false
        )
    }

    private fun onPriorityClick(view: View) {
        showPriorityDialog()
    }

    /**
     * Setting isFocusable to false makes a focused EditText lose focus. That fires
     * onEditFocusChanged with hasFocus false, so any pending inline edit is validated and sent
     * here.
     */
    private fun lockEditTexts() {
        BusUtils.register(this)
        realNameGroup?.findViewById<EditText>(R.id.etInputText)
            ?.let { it.isFocusable = false }
        mobileGroup?.findViewById<EditText>(R.id.etInputText)
            ?.let { it.isFocusable = false }
        emailGroup?.findViewById<EditText>(R.id.etInputText)
            ?.let { it.isFocusable = false }
    }

    /**
     * Making the inputs focusable in touch mode again lets a tap give them focus. This runs on a
     * label tap or on a touch of the input itself, before the EditText handles the event.
     */
    private fun unlockEditTexts() {
        realNameGroup?.findViewById<EditText>(R.id.etInputText)
            ?.let { it.isFocusableInTouchMode = true }
        mobileGroup?.findViewById<EditText>(R.id.etInputText)
            ?.let { it.isFocusableInTouchMode = true }
        emailGroup?.findViewById<EditText>(R.id.etInputText)
            ?.let { it.isFocusableInTouchMode = true }
    }

    /**
     * An editable sheet shows the EditText and a non-editable one shows the TextView, both holding
     * the same text. The tag keeps the raw value even when the text is masked. onEditFocusChanged
     * reads that tag as the old value when it compares and restores.
     */
    private fun bindEditValue(group: ViewGroup, value: String?, limited: Boolean) {
        val etValue = group.findViewById<EditText>(R.id.etInputText)
        val tvValue = group.findViewById<TextView>(R.id.tvInputText)
        val editable = isEditable
        tvValue.visibility = if (editable) View.GONE else View.VISIBLE
        etValue.visibility = if (editable) View.VISIBLE else View.GONE

        if (limited) {
            etValue.setText(StringUtil.mask(value))
            tvValue.text = StringUtil.mask(value)
        } else {
            etValue.setText(value)
            tvValue.text = value
        }
        etValue.tag = value
    }

    /**
     * 新建字段view
     */
    private fun createFieldView(field: WorkSheetField): TextView? {
        // Builds the label, picks the display value by field type, and adds a row. For type 7 it
        // adds an attachment block. It returns the TextView holding the value, or the block's
        // title view.
        val ssb = SpannableStringBuilder()
        val color = ContextCompat.getColor(context!!, R.color.color_red_f95057)
        // A red asterisk is added for required == 1 at all times, and for required == 2 only when
        // the sheet is in the done state.
        if (field.required == 1) {
            ssb.append("*")
            ssb.setSpan(ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (field.required == 2) {
            if (detail!!.isDoneWorksheet) {
                ssb.append("*")
                ssb.setSpan(ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // Names longer than five characters are cut to four characters plus "...". For example,
        // "Customer" becomes "Cust...", while a five-character name is kept whole.
        val name: String = field.name
        if (name.length > 5) {
            val name1 = name.substring(0, 4)
            ssb.append(name1)
            ssb.append("...")
        } else {
            ssb.append(name)
        }
        // For required == 2 on a done sheet with an empty value, the whole label turns red once
        // isClickDoneBtn is set.
        if (field.required == 2) {
            if (detail!!.isDoneWorksheet) {
                if (TextUtils.isEmpty(field.value)) {
                    if (detail!!.isClickDoneBtn) {
                        val color1 = ContextCompat.getColor(context!!, R.color.color_red_f95057)
                        try {
                            ssb.setSpan(
                                ForegroundColorSpan(color1),
                                0,
                                ssb.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } catch (e: Exception) {
                            Logger.error("WorkSheetClassificationFragment", "ssb.setSpan is error", e)
                        }
                    }
                }
            }
        }
        // Type 3 with a value is read as epoch millis and formatted; text that is not a number is
        // logged and shown raw. Types 1 and 2 show the not-filled text when empty. Type 6 shows a
        // path, and type 7 builds attachments. Any other type, and an empty type 3, keep the raw
        // value.
        var value = field.value
        if (field.type == 3 && !TextUtils.isEmpty(value)) {
            try {
                val s = AppUserInfo.formatTime(value.toLong(), "yyyy/MM/dd HH:mm")
                value = s
            } catch (e: Exception) {
                Logger.info("工单事件转换出错", e.toString())
            }
        } else if (field.type != 1 && field.type != 2) {
            if (field.type == 6) {
                // For type 6 the value is category JSON, and its "path" is what the row shows. The
                // no-value text appears when there is neither JSON nor a value.
                val json = JsonUtils.parseObject(field.value)
                if (json == null && TextUtils.isEmpty(value)) {
                    value = getString(R.string.no)
                } else if (json != null || TextUtils.isEmpty(value)) {
                    if (json.getString("path") == null)
                        value = getString(R.string.no)
                    else
                        value = json.getString("path")
                }
            } else if (field.type == 7) {
                // A non-empty attachment array produces a file block added straight to the
                // container. That block is returned instead of a normal row, so it never gets a
                // field click listener. An empty or unparsable array falls through to a "--" row.
                val parseArray: JSONArray? = JsonUtils.parseArray(field.value)
                if (parseArray != null && parseArray.length() > 0) {
                    val detaillayout: View =
                        LayoutInflater.from(activity).inflate(R.layout.layout_fileview, null)
                    val tvDetailWorkSheetTitles: TextView =
                        detaillayout.findViewById(R.id.detailWorkSheetTitles)
                    val textImageView: TextView = detaillayout.findViewById(R.id.textImageView)
                    val recyclerImageView: LinearLayout =
                        detaillayout.findViewById(R.id.recyclerImageView)
                    textImageView.visibility = View.GONE
                    recyclerImageView.visibility = View.VISIBLE
                    // toString drops the spans, so the title of the file block has no red color
                    // even when the label had it.
                    tvDetailWorkSheetTitles.text = ssb.toString()
                    val attachmentItems = ArrayList<AttachmentItem>()
                    val length = parseArray.length()
                    // Each array entry becomes an AttachmentItem holding the name, size and url
                    // read from its JSON object.
                    for (i in 0 until length) {
                        val obj = JsonUtils.getJSONObject(parseArray, i)
                        val attachmentItem = AttachmentItem()
                        attachmentItem.name = JsonUtils.getString(obj, "name")
                        attachmentItem.size = JsonUtils.getLong(obj, "size")
                        attachmentItem.url = JsonUtils.getString(obj, "url")
                        attachmentItems.add(attachmentItem)
                    }
                    val itemCount = attachmentItems.size
                    if (itemCount > 0) {
                        for (i in 0 until itemCount) {
                            val inflater =
                                LayoutInflater.from(activity).inflate(R.layout.item_fileview, null)
                            val tvTitle: TextView = inflater.findViewById(R.id.tvTitle)
                            tvTitle.text = attachmentItems[i].name
                            // Copying the loop index into a val gives each click listener its own
                            // position. The preview then opens the whole list at the tapped
                            // attachment.
                            val indenx = i;
                            inflater.setOnClickListener {
                                WorkSheetImagePreviewActivity.start(
                                    context,
                                    attachmentItems,
                                    indenx
                                )
                            }
                            recyclerImageView.addView(inflater);
                        }
                    }
                    view?.findViewById<LinearLayout>(R.id.llWorkSheetInfoContainer)
                        ?.addView(detaillayout)
                    return tvDetailWorkSheetTitles
                }
                // Reached only for type 7 without attachments. The row still gets whatever
                // listener createFieldClickListener returns for type 7.
                return addInfoRow(ssb, "--", createFieldClickListener(field))
            }
        }
        else if (TextUtils.isEmpty(value)) value = getString(R.string.work_sheet_not_filled)
        val listener = createFieldClickListener(field)
        return addInfoRow(ssb, value, listener)
    }

    /**
     * The order of checks matters. With flowStatus 0, action status 5 is editable for a user who
     * can pick the sheet or created it; an admin there is refused unless the status is 10 or 25.
     * Afterwards only statuses 10 and 25 pass, and only for an admin, the creator or the holder.
     * Examples: flowStatus 0, status 5, creator gives true; flowStatus 1, status 10, a non-admin
     * holder gives true; status 20 always gives false.
     */
    private val isEditable: Boolean
        get() {
            val actionStatus = detail!!.actionStatus
            val flowStatus = detail!!.flowStatus
            if (flowStatus == 0) {
                if (actionStatus == 5 && (detail!!.isCanPick || detail!!.isCreator)) {
                    return true
                }
                if (WorkSheetAccess.isAdmin() && actionStatus != 10 && actionStatus != 25) {
                    return false
                }
            }
            if (actionStatus != 10 && actionStatus != 25) {
                return false
            }

            if (WorkSheetAccess.isAdmin().not() && !detail!!.isCreator && !detail!!.isHolding) {
                return false
            }
            return true
        }

    /**
     * 新建可编辑字段行
     */
    private fun addEditableRow(
        fileType: Int,
        label: String,
        hintRes: Int,
        inputType: Int,
        required: Int,
        value: String?
    ): ViewGroup {
        val flRow = View.inflate(context, R.layout.item_editable, null) as LinearLayout
        val tvLabel = flRow.findViewById<TextView>(R.id.tvFormLabel)
        // Tapping the label makes the inputs focusable again after lockEditTexts turned them off.
        tvLabel.setOnClickListener { view: View ->
            unlockEditTexts()
        }
        val ssb = SpannableStringBuilder()
        // The label gets a red asterisk and red color only when all four hold: required == 2, the
        // sheet is in the done state, the value is empty and isClickDoneBtn is set. In every other
        // case, required fields included, the plain label is shown.
        if (required != 2 || !(detail!!.isDoneWorksheet) || !TextUtils.isEmpty(
                value
            ) || !(detail!!
                .isClickDoneBtn)
        ) {
            tvLabel.text = label
        } else {
            ssb.append("*")
            ssb.append(label)
            val color = ContextCompat.getColor(context!!, R.color.color_red_f95057)
            ssb.setSpan(ForegroundColorSpan(color), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvLabel.text = ssb
        }
        val etValue = flRow.findViewById<EditText>(R.id.etInputText)
        etValue.setHint(hintRes)
        etValue.inputType = inputType
        // Type tag 5 (mobile) allows at most 15 characters; every other inline field allows 30.
        if (fileType == 5) {
            etValue.filters = arrayOf(InputFilter.LengthFilter(15));
        } else {
            etValue.filters = arrayOf(InputFilter.LengthFilter(30));
        }
        // Losing focus is the only save trigger for inline fields. No save button exists.
        etValue.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                onEditFocusChanged(
                    etValue,
                    required,
                    label,
                    this@WorkSheetClassificationFragment,
                    fileType,
                    v,
                    hasFocus
                )
            }
        // Returning false leaves the touch to the EditText, so it can take focus right after being
        // unlocked.
        etValue.setOnTouchListener(View.OnTouchListener { button, event ->
            unlockEditTexts()
            return@OnTouchListener false
        });
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Rows are appended at the end of the container, keeping the order in which showDetail
        // visits the fields.
        view?.findViewById<LinearLayout>(R.id.llWorkSheetInfoContainer)?.addView(flRow, params)
        return flRow;
    }

    /**
     * Acts only when focus is lost. The old value comes from the tag set by bindEditValue or by a
     * successful save, and is empty when there is no tag. Clearing a required field (required !=
     * 0) warns and restores the old text without any request.
     */
    private fun onEditFocusChanged(
        etValue: EditText,
        required: Int,
        label: String,
        viewMvpWorkSheetClassFragment: WorkSheetClassificationFragment,
        fileType: Int,
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus) {
            return
        }
        val fieldValueOld = etValue.tag as String? ?: ""
        val fieldValueNew = etValue.text.toString()
        if (required != 0 && TextUtils.isEmpty(fieldValueNew)) {
            ToastUtils.showWarning(label + getString(R.string.fill))
            etValue.setText(fieldValueOld)
            return
        }
        // The mobile field follows the masked path under the same condition bindEditValue used to
        // mask it. An empty field sends nothing.
        if (!AppPermissions.isLimited() && fileType == 5) {
            if (TextUtils.isEmpty(etValue.text)) {
                return
            }
            // A masked number is only submitted after it was retyped without '*'
            if (etValue.text.toString().contains("*").not()) {
                WorkSheetApi.updateField(
                    detail!!.id,
                    0L,
                    fileType,
                    fieldValueNew
                ) { code, result ->
                    onEditSaveResult(
                        etValue,
                        fieldValueOld,
                        fieldValueNew,
                        viewMvpWorkSheetClassFragment,
                        fileType,
                        code,
                        result
                    )
                }
            } else {
                // Text that still contains '*' must equal the mask of the old value, meaning it is
                // untouched; then nothing is sent. Any other starred text is rejected with an
                // error and the masked old value is restored.
                if (etValue.text.toString() != StringUtil.mask(fieldValueOld)) {
                    ToastUtils.showError(R.string.input_phone_number_not_comply_with_format)
                    etValue.setText(StringUtil.mask(fieldValueOld))
                    return
                }
            }
        } else if (!TextUtils.equals(fieldValueNew, fieldValueOld)) {
            WorkSheetApi.updateField(
                detail!!.id,
                0L,
                fileType,
                fieldValueNew
            ) { code, result ->
                onEditSaveResultNoBind(
                    etValue,
                    fieldValueOld,
                    fieldValueNew,
                    viewMvpWorkSheetClassFragment,
                    fileType,
                    code,
                    result
                )
            }
        }
    }

    /**
     * On a non-200 code the old text is restored and the error code is passed to ApiErrorHandler.
     * On success the tag becomes the new value so later comparisons start from it, and the
     * matching default field in the local model is updated. The fragment argument is always this
     * at the call site.
     */
    private fun onEditSaveResultNoBind(
        etValue: EditText,
        fieldValueOld: String,
        fieldValueNew: String,
        viewMvpWorkSheetClassFragment: WorkSheetClassificationFragment,
        fileType: Int,
        code: Int,
        result: ApiResult
    ) {
        if (code != 200) {
            etValue.setText(fieldValueOld)
            ApiErrorHandler.handle(code)
        } else {
            etValue.tag = fieldValueNew
            viewMvpWorkSheetClassFragment.updateDefaultFieldValue(fileType, fieldValueNew)
        }
    }

    /**
     * Same as onEditSaveResultNoBind, but on success the field shows the mask of the saved number.
     * Its tag keeps the raw number, which is what later comparisons use.
     */
    private fun onEditSaveResult(
        etValue: EditText,
        fieldValueOld: String,
        fieldValueNew: String,
        viewMvpWorkSheetClassificationFragment: WorkSheetClassificationFragment,
        fileType: Int,
        code: Int,
        result: ApiResult
    ) {
        if (code != 200) {
            etValue.setText(fieldValueOld)
            ApiErrorHandler.handle(code)
        } else {
            etValue.tag = fieldValueNew
            etValue.setText(StringUtil.mask(fieldValueNew))
            viewMvpWorkSheetClassificationFragment.updateDefaultFieldValue(
                fileType,
                fieldValueNew
            )
        }
    }

    /**
     * The dialog can be cancelled by the user; hideLoading dismisses it when the request callback
     * runs.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context!!)
            loadingDialog!!.setCancelable(true)
            loadingDialog!!.setMessage(getString(R.string.loading))
        }
        loadingDialog!!.show()
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * 更新本地常用字段
     */
    private fun updateDefaultFieldValue(typeTag: Int, value: String?) {
        // Writes into the first default field whose typename matches the type tag and then stops:
        // 5 is mobile, 4 is realname, 6 is email. A mismatched tag continues to the next field.
        // Nothing is redrawn here; the input already shows the new text.
        if (detail == null || currentClassItem == null || currentClassItem!!.fields == null) {
            return
        }
        for (field in currentClassItem!!.fields) {
            if (field.isDefault == 1) {
                when (field.typename) {
                    "mobile" -> {
                        if (typeTag != 5) {
                            continue
                        }
                        field.value = value
                        return
                    }
                    "realname" -> {
                        if (typeTag != 4) {
                            continue
                        }
                        field.value = value
                        return
                    }
                    "email" -> {
                        if (typeTag != 6) {
                            continue
                        }
                        field.value = value
                        return
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Updates both detail.title and every default title field, so either source shows the new
     * title when the tab is redrawn.
     */
    private fun updateTitle(value: String) {
        if (detail == null || currentClassItem == null || currentClassItem!!.fields == null) {
            return
        }
        detail!!.title = value
        for (field in currentClassItem!!.fields) {
            if (field.isDefault == 1 && "title" == field.typename) {
                field.value = value
            }
        }
    }

    /**
     * Keeps detail.priority, read by the dialog preselection and the change check, in step with
     * the priority field that showDetail reads.
     */
    private fun updatePriority(priority: Int) {
        if (detail == null || currentClassItem == null || currentClassItem!!.fields == null) {
            return
        }
        detail!!.priority = priority
        for (field in currentClassItem!!.fields) {
            if (field.isDefault == 1) {
                if ("priority" == field.typename) {
                    field.value = priority.toString()
                }
            }
        }
    }

    /**
     * Stores the picked category JSON in both detail.questionType, read when the category row is
     * drawn, and the default category fields.
     */
    private fun updateQuestionType(value: String?) {
        if (detail == null || currentClassItem == null || currentClassItem!!.fields == null) {
            return
        }
        detail!!.questionType = value
        for (field in currentClassItem!!.fields) {
            if (field.isDefault == 1) {
                if ("category" == field.typename) {
                    field.value = value
                }
            }
        }
    }

    /**
     * The selected index maps to a priority value: 0 to 2, 1 to 5, 2 to 8, 3 to 10. The when in
     * the show call is the inverse, so the current priority is preselected and an unknown value
     * preselects index 0. Example: stored 8 preselects index 2, and choosing index 2 again sends
     * nothing.
     */
    private fun showPriorityDialog() {
        val listener: ConfirmDialog.OnItemClickListener = object : ConfirmDialog.OnItemClickListener {
            override fun onClick(which: Int) {
                val priority = when (which) {
                    1 -> 5
                    2 -> 8
                    3 -> 10
                    else -> 2
                }
                // A request is sent only when the value changes, with type tag 2 and field id 0.
                // On success the local value is patched and notifyDetail is called with the
                // detail.
                if (priority != detail!!.priority) {
                    showLoading()
                    WorkSheetApi.updateField(
                        detail!!.id, 0L,
                        2, priority.toString()
                    ) { code, result ->
                        hideLoading()
                        if (code == 200) {
                            updatePriority(priority)
                            notifyDetail(detail)
                        } else {
                            ApiErrorHandler.handle(code)
                        }
                    }
                }
            }
        }
        ConfirmDialog.show(
            context,
            null, arrayOf<CharSequence>(
                getString(R.string.urgent),
                getString(R.string.less_urgent),
                getString(R.string.normal),
                getString(R.string.none)
            ),
            when (detail!!.priority) {
                5 -> 1
                8 -> 2
                10 -> 3
                else -> 0
            }, true, listener
        )
    }


    /**
     * Custom fields are saved by their own id with type tag 0. On success the field object takes
     * the new value and the whole tab is redrawn.
     */
    private fun saveFieldValue(field: WorkSheetField, newValue: String) {
        showLoading()
        WorkSheetApi.updateField(
            detail!!.id,
            field.id.toLong(),
            0,
            newValue
        ) { code, result ->
            hideLoading()
            if (code == 200) {
                field.value = newValue
                showDetail()
                ToastUtils.showSuccess(R.string.save_success)
            } else {
                ApiErrorHandler.handle(code)
            }
        }
    }

    /**
     * Returns null when the sheet is not editable. Types 0, 1, 2, 3 and 6 get a listener; any
     * other type, 7 included, gets none.
     */
    private fun createFieldClickListener(field: WorkSheetField): View.OnClickListener? {
        if (!isEditable) {
            return null
        }
        when (field.type) {
            0 -> return View.OnClickListener { v: View? ->
                openCustomTextEdit(
                    this,
                    field,
                    v
                )
            }
            1 -> return View.OnClickListener { v: View? ->
                openCustomFieldMenu(
                    this,
                    field,
                    v
                )
            }
            2 -> return View.OnClickListener { v: View? ->
                openCustomFieldMenuEdit(
                    this,
                    field,
                    v
                )
            }
            3 -> return View.OnClickListener { v: View? ->
                onTimeFieldClick(
                    this,
                    field,
                    v
                )
            }
            6 -> return View.OnClickListener { v: View? ->
                onCategoryFieldClick(
                    field,
                    this,
                    v
                )
            }
        }
        return null
    }

    /**
     * Both this text editor and the menu editors answer under requestCodeCustomText with the
     * edited WorkSheetField in "data". onActivityResult matches that field by id.
     */
    private fun openCustomTextEdit(viewMvpWorkSheetClassFragment: WorkSheetClassificationFragment, field: WorkSheetField, v: View?) {
        WorkSheetCustomTextEditActivity.start(
            viewMvpWorkSheetClassFragment,
            viewMvpWorkSheetClassFragment.requestCodeCustomText, viewMvpWorkSheetClassFragment.detail!!.id, field
        )
    }

    private fun openCustomFieldMenu(viewMvpWorkSheetClassFragment: WorkSheetClassificationFragment, field: WorkSheetField, v: View?) {
        WorkSheetCustomFieldMenuActivity.start(
            viewMvpWorkSheetClassFragment,
            viewMvpWorkSheetClassFragment.requestCodeCustomText, viewMvpWorkSheetClassFragment.detail!!.id, field
        )
    }

    private fun openCustomFieldMenuEdit(viewMvpWorkSheetClassFragment: WorkSheetClassificationFragment, field: WorkSheetField, v: View?) {
        WorkSheetCustomFieldMenuActivity.start(
            viewMvpWorkSheetClassFragment,
            viewMvpWorkSheetClassFragment.requestCodeCustomText, viewMvpWorkSheetClassFragment.detail!!.id, field
        )
    }

    private fun onTimeFieldClick(viewMvpWorkSheetClassFragment: WorkSheetClassificationFragment, field: WorkSheetField, v: View?) {
        viewMvpWorkSheetClassFragment.showTimePicker(field)
    }

    /**
     * lastNode is the "id" of the field's current category JSON, or 0 when there is none, and
     * modifyType 1 selects the custom-field mode. The request carries customFieldId as fieldId and
     * id as customFieldId. Code 36 returns EXTRA_FIELD, and that value is matched against
     * field.id.
     */
    private fun onCategoryFieldClick(field: WorkSheetField, viewMvpWorkSheetClassFragment: WorkSheetClassificationFragment, v: View?) {
        val obj = JsonUtils.parseObject(field.value)
        var fieldId: Long = 0
        if (obj != null) {
            fieldId = JsonUtils.getLong(obj, "id")
        }
        val category = CategoryRequest()
        category.worksheetId = viewMvpWorkSheetClassFragment.detail!!.id
        category.lastNode = fieldId
        category.modifyType = 1
        category.fromPage = 0
        category.fieldId = field.customFieldId
        category.customFieldId = field.id
        WorkSheetCategoryActivity.start(viewMvpWorkSheetClassFragment, 36, category)
    }


    /**
     * The picker starts at the stored epoch millis when they parse, and at the current time
     * otherwise. The allowed range runs from 2000 to the end of 2050, and tapping outside does not
     * close it.
     */
    private fun showTimePicker(field: WorkSheetField) {
        val value = field.value
        var time = System.currentTimeMillis()
        if (!TextUtils.isEmpty(value)) {
            try {
                time = value.toLong()
            } catch (e: Exception) {
                Logger.info("工单时间转换失败", e.toString())
            }
        }
        val pikcer = TimePickerDialog(
            context,
            { tag: String?, selectedTime: Date? ->
                onTimePicked(
                    this@WorkSheetClassificationFragment,
                    field,
                    tag,
                    selectedTime
                )
            },
            "2000-01-01 00:00:00",
            "2050-12-31 00:00:00",
            true, true, true, true, true,
            "yyyy-MM-dd HH:mm",
            "选择日期"
        )
        pikcer.setOutsideCancelable(false)
        pikcer.setDefaultDate(Date(time))
        pikcer.show()
    }

    /**
     * Saves the picked date as its epoch-millis text, the same format showTimePicker and
     * createFieldView parse back.
     */
    private fun onTimePicked(fragmentWorkSheetClassification: WorkSheetClassificationFragment, field: WorkSheetField, tag: String?, date: Date?) {
        fragmentWorkSheetClassification.saveFieldValue(field, date?.time.toString())
    }

    /**
     * Inflates one label/value row and appends it to the container. The arrow shows only when
     * there is a click listener. A null value becomes an empty string. The value TextView is
     * returned so callers can make it selectable.
     */
    private fun addInfoRow(
        label: CharSequence,
        value: String?,
        clickListener: View.OnClickListener?
    ): TextView {
        val dataRow: View = View.inflate(context, R.layout.item_worksheet_data, null)
        val tvLabel: TextView = dataRow.findViewById(R.id.tvLabel)
        val tvValue: TextView = dataRow.findViewById(R.id.tvValue)
        val ivArrow: View = dataRow.findViewById(R.id.ivArrow)
        tvLabel.text = label
        tvValue.text = value ?: ""
        if (clickListener != null) {
            ivArrow.visibility = View.VISIBLE
            dataRow.setOnClickListener(clickListener)
        } else {

            ivArrow.visibility = View.GONE
        }
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view?.findViewById<LinearLayout>(R.id.llWorkSheetInfoContainer)?.addView(dataRow, params)
        return tvValue
    }

    /**
     * Reports an analytics event each time the tab is shown again, but only for the item named
     * "工单信息".
     */
    override fun onCurrent() {
        super.onCurrent()
        if (currentClassItem != null) {
            if ("工单信息" == currentClassItem!!.name) {
                Analytics.trackEvent("aos_staff_worksheet_detail", "staff_worksheet_detail", "工单信息")
            }
        }
    }

    /**
     * Leaving the tab takes focus away from an inline field, so its pending edit is checked and
     * sent before the tab is hidden.
     */
    override fun onLeave() {
        super.onLeave()
        lockEditTexts()
    }

    /**
     * A null Intent returns at once, before super is reached. Each branch runs only for RESULT_OK.
     * The title branch uses notifyDetail and also returns early, while the other branches redraw
     * with showDetail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        if (requestCode == requestCodeUpdate && resultCode == Activity.RESULT_OK) {
            val title = (data.getSerializableExtra("data") as WorkSheet).title
            updateTitle(title)
            notifyDetail(detail)
            return
        }
        if (requestCode == requestCodeCustomText && resultCode == Activity.RESULT_OK) {
            val field = data.getSerializableExtra("data") as WorkSheetField
            updateFieldValueById(field.id.toLong(), field.value)
            showDetail()
        } else if (requestCode == requestCodeCategory && resultCode == Activity.RESULT_OK) {
            val questionType = data.getStringExtra("data")
            updateQuestionType(questionType)
            showDetail()
        } else if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
            val workSheetTransmitItemList = (data.getSerializableExtra(
                "WORK_SHEET_CHECK_ITEM_LIST"))
            val fieldId = data.getIntExtra("data", 0)
            followers.clear()
            followers.addAll(workSheetTransmitItemList as ArrayList<WorkSheetFollower>)
            updateFieldValueById(fieldId.toLong(), buildFollowerText())
            showDetail()
        } else if (requestCode == 36 && resultCode == Activity.RESULT_OK) {
            val selectCategory = data.getStringExtra("data")
            val customFieldId = data.getIntExtra("EXTRA_FIELD", 0)
            updateFieldValueById(customFieldId.toLong(), selectCategory)
            showDetail()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Compares ids after narrowing to Int and updates every field with that id, not just the
     * first. It returns without change when there is no current item.
     */
    private fun updateFieldValueById(fieldId: Long, value: String?) {
        if (currentClassItem == null || currentClassItem!!.fields == null) {
            return
        }
        for (field in currentClassItem!!.fields) {
            if (field.id == fieldId.toInt()) {
                field.value = value
            }
        }
    }
}
