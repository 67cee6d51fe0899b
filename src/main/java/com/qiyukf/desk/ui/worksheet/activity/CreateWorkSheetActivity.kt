/*
 * Drives a form for creating a work sheet from a template: it fetches the template, turns its
 * sections and fields into rows for a RecyclerView adapter, lets the user fill each row through
 * pickers and editors opened for result, then uploads any attached files and posts the form.
 * fieldItems is the shared state behind the adapter, while hiddenFields, the selected TargetItems,
 * followers and the annex lists hold what is not shown but still sent. Control runs onCreate →
 * loadTemplate → bindTemplate, then row clicks → onActivityResult → field updates →
 * refreshAdapter. On submit it runs collectAndSubmit → uploadAnnexes/uploadAnnexFile, one file at
 * a time → submitWorkSheet → buildSubmitEntry. The order in which files are uploaded and the order
 * in which submitWorkSheet slices the results must stay the same.
 */
package com.qiyukf.desk.ui.worksheet.activity

import app.worksheet.adapter.TemplateFieldAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qiyukf.desk.R
import com.qiyukf.desk.model.media.SelectedMediaItem
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper
import com.qiyukf.desk.nimlib.sdk.msg.MsgService
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.timepicker.TimePickerDialog
import com.qiyukf.desk.worksheet.model.WorksheetFormData
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetTemplateDetailEntry
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.thread.HandlerFactory
import com.qiyukf.common.util.JsonUtils
import databinding.ActivityCreateWorkSheetBinding
import app.ui.dialog.DialogUtils
import app.ui.dialog.LoadingDialog
import app.error.ErrorHandler
import com.qiyukf.logmodule.Logger
import app.util2.MediaUtils
import org.json.JSONArray
import org.json.JSONObject
import app.util.PinyinUtils
import app.worksheet.model.WorkSheetModifyParams
import app.worksheet.model.WorkSheetTransmitParams
import retrofit2.Call
import app.session2.PrefsStore
import com.qiyukf.desk.util.storage.StorageType
import util2.ToastUtil
import app.transmit.TargetItem
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * Each picker is started with its own request code, and onActivityResult dispatches on that same
 * code, so a code changed at a launch site must be changed there too.
 */
class CreateWorkSheetActivity : BaseActivity() {
    private lateinit var binding: ActivityCreateWorkSheetBinding

    private lateinit var adapter: TemplateFieldAdapter
    private var loadingDialog: LoadingDialog? = null

    /**
     * Rows in template order: a header item for each named section, followed by that section's
     * visible fields. The list is handed to the adapter at setup, and in-place changes are
     * followed by refreshAdapter.
     */
    private val fieldItems = ArrayList<WorkSheetFiledItem>()


    /**
     * Read from the intent, 0 when the extra is missing, and sent as the form's templateId.
     */
    private var templateId: Long = 0
    private var templateName: String? = null


    /**
     * Placeholder put into annexList at setup and into each annex field's list when that field is
     * first opened. Counts and uploads leave it out, by equality in submitWorkSheet and by its
     * typeTag in collectAndSubmit.
     */
    private val emptyItem: SelectedMediaItem = SelectedMediaItem.createEmptyItem()

    /**
     * Current choices from pickers or template prefill. buildSubmitEntry sends their ids, and a
     * null choice sends null.
     */
    private var holderItem: TargetItem? = null
    private var groupItem: TargetItem? = null
    private var personItem: TargetItem? = null
    private var customerItem: TargetItem? = null

    /**
     * Set from the required flag of the visible person and group fields. hasUnfilledRequired lets
     * one selection satisfy both only when both are required.
     */
    private var personRequired = false
    private var groupRequired = false
    private val followers = ArrayList<TargetItem>()
    /**
     * Fields not shown (staffVisible 0, or typename "attachs") that buildSubmitEntry still sends
     * with their template values.
     */
    private val hiddenFields = ArrayList<WorkSheetFiledItem>()
    /**
     * When 1, bindTemplate drops visible person and group fields, so they are neither shown nor
     * sent.
     */
    private var autoFlow = 0
    /**
     * True after the group picker was opened with a holder set. onStaffClick then opens the staff
     * picker with 10 instead of 0 as its last argument.
     */
    private var isHolderSelected = false
    /**
     * Set from isAppendix on each annex-row click and read when request 33 returns. It decides
     * whether the result goes to annexMap or annexList.
     */
    private var isAnnexMode = false
    /**
     * Files for each annex field, keyed by field id. Insertion order matters because
     * collectAndSubmit uploads and submitWorkSheet slices in this order.
     */
    private val annexMap = LinkedHashMap<Int, ArrayList<SelectedMediaItem>>()
    /**
     * Title of each annex field, sent as the name of its type-7 object.
     */
    private val annexNameMap = LinkedHashMap<Int, String>()
    /**
     * Files of the general annex, uploaded before any annexMap files.
     */
    private val annexList = ArrayList<SelectedMediaItem>()

    private val logTag = "CreateWorkSheetActivity"


