/*
 * Edits a call record's service note against a chosen template and sends it to the server. The
 * caller passes the template entries, the call session id, a switch mode and the current category
 * through start, and onCreate reads them back, builds the optional template switch button and the
 * field list, then loads the fields of the entry marked selected. Row taps in TemplateFieldAdapter
 * open picker or editor screens under fixed request codes, and onActivityResult writes their
 * answers back into fieldItems by field id. Saving checks required fields, then submitRemark
 * splits fieldItems into fixed arguments plus a JSON array of custom field values.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.worksheet.adapter.TemplateFieldAdapter
import app.filter.CategoryFilterParam
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.main.SelectModifySheetCategoryActivity
import com.qiyukf.desk.ui.worksheet.activity.LoadingDialogActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCategoryActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomFieldMenuActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomTextEditActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetSelectActivity
import com.qiyukf.desk.widget.timepicker.TimePickerDialog
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.binding.CallRecordServerNoteTemplateEditBinding
import app.ui.dialog.WorkSheetFilterDialog
import com.qiyukf.common.util.JsonUtils
import com.qiyukf.logmodule.Logger
import app.worksheet.model.WorkSheetModifyParams
import app.session2.PrefsStore
import java.util.Date
import retrofit2.Call
import util2.ToastUtil
import app.transmit.TargetItem

class CallRecordServerNoteTemplateEditActivity : LoadingDialogActivity() {
    /**
     * Call session id sent with both the field query and the update, so a missing extra leaves it
     * at 0.
     */
    private var sessionId: Long = 0L
    /**
     * Mode for the template switch button: 0 hides it, 1 shows it enabled, any other value shows
     * it disabled.
     */
    private var switchable: Int = 0
    /**
     * Category shown in the field with id -1; it is replaced when a category comes back under
     * request code 1, and its id is what submitRemark sends.
     */
    private var categoryBean: CategoryBean? = null

    /**
     * Template entries from the caller; assigned once in onCreate and read again by the switch
     * dialog.
     */
    private lateinit var entries: List<WorkSheetFilterEntry>
    /**
     * Template whose fields are on screen; its id is sent as the template argument of the update.
     */
    private var selectedEntry: WorkSheetFilterEntry? = null

    /**
     * The adapter is built around this same list, so it is only ever refilled in place (clear,
     * addAll, field edits) and never reassigned, or the adapter would keep showing the old list.
     */
    private val fieldItems = arrayListOf<WorkSheetFiledItem>()
    private lateinit var adapter: TemplateFieldAdapter

    private lateinit var binding: CallRecordServerNoteTemplateEditBinding

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads; the list travels as a
         * Serializable ArrayList and the result comes back to the caller under requestCode.
         */
        fun start(activity: Activity, requestCode: Int, list: ArrayList<WorkSheetFilterEntry>, switchable: Int, bean: CategoryBean?, callSessionId: Long) {
            val intent = Intent(activity, CallRecordServerNoteTemplateEditActivity::class.java)
            intent.putExtra("response", list)
            intent.putExtra("session_id", callSessionId)
            intent.putExtra("switchable", switchable)
            intent.putExtra("category_bean", bean)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CallRecordServerNoteTemplateEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing or mistyped extra falls back to an empty list instead of throwing.
        @Suppress("UNCHECKED_CAST")
        entries = (intent.getSerializableExtra("response") as? List<WorkSheetFilterEntry>) ?: emptyList()

        sessionId = intent.getLongExtra("session_id", 0L)
        // The first entry flagged as selected picks the template to load and the switch button's
        // label.
        selectedEntry = entries.firstOrNull { it.isSelected }
        // Defaults to 1, so without the extra the switch button is shown and enabled.
        switchable = intent.getIntExtra("switchable", 1)
        categoryBean = intent.getSerializableExtra("category_bean") as? CategoryBean

        // initAdapter must run before loadCustomFields, because the response callback calls
        // notifyAdapterChanged on the lateinit adapter.
        initSwitchView()
        initAdapter()
        loadCustomFields(selectedEntry!!.id)

        getSaveButton().setOnClickListener {
            trySave()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled screens and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) return

        when (requestCode) {
            // Category chosen from the -1 field comes back as a JSON string; a parse error is
            // logged and the old category stays.
            1 -> {
                try {
                    val jsonString = data.getStringExtra("data")
                    if (!TextUtils.isEmpty(jsonString)) {
                        // The path is written into the field row before categoryBean is replaced,
                        // so both always describe the same category afterwards.
                        val bean = Gson().fromJson(jsonString, CategoryBean::class.java)
                        if (bean != null) {
                            updateCategoryValue(bean)
                            categoryBean = bean
                        }
                    }
                } catch (e: Exception) {
                    Logger.error("CallRecordServerNoteTemplateEditActivity", e.toString())
                }
            }

            // Answer from the menu screen opened by check and radio rows; only the value of the
            // row with the same id is copied.
            21 -> {
                val item = data.getSerializableExtra("data") as WorkSheetFiledItem
                updateFieldItem(item)
            }

            25 -> {
                val item = data.getSerializableExtra("data") as WorkSheetFiledItem
                updateFieldItem(item)
            }

            // Answer from the category-contact screen, where EXTRA_FIELD carries the id of the row
            // to update and falls back to 0 if absent.
            36 -> {
                val value = data.getStringExtra("data")
                val field = data.getIntExtra("EXTRA_FIELD", 0)
                updateFieldValue(field, value)
            }

            37 -> {
                val item = data.getSerializableExtra("selected") as TargetItem
            }

            22 -> {
                Log.e("CallRecordServerNote", "onActivityResult: 2222")
            }

            23 -> {
                Log.e("CallRecordServerNote", "onActivityResult: 3333")
            }

            24 -> {
                Log.e("CallRecordServerNote", "onActivityResult: 4444")
            }

            35 -> {
                Log.e("CallRecordServerNote", "onActivityResult: 6666")
            }

            51 -> {
                Log.e("CallRecordServerNote", "onActivityResult: 11111")
            }

            33 -> {
                Log.e("CallRecordServerNote", "onActivityResult: 5555")
            }
        }
    }

    private fun getSaveButton(): Button {
        return binding.btnSaveAndApply
    }

    private fun getRecyclerView(): RecyclerView {
        return binding.rvServerNoteList
    }

    private fun initSwitchView() {
        // Mode 0 adds no button at all.
        if (switchable == 0) return
        val button = createTextButton(selectedEntry?.name ?: "")
        // mutate gives this drawable its own state, so the color filter below does not tint other
        // users of the same resource.
        val rightDrawable = resources.getDrawable(R.drawable.admin_his_data_calendar_drop_down, null).mutate()
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the arrow would not show.
        rightDrawable.setBounds(0, 0, 15, 12)
        button.setCompoundDrawables(null, null, rightDrawable, null)
        val drawable = button.compoundDrawables[2]
        drawable?.colorFilter = PorterDuffColorFilter(resources.getColor(R.color.src_color), PorterDuff.Mode.SRC_IN)
        button.compoundDrawablePadding = 5
        // Mode 1 enables the button; any other non-zero mode leaves it visible with the current
        // name but not clickable.
        button.isEnabled = switchable == 1
        button.setOnClickListener {
            WorkSheetFilterDialog.create(this, entries) { entry ->
                button.text = entry.name
                // Exactly one entry stays flagged, so a later dialog shows the new choice, and the
                // field list is reloaded for that entry.
                entries.forEach { it.isSelected = false }
                entry.isSelected = true
                selectedEntry = entry
                loadCustomFields(entry.id)
            }.show()
        }
    }

    private fun initAdapter() {
        // Each listener method maps a row kind to the screen it opens, and the request code
        // decides how onActivityResult applies the answer.
        adapter = TemplateFieldAdapter(this, fieldItems, object : TemplateFieldAdapter.OnItemActionListener {
            override fun onCheckClick(fieldId: Int, value: String) {
                WorkSheetCustomFieldMenuActivity.launchFromActivity(this@CallRecordServerNoteTemplateEditActivity, 21, findFieldItem(fieldId), 1)
            }

            override fun onRadioClick(fieldId: Int, value: String) {
                // Status rows get a fixed option list and type 1 before the menu opens, so the
                // menu offers the three status texts submitRemark maps to numbers.
                if (fieldId == -3) {
                    // The status field is offered as a fixed single-choice menu
                    fieldItems.forEach {
                        if (it.id == fieldId) { it.setDescription("[{\"text\":\"已解决\",\"opId\":\"11111\"},{\"text\":\"未解决\",\"opId\":\"22222\"},{\"text\":\"解决中\",\"opId\":\"33333\"}]"); it.setType(1) }
                    }
                    WorkSheetCustomFieldMenuActivity.launchFromActivity(this@CallRecordServerNoteTemplateEditActivity, 21, findFieldItem(fieldId), 1)
                } else {
                    WorkSheetCustomFieldMenuActivity.launchFromActivity(this@CallRecordServerNoteTemplateEditActivity, 21, findFieldItem(fieldId), 1)
                }
            }

            override fun onTimeClick(fieldId: Int, value: String) {
                showTimePicker(findFieldItem(fieldId))
            }

            override fun onFieldClick(fieldId: Int, value: String) {
                if (fieldId == -1) {
                    // The category row (-1) opens category selection seeded with the current
                    // category id, or 0 when none, and answers under request code 1.
                    SelectModifySheetCategoryActivity.start(this@CallRecordServerNoteTemplateEditActivity, 1, sessionId, CategoryFilterParam(0, categoryBean?.id ?: 0))
                } else {
                    WorkSheetCustomTextEditActivity.launchFromActivity(this@CallRecordServerNoteTemplateEditActivity, 25, findFieldItem(fieldId), 1)
                }
            }

            override fun onStaffClick(fieldId: Int, value: String) {}
            override fun onGroupClick(fieldId: Int, value: String) {}
            override fun onFollowerClick(fieldId: Int, value: String) {}
            override fun onCustomerClick(fieldId: Int, value: String) {}
            override fun onCategoryContactClick(fieldId: Int, value: String) {
                val jsonObject = JsonUtils.toJsonObject(value)
                // The row value is a JSON object; a missing value or "id" key starts the category
                // tree at node 0.
                val id = if (jsonObject != null && jsonObject.has("id")) jsonObject.getLong("id") else 0L
                val params = WorkSheetModifyParams().apply { lastNode = id; modifyType = 1; fromPage = 1; this.fieldId = fieldId }
                WorkSheetCategoryActivity.start(this@CallRecordServerNoteTemplateEditActivity, 36, params)
            }

            override fun onCategoryClick(fieldId: Int, value: String) {}
            override fun onPriorityClick(fieldId: Int, value: String) {}
            override fun onPlatformClick(fieldId: Int, value: String) { WorkSheetSelectActivity.start(this@CallRecordServerNoteTemplateEditActivity, 51, null, 0, -1) }
            override fun onAnnexClick(fieldId: Int, value: String, originalUrl: String, isCompressedOriginal: Boolean) {}
        })

        getRecyclerView().layoutManager = LinearLayoutManager(this)
        getRecyclerView().adapter = adapter
    }

    private fun loadCustomFields(id: Int) {
        val callback = object : ActivityCallback<QiyukfApiBase<List<WorkSheetFiledItem>>>(this) {
            override fun onResponse(dataResponse: QiyukfApiBase<List<WorkSheetFiledItem>>) {
                // The response replaces every row, so edits made under the previous template are
                // dropped when templates are switched.
                fieldItems.clear()
                fieldItems.addAll(dataResponse.result ?: emptyList())
                fieldItems.forEach {
                    // The category row is not filled by the server; it takes the path and object
                    // of the category passed in or chosen here.
                    if (it.id == -1) { it.setCategory(categoryBean); it.value = categoryBean?.path }
                }
                notifyAdapterChanged()
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectCallRecordServerNoteCustomFieldsEditApi(sessionId, id, PrefsStore.getTokenValue())
            .enqueue(callback)
    }

    private fun updateFieldValue(fieldId: Int, value: String?) {
        // Every row with that id gets the value, and null is stored as is.
        fieldItems.forEach { if (it.id == fieldId) it.value = value }
        notifyAdapterChanged()
    }

    /**
     * With no matching row a new empty item is returned, so the opened screens never get null.
     */
    private fun findFieldItem(id: Int): WorkSheetFiledItem = fieldItems.firstOrNull { it.id == id } ?: WorkSheetFiledItem()

    private fun trySave() {
        if (hasEmptyRequiredField()) {
            ToastUtil.showShortRes(R.string.worksheet_fill_required)
            return
        }
        showProgress(getString(R.string.modify_loading))
        submitRemark()
    }

    /**
     * A row blocks saving only when it is marked required (1) and its value is null or empty.
     */
    private fun hasEmptyRequiredField(): Boolean =
        fieldItems.any { it.getRequired() == 1 && TextUtils.isEmpty(it.getValue() as CharSequence?) }

    private fun submitRemark() {
        // Defaults sent when a fixed row is absent or empty: status 0, an empty category id and an
        // empty description.
        var status = 0
        var categoryId: String? = ""
        var description = ""

        val others = JSONArray()
        // Positive ids are custom fields; -3 is the status, -1 the category, -2 the description
        for (item in fieldItems) {
            when {
                // Custom rows go into the array whether or not they have a value, each as an id
                // and value pair.
                item.getId() > 0 -> others.add(JSONObject().apply {
                    put("id", item.getId())
                    put("value", item.getValue())
                })
                !TextUtils.isEmpty(item.getValue() as CharSequence?) && item.getId() == -3 -> {
                    // The three menu texts map to 1, 0 and 2 in menu order; any other text leaves
                    // status at 0.
                    if (item.getValue() == "已解决") status = 1
                    else if (item.getValue() == "未解决") status = 0
                    else if (item.getValue() == "解决中") status = 2
                }
                // Only a non-empty category row sends an id, taken from categoryBean rather than
                // from the row text. Example: rows 5 "abc", -3 as the third status text, -1 with a
                // path, -2 "note" give others [{"id":5,"value":"abc"}], status 2, that category's
                // id as a string and description "note".
                !TextUtils.isEmpty(item.getValue() as CharSequence?) && item.getId() == -1 -> categoryId = categoryBean?.id?.toString()
                // The -2 field's text is passed in the description argument.
                !TextUtils.isEmpty(item.getValue() as CharSequence?) && item.getId() == -2 -> description = item.getValue()
            }
        }

        val callback = object : ActivityCallback<QiyukfApiBase<Any>>(this) {
            override fun onResponse(dataResponse: QiyukfApiBase<Any>) {
                dismissProgress()
                // Only a non-null result closes the screen with RESULT_OK; otherwise the progress
                // dialog closes and the user stays on the form.
                if (dataResponse.result != null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<Any>>, t: Throwable) {
                super.onFail(call, t)
                dismissProgress()
                ToastUtil.showShort("更新失败")
            }
        }

        // Arguments in order: session, description, category id, status, custom fields JSON, the
        // constant 1, the selected template id (0 if none) and the stored token.
        RPCApiFactory.create(QiyukfApi::class.java)
            .updateCallRecordRemark(
                sessionId, description, categoryId, status,
                others.toString(), 1, selectedEntry?.id ?: 0,
                PrefsStore.getTokenValue()
            )
            .enqueue(callback)
    }

    private fun updateCategoryValue(value: CategoryBean) {
        // Only the first row with id -1 is updated.
        for (item in fieldItems) { if (item.id == -1) { item.value = value.path; break } }
        notifyAdapterChanged()
    }

    private fun updateFieldItem(item: WorkSheetFiledItem) {
        // Only the first row with a matching id is updated, and only its value is copied from the
        // returned item.
        for (fieldItem in fieldItems) { if (fieldItem.id == item.id) { fieldItem.value = item.value; break } }
        notifyAdapterChanged()
    }

    private fun notifyAdapterChanged() { adapter.notifyDataSetChanged() }

    private fun showTimePicker(item: WorkSheetFiledItem) {
        val value = item.value
        var millis = System.currentTimeMillis()
        // Time values are stored as epoch milliseconds in text; an empty or unparsable value opens
        // the picker at the current time.
        if (!TextUtils.isEmpty(value)) {
            try { millis = java.lang.Long.parseLong(value as String) } catch (e: Exception) { Logger.error("服务小记转换失败", e.toString()) }
        }
        // The chosen time is stored as milliseconds text, the same form the parse above reads, and
        // the range runs from the start of 2000 to the end of 2050.
        val dialog = TimePickerDialog(this, TimePickerDialog.OnTimeSelectListener { title, date ->
            item.value = date.time.toString()
            notifyAdapterChanged()
            ToastUtil.showLong(title)
        }, "2000-01-01 00:00:00", "2050-12-31 00:00:00", true, true, true, true, true, "yyyy-MM-dd HH:mm", "选择日期")
        dialog.setScrollLoop(false)
        // The initial date must be set before showPicker so the dialog opens on it.
        dialog.setSelectedDate(Date(millis))
        dialog.showPicker()
    }
}
