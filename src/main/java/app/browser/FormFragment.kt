/*
 * Shows the fields of one work-sheet form category as rows and lets the user edit them, then saves
 * each change to the server. refreshView rebuilds every row from the category held in tabData. A
 * click on an editable row stores the field id in pendingFieldId and opens an editor: an activity,
 * a category picker or a date dialog. The result comes back through onActivityResult or the date
 * callback into pickValue, which looks the field up again by that id. updateField then validates
 * the value, submits it and redraws the list on success.
 */
package app.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.WorkSheetUserinfoBinding
import app.ui.dialog.LoadingDialog
import app.util2.ViewUtils
import app.worksheet.WorkSheetService
import app.worksheet.model.WorkSheetModifyParams
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.worksheet.activity.ModifyWorkSheetContentActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCategoryActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomFieldMenuActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomTextEditActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetImagePreviewActivity
import com.qiyukf.desk.widget.timepicker.TimePickerDialog
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean
import com.qiyukf.rpcinterface.response.worksheet.FormClassificationItem
import com.qiyukf.rpcinterface.response.worksheet.FormFieldItem
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import app.color.ColorResolver
import app.error.ErrorHandler
import com.qiyukf.common.util.JsonUtils
import java.util.Date
import util2.TimeUtil
import util2.ToastUtil

class FormFragment : BaseWorkSheetFragment() {

    /**
     * Binds the fragment's current view again on every access, so view!! throws if this is read
     * before onCreateView or after the view is destroyed; refreshView checks view for null before
     * it touches any of these properties.
     */
    private val binding: WorkSheetUserinfoBinding get() = WorkSheetUserinfoBinding.bind(view!!)
    private val userInfoContainer: LinearLayout get() = binding.llWorkSheetUserinfoContainer
    private val userInfoNone: LinearLayout get() = binding.llWorkSheetUserinfoNone

    /**
     * Id of the field whose editor is open. The click listener sets it before launching, and
     * pickValue reads it once and clears it, so each result is applied to at most one field.
     */
    private var pendingFieldId: Long? = null
    /**
     * Created on the first showLoading call and reused for every later save.
     */
    private var loadingDialog: LoadingDialog? = null