    /**
     * Copies personItem's name into the first person row. The row gets "" when no person is chosen
     * or the person has no name.
     */
    private fun updatePersonField() {
        for (item in fieldItems) {
            if (item.typename == "person") {
                item.value = if (personItem != null) (if (personItem!!.name != null)
                    personItem!!.name else "") else ""
                break
            }
        }
        refreshAdapter()
    }

    /**
     * Applies the attachment editor's result to each row with this id, because the loop does not
     * stop at the first match. In annex mode the row shows a count that leaves out the
     * placeholder: [placeholder, a, b] gives 2, and a null list or a list of size 1 gives "". The
     * stored list is then cleared and refilled. annexMap already has this key because onAnnexClick
     * created it before opening the editor.
     */
    private fun updateAnnexField(fieldId: Int, text: String?, mediaList: ArrayList<SelectedMediaItem>?) {
        for (item in fieldItems) {
            if (item.id == fieldId) {
                if (isAnnexMode) {
                    item.value = if (mediaList != null && mediaList.size > 1)
                        "已选" + (mediaList.size - 1) + "个附件"
                    else ""
                } else {
                    item.value = text
                }
            }
        }
        if (isAnnexMode) {
            annexMap[fieldId]?.clear()
            mediaList?.let { annexMap[fieldId]?.addAll(it) }
        } else {
            annexList.clear()
            mediaList?.let { annexList.addAll(it) }
        }
        refreshAdapter()
    }

    /**
     * Redraws all rows so that values changed in place become visible.
     */
    private fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    private fun readIntentExtras() {
        // Both extras default to 0 when missing. Only an autoFlow of 1 changes how bindTemplate
        // treats person and group fields.
        templateId = intent.getLongExtra("WORK_SHEET_TEMPLATE_ID", 0)
        autoFlow = intent.getIntExtra("WORK_SHEET_TEMPLATE_AUTO_FLOW", 0)
        Logger.info(logTag, "templateId: $templateId")
    }

    /**
     * Fills fieldItems and hiddenFields from the template sections and applies prefills. It
     * appends without clearing, so it expects to run once, after a successful load.
     */
    private fun bindTemplate(classification: List<WorkSheetTemplateDetailEntry.ClassificationBean>, name: String?) {
        templateName = name
        if (classification.isEmpty()) return
        for (sectionItem in classification) {
            if (!sectionItem.name.isNullOrEmpty()) {
                // Named sections get a header row before their fields. Unnamed sections add only
                // their fields.
                fieldItems.add(WorkSheetFiledItem.getTypeWorkSheet(sectionItem.name))
            }
            for (field in sectionItem.fields) {
                // The branches are tried in order, so a person or group field with staffVisible 0
                // still goes to hiddenFields when autoFlow is 1.
                when {
                    field.staffVisible == 0 -> hiddenFields.add(field)
                    field.typename == "attachs" -> hiddenFields.add(field)
                    autoFlow == 1 && (field.typename == "person" || field.typename == "group") -> {}
                    else -> {
                        if (field.typename == "person") personRequired = field.required == 1
                        if (field.typename == "group") groupRequired = field.required == 1
                        // A prefill is applied only when the field has no value yet. Each typename
                        // decodes the prefill its own way, and some typenames also set the
                        // matching TargetItem.
                        if (!TextUtils.isEmpty(field.prefill) && TextUtils.isEmpty(field.value)) {
                            when (field.typename) {
                                "priority" -> {
                                    // For example, a prefillName equal to the urgent label becomes
                                    // "10", and text matching no label becomes "5".
                                    if (!TextUtils.isEmpty(field.prefillName)) field.value = priorityToValue(field.prefillName).toString()
                                    else if (!TextUtils.isEmpty(field.prefill)) field.value = priorityToValue(field.prefill).toString()
                                    else field.value = "5"
                                }
                                "category" -> {
                                    if (!TextUtils.isEmpty(field.prefillName)) {
                                        // Category values are stored as JSON {id, path}.
                                        // buildSubmitEntry and onCategoryClick read the id back
                                        // from this form.
                                        val categoryObj = org.json.JSONObject()
                                        JsonUtils.putLong(categoryObj, "id", field.prefillId)
                                        JsonUtils.putString(categoryObj, "path", field.prefillName)
                                        field.value = categoryObj.toString()
                                    }
                                }
                                "person" -> {
                                    if (!TextUtils.isEmpty(field.prefillName)) {
                                        // The TargetItem is built from the prefilled id and name,
                                        // plus the uppercase pinyin of the name.
                                        personItem = TargetItem(false, field.prefillId, field.prefillName,
                                            PinyinUtils.getPinYin(field.prefillName).uppercase(Locale.getDefault()))
                                        field.value = personItem!!.name
                                    }
                                }
                                "group" -> {
                                    if (!TextUtils.isEmpty(field.prefillName)) {
                                        groupItem = TargetItem(false, field.prefillId, field.prefillName,
                                            PinyinUtils.getPinYin(field.prefillName).uppercase(Locale.getDefault()))
                                        field.value = groupItem!!.name
                                    }
                                }
                                "customer" -> {
                                    if (!TextUtils.isEmpty(field.prefillName)) {
                                        // Only customerItem is set here; the row's value is left
                                        // as it was.
                                        customerItem = TargetItem(false, field.prefillId, field.prefillName,
                                            PinyinUtils.getPinYin(field.prefillName).uppercase(Locale.getDefault()))
                                    }
                                }
                                "follower" -> {
                                    try {
                                        // The prefill is JSON with an "id" string
                                        // (comma-separated, optionally wrapped in brackets) and a
                                        // "value" string (semicolon-separated names), paired by
                                        // position. Example: id "[11,12]" with value "A;B" gives
                                        // followers 11→A and 12→B. Ids beyond the number of names
                                        // are skipped.
                                        var idStr = JsonUtils.getString(JsonUtils.parse(field.prefill), "id")
                                        if (idStr.startsWith("[")) idStr = idStr.substring(1, idStr.length - 1)
                                        val idParts = idStr.split(",")
                                        val valueStr = JsonUtils.getString(JsonUtils.parse(field.prefill), "value")
                                        val valueParts = valueStr.split(";")
                                        for (i in idParts.indices) {
                                            if (i < valueParts.size) {
                                                val fi = idParts[i].toLong()
                                                val fv = valueParts[i]
                                                followers.add(TargetItem(false, fi, fv, PinyinUtils.getPinYin(valueParts[i]).uppercase(Locale.getDefault())))
                                            }
                                        }
                                        // Reached only if every pair parsed. On an exception, such
                                        // as a non-numeric id part, the empty catch leaves this
                                        // row's value unset, and followers added before the
                                        // failure stay in the list.
                                        field.value = field.prefillName
                                    } catch (ignored: Exception) {}
                                }
                                "holderPlatformId" -> {
                                    if (!TextUtils.isEmpty(field.prefillName)) {
                                        holderItem = TargetItem(false, field.prefillId, field.prefillName,
                                            PinyinUtils.getPinYin(field.prefillName).uppercase(Locale.getDefault()))
                                        // strId keeps the id as text; onGroupClick parses it back
                                        // to a Long for the group picker.
                                        holderItem!!.strId = field.prefillId.toString()
                                        field.value = holderItem!!.name
                                    }
                                }
                                else -> field.value = field.prefillName
                            }
                        } else if (TextUtils.isEmpty(field.prefill) && field.typename == "priority") {
                            // A priority field with no prefill defaults to 5, the value for the
                            // normal label.
                            field.value = "5"
                        }
                        // Only fields that reach this branch become visible rows.
                        fieldItems.add(field)
                    }
                }
            }
        }
    }

    /**
     * Receives the uploaded-file objects in upload order and splits them. The general annex's
     * files go into contentArray, then each annex field gets a type-7 object holding its own
     * files. Example: annexList [placeholder, a, b] and annexMap {7: [placeholder, c]} put indexes
     * 0–1 into contentArray and index 2 into field 7's object.
     */
    private fun submitWorkSheet(array: JSONArray) {
        val contentArray = JSONArray()
        val annexArray = JSONArray()
        if (array.length() > 0) {
            // This count must match the number of general-annex files collectAndSubmit uploaded,
            // or every later index shifts into the next field's files.
            val annexCount = if (annexList.contains(emptyItem)) annexList.size - 1 else annexList.size
            // uploaded files come in order: general annexes first, then each annex field's files
            var idx = 0
            for (i in 0 until annexCount) {
                contentArray.put(array.getJSONObject(idx++))
            }
            // Each annex field becomes a type-7 object whose value is the list of its uploaded
            // files. Fields whose list holds only the placeholder still produce an object with an
            // empty value, as long as any file was uploaded.
            for (entry in annexMap.entries) {
                val fieldId = entry.key
                val fieldObj = JSONObject()
                JsonUtils.putInt(fieldObj, "type", 7)
                JsonUtils.putString(fieldObj, "name", annexNameMap[fieldId])
                JsonUtils.putInt(fieldObj, "id", fieldId)
                val count = if (entry.value.contains(emptyItem)) entry.value.size - 1 else entry.value.size
                val itemArray = JSONArray()
                for (i in 0 until count) {
                    JsonUtils.append(itemArray, array.getJSONObject(idx++))
                }
                JsonUtils.putValue(fieldObj, "value", itemArray)
                JsonUtils.append(annexArray, fieldObj)
            }
        }
        // The annex field objects reach customField through buildSubmitEntry, while contentArray
        // is sent as its own argument.
        val params = buildSubmitEntry(annexArray)
        val callback = object : ActivityCallback<QiyukfApiBase<Any>>(this) {
            override fun onResponse(response: QiyukfApiBase<Any>) {
                val code = response.code
                val data = response.result
                // The branches are tried in order, so codes 8805 and 8806 show their resource text
                // only when the response message is empty. Other codes that carry a message show
                // that message, and the remaining codes go to ErrorHandler.
                when {
                    code == 200 && data != null -> {
                        // On success the toast, RESULT_OK and finish wait 1000 ms, the same delay
                        // onFinish uses before dismissing the loading dialog.
                        HandlerFactory.getHandler().postDelayed({
                            ToastUtil.showLong("创建工单成功")
                            setResult(RESULT_OK)
                            finish()
                        }, 1000)
                    }
                    code == 19254 -> ToastUtil.showLong("所选受理人无工单权限，请重新选择")
                    code == 19204 -> ToastUtil.showLong(
                        if (TextUtils.isEmpty(response.message)) "工单模版已停用" else response.message)
                    code == 8802 -> ToastUtil.showLong("所选关注人无工单权限，请重新选择")
                    code == 86003 -> ToastUtil.showLong("当前模板自定义字段已被修改，请重新填写工单信息!")
                    !TextUtils.isEmpty(response.message) -> ToastUtil.showLong(response.message)
                    code == 8805 -> ToastUtil.showShortRes(R.string.worksheet_create_check_msg)
                    code == 8806 -> ToastUtil.showShortRes(R.string.worksheet_create_upload_msg)
                    else -> ErrorHandler.handle(code)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<Any>>, t: Throwable) {
                super.onFail(call, t)
                Logger.error(logTag, "CreateWorkSheet is failed error", t)
            }

            // When hasError is false, the loading dialog is dismissed after the same 1000 ms delay
            // instead of at once.
            override fun onFinish(call: Call<QiyukfApiBase<Any>>, hasError: Boolean) {
                super.onFinish(call, hasError)
                if (hasError) {
                    dismissLoading()
                } else {
                    HandlerFactory.getHandler().postDelayed({ dismissLoading() }, 1000)
                }
            }
        }
        // The arguments are positional and must follow createWorkSheetApi's parameter order.
        // contentArray carries the general annex files.
        RPCApiFactory.create(QiyukfApi::class.java).createWorkSheetApi(params.title, params.holderPlatformId,
            params.handleGroup, params.category, params.handlePerson, params.templateId, params.content,
            params.priority, params.realname, params.mobile, params.email, contentArray.toString(),
            params.customField, params.followerIds, 0L, 0L, params.crmId, PrefsStore.getTokenValue())
            .enqueue(callback)
    }

    /**
     * Joins follower names, each followed by ";": [A, B] gives "A;B;", and an empty list gives "".
     */
    private fun buildFollowerText(): String {
        if (followers.size == 0) return ""
        val sb = StringBuilder()
        for (followerItem in followers) {
            sb.append(followerItem.name).append(";")
        }
        return sb.toString()
    }

    /**
     * Copies only the value from the editor's returned item into the first row with the same id.
     * The row's other properties are kept.
     */
    private fun replaceFieldItem(update: WorkSheetFiledItem) {
        for (field in fieldItems) {
            if (field.id == update.id) {
                field.value = update.value
                break
            }
        }
        refreshAdapter()
    }

    /**
     * In this class the submit button is the only path into collectAndSubmit.
     */
    private fun initTitleAndSubmit() {
        setTitle("创建新工单")
        val submitBtn = createTextButton("提交")
        submitBtn.setOnClickListener { view -> onSubmitClick(view) }
    }

    private fun onSubmitClick(view: View) {
        collectAndSubmit()
    }

    /**
     * Called after bindTemplate so the adapter gets the name that came with the template.
     */
    private fun refreshTemplateName() {
        adapter.setTemplateText(templateName)
        adapter.notifyDataSetChanged()
    }

    /**
     * The row value is epoch milliseconds as text. An empty or unparsable value opens the picker
     * at the current time, and the chosen date is stored back as milliseconds.
     */
    private fun showDatePicker(field: WorkSheetFiledItem) {
        var millis = System.currentTimeMillis()
        if (!TextUtils.isEmpty(field.value)) {
            try {
                millis = field.value!!.toLong()
            } catch (e: Exception) {
                Logger.info("工单事件转换失败", e.toString())
            }
        }
        // The picker's range and its "yyyy-MM-dd HH:mm" format are fixed here. The text result is
        // only shown as a toast.
        val picker = TimePickerDialog(this,
            { text, date ->
                field.value = date.time.toString()
                refreshAdapter()
                ToastUtil.showLong(text)
            }, "2000-01-01 00:00:00", "2050-12-31 00:00:00",
            true, true, true, true, true, "yyyy-MM-dd HH:mm", "选择日期")
        picker.setLoop(false)
        picker.setSelectedDate(Date(millis))
        picker.show()
    }

    /**
     * The dialog is created once and reused, so the message is applied only on the first call.
     */
    private fun showLoading(message: String?) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.setMessage(message)
        }
        loadingDialog?.show()
    }

    /**
     * Validates the form, shows loading, then gathers the URIs of all non-placeholder files: the
     * general annex first, then each annex field in map order. With no files it submits at once;
     * otherwise the uploads run first and submit at the end.
     */
    private fun collectAndSubmit() {
        if (hasUnfilledRequired()) {
            ToastUtil.showShortRes(R.string.worksheet_create_check_msg)
            return
        }
        showLoading("正在提交，请稍后...")
        val array = JSONArray()
        val mediaUris = ArrayList<Uri>()
        // An annexList of size 1 is treated as holding nothing to upload.
        if (annexList.size != 1) {
            for (item in annexList) {
                if ("EMPTY_TYPE_TAG" != item.typeTag) mediaUris.add(item.uri)
            }
        }
        if (annexMap.size > 0) {
            for (entry in annexMap.entries) {
                for (item in entry.value) {
                    if ("EMPTY_TYPE_TAG" != item.typeTag) mediaUris.add(item.uri)
                }
            }
        }
        if (mediaUris.isEmpty()) {
            submitWorkSheet(array)
        } else {
            uploadAnnexes(mediaUris, 0, array)
        }
    }

    /**
     * Uploads files one after another by recursing through callbacks, so results land in array in
     * mediaUris order. When idx reaches the list size, every file has been uploaded and the form
     * is submitted.
     */
    private fun uploadAnnexes(mediaUris: List<Uri>, idx: Int, array: JSONArray) {
        if (mediaUris.size == idx) {
            submitWorkSheet(array)
        } else {
            // Resolves the URI to a File and passes it, possibly null, to uploadAnnexFile with the
            // same index.
            MediaUtils.resolveFileAsync(this, mediaUris[idx], StorageType.TYPE_VIDEO)
            { file -> uploadAnnexFile(array, mediaUris, idx, file) }
        }
    }

    /**
     * Sends one file through the NIM message service. On code 200 it appends {name, size, url} and
     * moves on to idx + 1. A failed send or a null file dismisses loading and stops, so the form
     * is not submitted, and the next submit starts again with a new array.
     */
    private fun uploadAnnexFile(array: JSONArray, mediaUris: List<Uri>, idx: Int, file: File?) {
        if (file != null) {
            val attachment = FileAttachment()
            attachment.path = file.path
            attachment.size = file.length()
            attachment.displayName = file.name
            NIMClient.getService(MsgService::class.java).sendFile(attachment)
                .setCallback(object : RequestCallbackWrapper<FileAttachment>() {
                    override fun onResult(code: Int, att: FileAttachment?, err: Throwable?) {
                        if (code == 200) {
                            val item = JSONObject()
                            JsonUtils.putString(item, "name", att?.displayName)
                            JsonUtils.putValue(item, "size", att?.size)
                            JsonUtils.putString(item, "url", att?.url)
                            JsonUtils.append(array, item)
                            uploadAnnexes(mediaUris, idx + 1, array)
                        } else {
                            dismissLoading()
                            ToastUtil.showShort("上传附件失败")
                        }
                    }
                })
        } else {
            dismissLoading()
            ToastUtil.showShort("上传附件异常")
        }
    }

    /**
     * currentValue is matched against the label texts to preselect a choice, and anything else,
     * including null, preselects the first. The chosen index maps to 2, 5, 8 or 10 (for example,
     * index 2 gives 8), and picking the value already stored changes nothing.
     */
    private fun showPriorityMenu(item: WorkSheetFiledItem, currentValue: String?) {
        val prioritys = arrayOf(getString(R.string.worksheet_level_low), getString(R.string.worksheet_level_normal),
            getString(R.string.worksheet_level_medium), getString(R.string.worksheet_level_urgent))
        val current = when (currentValue) {
            prioritys[1] -> 1; prioritys[2] -> 2; prioritys[3] -> 3; else -> 0
        }
        DialogUtils.showSingleChoiceDialog(this, null, prioritys, current, true,
            object : DialogUtils.ChoiceCallback {
                override fun onSelect(selected: Int) {
                    val value = when (selected) {
                        1 -> 5; 2 -> 8; 3 -> 10; else -> 2
                    }
                    // A non-empty item.value is parsed as an integer here, so it has to hold a
                    // number.
                    if (!TextUtils.isEmpty(item.value) && value == item.value!!.toInt()) return
                    item.value = value.toString()
                    refreshAdapter()
                }
            })
    }

    /**
     * Returns true at the first required row left empty. Template and priority rows are skipped.
     * Person and group rows are skipped only when both are required and groupItem or personItem is
     * set; otherwise they are checked like any other row. Example: person required, group not,
     * nothing chosen and the person row empty gives true.
     */
    private fun hasUnfilledRequired(): Boolean {
        for (item in fieldItems) {
            if (item.typename == "template") continue
            if (item.typename == "group" || item.typename == "person") {
                if (personRequired && groupRequired && (groupItem != null || personItem != null)) continue
            } else if (item.typename == "priority") {
                continue
            } else if (item.required != 1) {
                continue
            }
            if (TextUtils.isEmpty(item.value) && item.required == 1) return true
        }
        return false
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Fetches the template by templateId. On code 200 with a result it builds the rows and sets
     * the name; otherwise it logs the code and shows a toast. Network failures go to the base
     * callback and are logged.
     */
    private fun loadTemplate() {
        val callback = object : ActivityCallback<QiyukfApiBase<WorkSheetTemplateDetailEntry>>(this) {
            override fun onResponse(response: QiyukfApiBase<WorkSheetTemplateDetailEntry>) {
                val code = response.code
                val result = response.result
                if (code == 200 && result != null) {
                    bindTemplate(result.classification, result.name)
                    refreshTemplateName()
                } else {
                    Logger.info(logTag, "fetchWorkSheetTemplateDetail is failed code $code")
                    ToastUtil.showLong("请求失败，请稍后重试")
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<WorkSheetTemplateDetailEntry>>, t: Throwable) {
                super.onFail(call, t)
                Logger.error(logTag, "fetchWorkSheetTemplateDetail is failed error", t)
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).selectWorkSheetTemplateDetailApi(templateId, PrefsStore.getTokenValue())
            .enqueue(callback)
    }

    /**
     * Builds the request from the TargetItem ids, the follower ids, fixed properties taken from
     * typed rows, and customField. customField is a JSON array of {id, value} for untyped rows,
     * then hidden fields handled the same way, then the annex field objects passed in.
     */
    private fun buildSubmitEntry(array: JSONArray?): WorksheetFormData {
        val formData = WorksheetFormData()
        formData.templateId = templateId
        formData.holderPlatformId = holderItem?.id
        formData.handleGroup = groupItem?.id
        formData.handlePerson = personItem?.id
        formData.crmId = customerItem?.strId
        if (followers.size != 0) {
            for (f in followers) {
                formData.followerIds.add(f.id)
            }
        }
        val customFieldArray = JSONArray()
        for (field in fieldItems) {
            // Fields with a typename, or of type 7, go into fixed WorksheetFormData properties
            // chosen by typename. A typename that matches no branch, or a null one, is not sent.
            // Fields without a typename become {id, value} entries in customField.
            if (!TextUtils.isEmpty(field.typename) || field.type == 7) {
                // A visible priority row's value is parsed with toInt, while the hidden-field loop
                // below falls back to 5 for an empty value.
                when (field.typename) {
                    "priority" -> formData.priority = field.value!!.toInt()
                    "mobile" -> formData.mobile = field.value
                    "realname" -> formData.realname = field.value
                    "category" -> if (field.value != "未分类") {
                        // Category values use the JSON form set by bindTemplate or the category
                        // picker, and only the id is sent. A value that JsonUtils.parse returns
                        // null for leaves category unset.
                        val json = JsonUtils.parse(field.value)
                        if (json != null) formData.category = JsonUtils.getLong(json, "id")
                    }
                    "email" -> formData.email = field.value
                    "title" -> formData.title = field.value
                    "content" -> formData.content = field.value
                }
            } else {
                val typeObj = JSONObject()
                JsonUtils.putInt(typeObj, "id", field.id)
                JsonUtils.putString(typeObj, "value", field.value)
                customFieldArray.put(typeObj)
            }
        }
        for (field in hiddenFields) {
            if (!TextUtils.isEmpty(field.typename) || field.type == 7) {
                when (field.typename) {
                    "priority" -> formData.priority = if (TextUtils.isEmpty(field.value)) 5 else field.value!!.toInt()
                    "mobile" -> formData.mobile = field.value
                    "realname" -> formData.realname = field.value
                    "category" -> if (field.value != "未分类") {
                        val json = JsonUtils.parse(field.value)
                        if (json != null) formData.category = JsonUtils.getLong(json, "id")
                    }
                    "email" -> formData.email = field.value
                    "title" -> formData.title = field.value
                    "content" -> formData.content = field.value
                }
            } else {
                val typeObj = JSONObject()
                JsonUtils.putInt(typeObj, "id", field.id)
                JsonUtils.putString(typeObj, "value", field.value)
                customFieldArray.put(typeObj)
            }
        }
        // Annex field objects from submitWorkSheet are appended last, after all field entries.
        if (array != null) {
            val len = array.length()
            var i = 0
            while (i < len) {
                customFieldArray.put(array.getJSONObject(i))
                i++
            }
        }
        formData.customField = customFieldArray.toString()
        // An empty content is sent as "" rather than null.
        if (TextUtils.isEmpty(formData.content)) formData.content = ""
        return formData
    }

    /**
     * Returns a new empty WorkSheetFiledItem when no row matches, so callers get an item to pass
     * on instead of null.
     */
    private fun findFieldItem(fieldId: Int): WorkSheetFiledItem {
        for (f in fieldItems) {
            if (f.id == fieldId) return f
        }
        return WorkSheetFiledItem()
    }

    /**
     * Labels map as follows: low → 2, normal → 5, medium → 8, urgent → 10. Any other text
     * yields 5.
     */
    private fun priorityToValue(level: String): Int {
        val prioritys = arrayOf(getString(R.string.worksheet_level_low), getString(R.string.worksheet_level_normal),
            getString(R.string.worksheet_level_medium), getString(R.string.worksheet_level_urgent))
        return when (level) {
            prioritys[0] -> 2
            prioritys[1] -> 5
            prioritys[2] -> 8
            prioritys[3] -> 10
            else -> 5
        }
    }

    private fun getRecyclerView(): RecyclerView = binding.rvCreateWorkSheetList

    /**
     * Adds the general-annex placeholder before the adapter is built, then wires each row action
     * to a picker or editor with its request code. The results come back through onActivityResult.
     */
    private fun setupRecyclerView() {
        annexList.add(emptyItem)
        adapter = TemplateFieldAdapter(this, fieldItems, object : TemplateFieldAdapter.OnItemActionListener {
            override fun onCheckClick(fieldId: Int, classType: String) {
                // Check rows and radio rows share code 21 and the same menu screen, and the result
                // replaces the row value.
                WorkSheetCustomFieldMenuActivity.launchFromActivity(this@CreateWorkSheetActivity,
                    21, findFieldItem(fieldId), 1)
            }

            override fun onRadioClick(fieldId: Int, classType: String) {
                WorkSheetCustomFieldMenuActivity.launchFromActivity(this@CreateWorkSheetActivity,
                    21, findFieldItem(fieldId), 1)
            }

            override fun onTimeClick(fieldId: Int, classType: String) {
                showDatePicker(findFieldItem(fieldId))
            }

            override fun onFieldClick(fieldId: Int, classType: String) {
                WorkSheetCustomTextEditActivity.launchFromActivity(this@CreateWorkSheetActivity,
                    25, findFieldItem(fieldId), 1)
            }

            override fun onCategoryContactClick(fieldId: Int, classType: String) {
                val modifyParams = WorkSheetModifyParams()
                // Here classType, not the row value, is parsed as JSON; a missing "id" gives 0.
                val json = JsonUtils.parse(classType)
                modifyParams.lastNode = if (json != null && json.has("id")) json.getLong("id") else 0L
                modifyParams.modifyType = 1
                modifyParams.fromPage = 1
                modifyParams.fieldId = fieldId
                WorkSheetCategoryActivity.start(this@CreateWorkSheetActivity, 36, modifyParams)
            }

            override fun onStaffClick(fieldId: Int, classType: String) {
                // The current group id is passed on, or 0 when no group is chosen. The last
                // argument is 10 after a holder-based group pick and 0 otherwise.
                val groupId = if (groupItem != null) groupItem!!.id else 0L
                if (isHolderSelected) {
                    WorkSheetSelectActivity.start(this@CreateWorkSheetActivity, 23, null, groupId, 10)
                } else {
                    WorkSheetSelectActivity.start(this@CreateWorkSheetActivity, 23, null, groupId, 0)
                }
            }

            override fun onGroupClick(fieldId: Int, classType: String) {
                // With no holder, or a holder whose id is -1, the group picker opens without a
                // holder id. Otherwise it gets the holder's strId parsed as a Long (0 when strId
                // is null), and isHolderSelected is recorded for onStaffClick.
                if (holderItem == null || holderItem!!.id == -1L) {
                    isHolderSelected = false
                    WorkSheetSelectActivity.start(this@CreateWorkSheetActivity, 22, null, 0L, 1)
                } else {
                    isHolderSelected = true
                    WorkSheetSelectActivity.start(this@CreateWorkSheetActivity, 22, null,
                        if (holderItem!!.strId != null) holderItem!!.strId.toLong() else 0L, 11)
                }
            }

            override fun onFollowerClick(fieldId: Int, classType: String) {
                val params = WorkSheetTransmitParams()
                params.fieldId = fieldId
                params.selectType = 0
                params.fromPage = 0
                // The current followers are passed so the multi-select picker starts from them.
                // The result for code 35 replaces the whole list.
                params.selectWorkSheetTransmitItem.addAll(followers)
                WorkSheetCheckSelectActivity.startForActivity(this@CreateWorkSheetActivity, 35, params)
            }

            override fun onCustomerClick(fieldId: Int, classType: String) {
                val groupId = if (groupItem != null) groupItem!!.id else 0L
                WorkSheetSelectActivity.start(this@CreateWorkSheetActivity, 37, null, groupId, 3)
            }

            override fun onCategoryClick(fieldId: Int, classType: String) {
                // Reads the id from the row's JSON value so the category picker starts there. A
                // value that JsonUtils.parse returns null for starts at 0.
                val json = JsonUtils.parse(findFieldItem(fieldId).value)
                val lastNode = if (json != null) json.getLong("id") else 0L
                val modifyParams = WorkSheetModifyParams()
                modifyParams.lastNode = lastNode
                modifyParams.modifyType = 0
                modifyParams.fromPage = 1
                modifyParams.fieldId = fieldId
                WorkSheetCategoryActivity.start(this@CreateWorkSheetActivity, 24, modifyParams)
            }

            override fun onPriorityClick(fieldId: Int, classType: String) {
                showPriorityMenu(findFieldItem(fieldId), classType)
            }

            override fun onPlatformClick(fieldId: Int, classType: String) {
                WorkSheetSelectActivity.start(this@CreateWorkSheetActivity, 51, null, 0L, -1)
            }

            override fun onAnnexClick(fieldId: Int, hint: String, title: String, isAppendix: Boolean) {
                val intent = Intent(this@CreateWorkSheetActivity, EditWorkSheetContentActivity::class.java)
                // Recorded here for the code 33 result, which is applied according to the mode set
                // by the most recent annex click.
                isAnnexMode = isAppendix
                if (isAnnexMode) {
                    // An annex field's list is created with the placeholder on first open, and
                    // that field's list is passed to the editor on each open.
                    if (!annexMap.containsKey(fieldId)) {
                        annexMap[fieldId] = ArrayList()
                        annexMap[fieldId]!!.add(emptyItem)
                    }
                    annexNameMap[fieldId] = if (title != null) title else ""
                    intent.putParcelableArrayListExtra("ANNEX_LIST_TAG", annexMap[fieldId])
                } else {
                    intent.putParcelableArrayListExtra("ANNEX_LIST_TAG", annexList)
                }
                intent.putExtra("EXTRA_FIELD", fieldId)
                intent.putExtra("WORK_SHEET_CONTENT_TEXT", hint)
                intent.putExtra("WORK_SHEET_HINT", findFieldItem(fieldId).hint)
                intent.putExtra("WORK_SHEET_ANNEX", isAppendix)
                startActivityForResult(intent, 33)
            }
        })
        getRecyclerView().layoutManager = LinearLayoutManager(this)
        getRecyclerView().adapter = adapter
    }

    /**
     * Shows customerItem's name in the first customer row, or "" when no customer or no name is
     * set.
     */
    private fun refreshCustomerField() {
        for (item in fieldItems) {
            if (item.typename == "customer") {
                item.value = if (customerItem != null) (if (customerItem!!.name != null)
                    customerItem!!.name else "") else ""
                break
            }
        }
        refreshAdapter()
    }

    /**
     * Sets each row with this id to the value returned by the category-contact picker.
     */
    private fun updateFieldValue(fieldId: Int, value: String?) {
        for (item in fieldItems) {
            if (item.id == fieldId) item.value = value
        }
        refreshAdapter()
    }

    /**
     * Sets every category row to the JSON value returned by the category picker.
     */
    private fun updateCategoryFields(value: String?) {
        for (item in fieldItems) {
            if (item.typename == "category") item.value = value
        }
        refreshAdapter()
    }

    /**
     * Writes the joined follower names into the first follower row.
     */
    private fun updateFollowerField() {
        for (item in fieldItems) {
            if (item.typename == "follower") {
                item.value = buildFollowerText()
                break
            }
        }
        refreshAdapter()
    }

    /**
     * Shows the chosen group's name, or "", and clears personItem along with every person row's
     * value.
     */
    private fun refreshGroupField() {
        personItem = null
        for (item in fieldItems) {
            if (item.typename == "group") {
                item.value = groupItem?.name ?: ""
            }
            if (item.typename == "person") {
                item.value = ""
            }
        }
        refreshAdapter()
    }

    /**
     * Shows the holder's name, or "", clears personItem and empties the displayed values of all
     * group and person rows.
     */
    private fun refreshHolderField() {
        personItem = null
        for (item in fieldItems) {
            if (item.typename == "holderPlatformId") {
                item.value = holderItem?.name ?: ""
            }
            if (item.typename == "group") {
                item.value = ""
            }
            if (item.typename == "person") {
                item.value = ""
            }
        }
        refreshAdapter()
    }

    /**
     * Dispatches on the request code used at launch. With RESULT_OK the returned extras update the
     * stored selections and the rows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                33 -> updateAnnexField(data.getIntExtra("EXTRA_FIELD", 0),
                    data.getStringExtra("WORK_SHEET_CONTENT_TEXT"),
                    data.getParcelableArrayListExtra("ANNEX_LIST_TAG"))
                21 -> replaceFieldItem(data.getSerializableExtra("data") as WorkSheetFiledItem)
                // Choosing a group clears the chosen person, through refreshGroupField.
                22 -> { groupItem = data.getSerializableExtra("selected") as TargetItem; refreshGroupField() }
                23 -> { personItem = data.getSerializableExtra("selected") as TargetItem; updatePersonField() }
                24 -> updateCategoryFields(data.getStringExtra("data"))
                25 -> replaceFieldItem(data.getSerializableExtra("data") as WorkSheetFiledItem)
                // Choosing a holder clears the chosen person and empties the group and person
                // rows.
                51 -> { holderItem = data.getSerializableExtra("selected") as TargetItem; refreshHolderField() }
                35 -> {
                    // The returned list replaces the followers entirely and is not merged with
                    // them.
                    val transmitItems = data.getSerializableExtra("WORK_SHEET_CHECK_ITEM_LIST") as ArrayList<TargetItem>
                    followers.clear()
                    followers.addAll(transmitItems)
                    updateFollowerField()
                }
                37 -> { customerItem = data.getSerializableExtra("selected") as TargetItem; refreshCustomerField() }
                36 -> updateFieldValue(data.getIntExtra("EXTRA_FIELD", 0), data.getStringExtra("data"))
            }
        } else if (resultCode == 10) {
            // selection was cleared in the picker
            when (requestCode) {
                22 -> { groupItem = null; refreshGroupField() }
                23 -> { personItem = null; updatePersonField() }
                37 -> { customerItem = null; refreshCustomerField() }
            }
        }
    }

    /**
     * Order matters: the extras must be read before loadTemplate uses templateId and bindTemplate
     * uses autoFlow, and the adapter must exist before the template response calls
     * refreshTemplateName.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateWorkSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        readIntentExtras()
        initTitleAndSubmit()
        setupRecyclerView()
        loadTemplate()
    }
}