    // Field types that can be edited from this page
    private val editableTypes = setOf(0, 1, 2, 3, 6, 7)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_work_sheet_form, container, false)
    }

    /**
     * A cancelled or empty result clears pendingFieldId, so a later result cannot be applied to
     * the field from an earlier, abandoned edit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            pendingFieldId = null
            return
        }
        when (requestCode) {
            // The text, option and attachment editors all return a WorkSheetFiledItem under
            // "data"; a missing item or a null value is passed on as "".
            REQUEST_EDIT_TEXT, REQUEST_OPTION, REQUEST_MODIFY_CONTENT -> {
                val item = data.getSerializableExtra("data") as? WorkSheetFiledItem
                pickValue(item?.value.orEmpty())
            }
            REQUEST_LINKED_MENU -> {
                // The linked-menu picker returns a JSON object string. When the "id" read from it
                // is 0, "" is submitted instead, and for a required field updateField then rejects
                // it with the must-fill toast.
                val selected = data.getStringExtra("data").orEmpty()
                val selectedId = JsonUtils.getLong(JsonUtils.parseObject(selected), "id")
                pickValue(if (selectedId != 0L) selected else "")
            }
            else -> Unit
        }
    }

    /**
     * Removes all rows and builds them again each time, so it can be called after any save. Only
     * fields with showStatus 0 are listed, and the empty placeholder is shown when there is no
     * category or no field is visible.
     */
    override fun refreshView() {
        if (view == null) {
            return
        }
        userInfoContainer.removeAllViews()

        val category = getCategoryItem()
        val fields = category?.fields.orEmpty().filter { it.showStatus == 0 }
        if (category == null || fields.isEmpty()) {
            userInfoNone.visibility = View.VISIBLE
            userInfoContainer.visibility = View.GONE
            return
        }

        userInfoNone.visibility = View.GONE
        userInfoContainer.visibility = View.VISIBLE
        // Type 7 fields are drawn as an attachment block with a file list; every other type
        // becomes a single title/value row.
        fields.forEach { field ->
            if (field.fieldType == 7) {
                addAttachmentField(field)
            } else {
                addInfoRow(buildTitle(field), getDisplayValue(field), createClickListener(field))
            }
        }
    }

    /**
     * The asterisk is appended first, so the span range 0..1 colours only the asterisk and leaves
     * the field name in the default colour.
     */
    private fun buildTitle(field: FormFieldItem): CharSequence = SpannableStringBuilder().apply {
        if (field.required != 0) {
            append("*")
            setSpan(
                ForegroundColorSpan(ColorResolver.getColor(requireContext(), R.color.worksheet_required_color)),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        append(field.name.orEmpty())
    }

    /**
     * The arrow appears only when a click listener exists. The long-press copy dialog is attached
     * to every row and copies the value as displayed, for example "--" for an empty field.
     */
    private fun addInfoRow(title: CharSequence, value: String, clickListener: View.OnClickListener?) {
        val row = View.inflate(context, R.layout.activity_work_sheet_userinfo_item, null) as ViewGroup
        row.findViewById<TextView>(R.id.tvWorkSheetUserinfoItemTitle).text = title
        row.findViewById<TextView>(R.id.tvWorkSheetUserinfoItemValue).text = value
        val arrow = row.findViewById<View>(R.id.ivWorkSheetUserinfoItemArrow)
        if (clickListener == null) {
            arrow.visibility = View.GONE
        } else {
            arrow.visibility = View.VISIBLE
            row.setOnClickListener(clickListener)
        }
        row.setOnLongClickListener {
            ViewUtils.showCopyDialog(activity, value)
            true
        }
        userInfoContainer.addView(row)
    }

    /**
     * The attachments come from the resolved value, so prefill data is used until the field has a
     * value of its own.
     */
    private fun addAttachmentField(field: FormFieldItem) {
        val attachments = parseAttachments(resolveValue(field))
        val attachmentView = LayoutInflater.from(activity).inflate(R.layout.item_form_annex, null)
        attachmentView.findViewById<TextView>(R.id.tvTitle).text = buildTitle(field)

        val tvValue = attachmentView.findViewById<TextView>(R.id.tvValue)
        val llAttachList = attachmentView.findViewById<LinearLayout>(R.id.llAttachList)
        val arrow = attachmentView.findViewById<View>(R.id.ivAnnexArrow)
        val clickListener = createClickListener(field)
        if (clickListener == null) {
            arrow.visibility = View.GONE
        } else {
            arrow.visibility = View.VISIBLE
            attachmentView.setOnClickListener(clickListener)
            // For editable fields, the placeholder text is given the same right margin as the
            // attachment list.
            val params = tvValue.layoutParams as ViewGroup.MarginLayoutParams
            params.rightMargin = (llAttachList.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
            tvValue.layoutParams = params
        }

        // With no parsed attachments, the block shows "--" and hides the list container.
        if (attachments.isEmpty()) {
            tvValue.visibility = View.VISIBLE
            tvValue.text = "--"
            llAttachList.visibility = View.GONE
        } else {
            tvValue.visibility = View.GONE
            llAttachList.visibility = View.VISIBLE
        }

        attachments.forEachIndexed { index, attachment ->
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_annex, null)
            itemView.findViewById<TextView>(R.id.tvFileName).text = attachment.name
            // Each file opens the preview with the full list and its own index, so the preview can
            // page through all attachments of the field.
            itemView.setOnClickListener {
                WorkSheetImagePreviewActivity.start(context, attachments, index)
            }
            llAttachList.addView(itemView)
        }
        userInfoContainer.addView(attachmentView)
    }

    /**
     * Reads each element of the JSON array into an AttachFieldBean, copying name, size, url and
     * uid. The result is an empty list when parseArray yields null, which the callers treat as "no
     * attachments".
     */
    private fun parseAttachments(json: String?): ArrayList<AttachFieldBean> {
        val result = arrayListOf<AttachFieldBean>()
        JsonUtils.parseArray(json)?.let { array ->
            for (index in 0 until array.length()) {
                val item = JsonUtils.getObject(array, index)
                result.add(
                    AttachFieldBean().apply {
                        name = JsonUtils.getString(item, "name")
                        size = JsonUtils.getLong(item, "size")
                        url = JsonUtils.getString(item, "url")
                        uid = JsonUtils.getString(item, "uid")
                    }
                )
            }
        }
        return result
    }

    /**
     * A null result means the field cannot be edited, and both row builders use it to hide the
     * arrow. The listener records the field id before opening any editor so the result can be
     * routed back to this field.
     */
    private fun createClickListener(field: FormFieldItem): View.OnClickListener? {
        if (!canEdit() || field.fieldType !in editableTypes) {
            return null
        }
        return View.OnClickListener {
            pendingFieldId = field.fieldId
            when (field.fieldType) {
                0 -> openTextEdit(field)
                1, 2 -> openMenu(field)
                3 -> showDatePicker(field)
                6 -> openCategoryPicker(field)
                7 -> openAttachmentEditor(field)
                else -> Unit
            }
        }
    }

    /**
     * With flowStatus 0, editing is allowed unless actionStatus is 20 or 50. For any other
     * flowStatus, actionStatus must be 10 or 25 and the user must be the creator or the holder;
     * for example, flowStatus 1, actionStatus 25, isCreator false and isHolding true gives true.
     */
    private fun canEdit(): Boolean = when (workSheet.flowStatus) {
        0 -> {
            workSheet.actionStatus != 20 &&
                workSheet.actionStatus != 50
        }
        else -> {
            (workSheet.actionStatus == 10 ||
                workSheet.actionStatus == 25) &&
                (workSheet.isCreator || workSheet.isHolding)
        }
    }

    /**
     * The last argument is true when the field is optional (required == 0); the openMenu call
     * below passes it the same way.
     */
    private fun openTextEdit(field: FormFieldItem) {
        WorkSheetCustomTextEditActivity.launchForSelect(
            this,
            REQUEST_EDIT_TEXT,
            field.toWorkSheetFiledItem(),
            field.required == 0
        )
    }

    private fun openMenu(field: FormFieldItem) {
        WorkSheetCustomFieldMenuActivity.launchForSelect(
            this,
            REQUEST_OPTION,
            field.toWorkSheetFiledItem(),
            field.required == 0
        )
    }

    /**
     * Passes a template id of 0, the field id converted to Int, and the current attachment list
     * under ANNEX_LIST_TAG. The result arrives under REQUEST_MODIFY_CONTENT.
     */
    private fun startModifyContent(field: FormFieldItem) {
        val intent = Intent(requireContext(), ModifyWorkSheetContentActivity::class.java)
        intent.putExtra("WORK_SHEET_TEMPLATE_ID", 0L)
        intent.putExtra("WORK_SHEET_CUSTOM_ID", field.fieldId.toInt())
        intent.putExtra("title", field.name)
        intent.putExtra("ANNEX_LIST_TAG", parseAttachments(resolveValue(field)))
        startActivityForResult(intent, REQUEST_MODIFY_CONTENT)
    }

    private fun openCategoryPicker(field: FormFieldItem) {
        // The current value is a JSON object, and its "id" is passed as lastNode.
        val resolved = JsonUtils.parseObject(resolveValue(field))
        val params = WorkSheetModifyParams().apply {
            worksheetId = workSheet.id
            fieldId = field.fieldId.toInt()
            lastNode = JsonUtils.getLong(resolved, "id")
            modifyType = 1
            fromPage = 1
        }
        WorkSheetCategoryActivity.startFromFragment(this, REQUEST_LINKED_MENU, params)
    }

    private fun openAttachmentEditor(field: FormFieldItem) {
        startModifyContent(field)
    }

    /**
     * The picker opens at the stored value read as epoch milliseconds. If the value is null or
     * cannot be parsed as a number, the exception is ignored and the current time is used instead.
     */
    private fun showDatePicker(field: FormFieldItem) {
        var currentTime = System.currentTimeMillis()
        try {
            resolveValue(field)?.let {
                currentTime = it.toLong()
            }
        } catch (_: Exception) {
        }
        TimePickerDialog(
            context,
            { _, date ->
                date?.time.toString().takeIf { it != "null" }?.let { pickValue(it) }
            },
            "2000-01-01 00:00:00",
            "2050-12-31 00:00:00",
            true,
            true,
            true,
            true,
            true,
            "yyyy-MM-dd HH:mm",
            "\u9009\u62e9\u65e5\u671f"
        ).also {
            it.setLoop(false)
            it.setSelectedTime(Date(currentTime))
        }.show()
    }

    /**
     * Returns without doing anything when no edit is pending. The field is searched for again in
     * the current category, so if the tab data changed and the id no longer exists, the value is
     * dropped.
     */
    private fun pickValue(value: String) {
        val fieldId = pendingFieldId ?: return
        pendingFieldId = null
        val field = getCategoryItem()?.fields?.firstOrNull { it.fieldId == fieldId }
            ?: return
        updateField(field, value)
    }

    /**
     * Runs the checks in order: a required field with an empty value shows a toast, and an
     * unchanged value, compared against the resolved value including prefill, sends no request.
     */
    private fun updateField(field: FormFieldItem, newValue: String) {
        if (field.required != 0 && isValueEmpty(field, newValue)) {
            ToastUtil.showShortRes(R.string.work_sheet_item_must_fill)
            return
        }
        if (TextUtils.equals(resolveValue(field), newValue)) {
            return
        }
        val category = getCategoryItem() ?: return
        showLoading()
        // The loading dialog is dismissed whatever the response is. Only a 200 updates the local
        // field, and clearing prefill makes resolveValue return the new value before refreshView
        // redraws the list.
        WorkSheetService.modifyFormField(workSheet.id, category.id, field.fieldId, newValue) { responseCode, _ ->
            dismissLoading()
            if (responseCode == 200) {
                field.value = newValue
                field.prefill = null
                refreshView()
                ToastUtil.showShortRes(R.string.work_sheet_change_succeed)
            } else {
                ErrorHandler.handleError(responseCode)
            }
        }
    }

    /**
     * Returns null when the tab has no tag or its tag is not a FormClassificationItem; every
     * caller then stops or shows the empty state.
     */
    private fun getCategoryItem(): FormClassificationItem? = tabData?.tag as? FormClassificationItem

    /**
     * For type 3, the value is formatted as milliseconds, and a non-numeric value such as "abc"
     * makes toLong throw, so "abc" is shown as it is. For type 6, the "path" of the JSON value is
     * shown, falling back to the raw value and then to "--".
     */
    private fun getDisplayValue(field: FormFieldItem): String {
        val value = resolveValue(field)
        return when (field.fieldType) {
            3 -> {
                try {
                    if (TextUtils.isEmpty(value)) "--" else TimeUtil.formatMillis(value!!.toLong(), "yyyy-MM-dd HH:mm:ss")
                } catch (_: Exception) {
                    value ?: "--"
                }
            }
            6 -> {
                JsonUtils.getString(JsonUtils.parseObject(value), "path")?.takeIf { it.isNotEmpty() }
                    ?: value
                    ?: "--"
            }
            else -> value?.takeIf { it.isNotEmpty() } ?: "--"
        }
    }

    /**
     * A non-empty value always wins. When the value is null or empty, the "value" entry of the
     * prefill JSON is used.
     */
    private fun resolveValue(field: FormFieldItem): String? {
        return if (field.value.isNullOrEmpty()) {
            JsonUtils.getString(JsonUtils.parseObject(field.prefill), "value")
        } else {
            field.value
        }
    }

    /**
     * Beyond an empty string, a type 6 value counts as empty when its "path" is empty, and a type
     * 7 value counts as empty only when it parses as an array of length 0. An array that cannot be
     * parsed gives null, which is not equal to 0, so it is not treated as empty.
     */
    private fun isValueEmpty(field: FormFieldItem, value: String?): Boolean {
        if (TextUtils.isEmpty(value)) {
            return true
        }
        return when (field.fieldType) {
            6 -> TextUtils.isEmpty(JsonUtils.getString(JsonUtils.parseObject(value), "path"))
            7 -> JsonUtils.parseArray(value)?.length() == 0
            else -> false
        }
    }

    /**
     * Copies the resolved value rather than the raw value, so the editors start from prefill data
     * when the field has none.
     */
    private fun FormFieldItem.toWorkSheetFiledItem(): WorkSheetFiledItem = WorkSheetFiledItem().apply {
        name = this@toWorkSheetFiledItem.name
        value = resolveValue(this@toWorkSheetFiledItem)
        required = this@toWorkSheetFiledItem.required
        type = fieldType
        description = this@toWorkSheetFiledItem.description
        hint = this@toWorkSheetFiledItem.hint
    }

    /**
     * The dialog cannot be cancelled, so it stays up until the save callback calls dismissLoading.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context).apply {
                setCancelable(false)
                setMessage(getString(R.string.submiting))
            }
        }
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Each code is distinct so onActivityResult can route results. The text, option and
     * modify-content results share one branch because they return the same extra.
     */
    companion object {
        private const val REQUEST_EDIT_TEXT = 1329
        private const val REQUEST_OPTION = 1330
        private const val REQUEST_LINKED_MENU = 1331
        private const val REQUEST_MODIFY_CONTENT = 1332
    }
}
