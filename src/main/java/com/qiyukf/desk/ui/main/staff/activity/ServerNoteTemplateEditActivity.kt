/*
 * Edits the service-note fields of one session for a template entry the caller picks, and sends
 * the edited values back to the server. onCreate reads the entry list, session id and switch flag
 * from the intent, builds the entry selector and adapter, then loads the field rows for the
 * selected entry. When the field list arrives, a second request fills the rows with ids -1, -2 and
 * -3 from CRM data. Row taps open editor activities whose results come back through
 * onActivityResult and are written into `items`, the list the adapter shows. save checks required
 * rows, then submitNote splits `items` into status, category, description and custom fields for
 * one submit call.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.CallRecordServerNoteTemplateEditBinding
import app.session2.PrefsStore
import app.transmit.TargetItem
import app.ui.dialog.WorkSheetFilterDialog
import app.worksheet.adapter.TemplateFieldAdapter
import app.worksheet.model.WorkSheetModifyParams
import com.google.gson.Gson
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.main.SelectModifySheetCategoryActivity
import com.qiyukf.desk.ui.worksheet.activity.LoadingDialogActivity
import com.qiyukf.desk.ui.worksheet.activity.ModifyWorkSheetContentActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCategoryActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomFieldMenuActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomTextEditActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetSelectActivity
import com.qiyukf.desk.widget.timepicker.TimePickerDialog
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.common.util.JsonUtils
import com.qiyukf.logmodule.Logger
import util2.ToastUtil
import app.filter.CategoryFilterParam
import java.util.Date
import org.json.JSONArray

/**
 * Extends LoadingDialogActivity, which supplies the showProgress and dismissProgress calls made
 * around submission.
 */
class ServerNoteTemplateEditActivity : LoadingDialogActivity() {

    // ==================== 伴生对象 ====================
    companion object {
        /**
         * Intent keys written by both launchers and read back in onCreate; the entry list travels
         * as a Serializable ArrayList under EXTRA_RESPONSE.
         */
        const val EXTRA_RESPONSE = "response"
        const val EXTRA_SESSION_ID = "session_id"
        const val EXTRA_SWITCHABLE = "switchable"

        /**
         * The caller gets RESULT_OK for requestCode only after a submit returns a non-null result.
         * A nonzero switchable disables switching between entries.
         */
        fun startForResult(
            activity: Activity,
            requestCode: Int,
            entries: ArrayList<WorkSheetFilterEntry>,
            switchable: Int,
            sessionId: Long
        ) {
            val intent = Intent(activity, ServerNoteTemplateEditActivity::class.java)
            intent.putExtra(EXTRA_RESPONSE, entries)
            intent.putExtra(EXTRA_SESSION_ID, sessionId)
            intent.putExtra(EXTRA_SWITCHABLE, switchable)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Builds the same intent as startForResult, but starts it from the fragment so that the
         * fragment's onActivityResult receives the result.
         */
        fun startForResultFromFragment(
            fragment: Fragment,
            requestCode: Int,
            entries: ArrayList<WorkSheetFilterEntry>,
            switchable: Int,
            sessionId: Long
        ) {
            val intent = Intent(fragment.context, ServerNoteTemplateEditActivity::class.java)
            intent.putExtra(EXTRA_RESPONSE, entries)
            intent.putExtra(EXTRA_SESSION_ID, sessionId)
            intent.putExtra(EXTRA_SWITCHABLE, switchable)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    // ==================== 类型定义 ====================

    private class CrmFieldCallback(
        private val list: List<WorkSheetFiledItem>,
        private val activity: ServerNoteTemplateEditActivity
    ) : ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>>(activity) {
        /**
         * Writes CRM values into the three fixed rows in place. The list is the activity's own
         * items list, so changing these objects changes the rows the adapter already holds.
         */
        override fun onResponse(response: QiyukfApiBase<CrmCustomfieldsResponse.CustomField>) {
            if (response.result != null) {
                val crmField = response.result
                // id 为 -1/-2/-3 的分别是处理状态、分类和描述字段
                list.forEach { item ->
                    when (item.id) {
                        -1 -> {
                            // A null response falls back to status 0. Type is forced to 1, the
                            // same value onRadioClick sets on this row.
                            item.status = crmField?.status ?: 0
                            item.type = 1
                            // Maps status codes 0, 1 and 2 to the three label strings; submitNote
                            // maps the same labels back to the same codes. Any other code leaves
                            // the row's value as the field list sent it.
                            when (crmField.status) {
                                0 -> item.value = "未解决"
                                1 -> item.value = "已解决"
                                2 -> item.value = "解决中"
                            }
                        }
                        -2 -> {
                            item.category = crmField?.category
                            item.value = crmField?.category?.path
                            // Kept on the activity because the category picker preselects this id
                            // and submitNote reads it as the category to send.
                            activity.category = crmField?.category
                        }
                        -3 -> {
                            item.description = crmField?.description
                            item.value = crmField?.description
                        }
                    }
                }
            }
            // Runs outside the null check, so the rows loaded just before are refreshed even when
            // the CRM result is null.
            activity.notifyAdapterChanged()
        }
    }

    // ==================== 字段 ====================

    private lateinit var binding: CallRecordServerNoteTemplateEditBinding
    /**
     * These getters go through binding each time, so they can only be used after onCreate has
     * inflated it.
     */
    private val saveBtn get() = binding.btnSaveAndApply
    private val rvList get() = binding.rvServerNoteList
    private lateinit var adapter: TemplateFieldAdapter

    /**
     * Its isSelected flags are changed by showEntryPicker, which keeps exactly one entry selected.
     */
    private var entries: List<WorkSheetFilterEntry> = emptyList()
    private var selectedEntry: WorkSheetFilterEntry? = null
    /**
     * This same instance is handed to the adapter, and it is only cleared and refilled, never
     * replaced, so the adapter always shows the current rows.
     */
    private var items = ArrayList<WorkSheetFiledItem>()
    /**
     * Set by the CRM callback or by the category picker result.
     */
    private var category: CategoryBean? = null
    private var sessionId: Long = 0
    private var switchable = 0

    // ==================== 生命周期 ====================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CallRecordServerNoteTemplateEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        @Suppress("UNCHECKED_CAST")
        entries = (intent.getSerializableExtra(EXTRA_RESPONSE) as? List<WorkSheetFilterEntry>) ?: emptyList()
        sessionId = intent.getLongExtra(EXTRA_SESSION_ID, 0L)
        // The caller must pass an entry with isSelected set, because the load below dereferences
        // selectedEntry with !!.
        selectedEntry = entries.firstOrNull { it.isSelected }
        switchable = intent.getIntExtra(EXTRA_SWITCHABLE, 0)

        // The adapter is built before the first load so that the response callbacks, which call
        // notifyDataSetChanged, find the lateinit adapter initialized.
        setupEntrySelector()
        setupAdapter()
        loadServerNoteFields(selectedEntry!!.id)
        saveBtn.setOnClickListener { save() }
    }

    // ==================== UI 设置 ====================
    private fun setupEntrySelector() {
        val title = selectedEntry?.name ?: ""
        val tvEntry = createTextButton(title)
        // mutate keeps the color filter below from tinting other users of this drawable. Explicit
        // bounds are needed because setCompoundDrawables draws with the drawable's own bounds.
        val drawable = resources.getDrawable(R.drawable.admin_his_data_calendar_drop_down).mutate()
        drawable.setBounds(0, 0, 15, 12)
        tvEntry.setCompoundDrawables(null, null, drawable, null)
        tvEntry.compoundDrawables[2]?.colorFilter =
            PorterDuffColorFilter(resources.getColor(R.color.src_color), PorterDuff.Mode.SRC_IN)
        tvEntry.compoundDrawablePadding = 5
        // Enabled only when switchable is 0.
        tvEntry.isEnabled = switchable == 0
        tvEntry.setOnClickListener { showEntryPicker(tvEntry, it) }
    }

    private fun showEntryPicker(view: TextView, anchor: View) {
        // Choosing an entry clears every flag, marks the chosen one and reloads its rows, which
        // replaces all current items.
        val dialog = WorkSheetFilterDialog.create(this, entries) { entry ->
            view.text = entry.name
            entries.forEach { it.isSelected = false }
            entry.isSelected = true
            selectedEntry = entry
            loadServerNoteFields(entry.id)
        }
        dialog.show()
    }

    private fun setupAdapter() {
        adapter = TemplateFieldAdapter(
            this,
            items,
            object : TemplateFieldAdapter.OnItemActionListener {
                // Before the menu opens, the status row (-1) gets a fixed JSON list of the three
                // status labels in description and type 1. Other ids go to the menu as they are.
                // The result of request 21 returns through replaceItem.
                override fun onRadioClick(id: Int, value: String) {
                    if (id == -1) {
                        items.forEach { item ->
                            if (item.id == id) {
                                item.description = "[{\"text\":\"已解决\",\"opId\":\"11111\"},{\"text\":\"未解决\",\"opId\":\"22222\"},{\"text\":\"解决中\",\"opId\":\"33333\"}]"
                                item.type = 1
                            }
                        }
                    }
                    WorkSheetCustomFieldMenuActivity.launchFromActivity(this@ServerNoteTemplateEditActivity, 21, findItem(id), 1)
                }

                override fun onPlatformClick(id: Int, value: String) {
                    // The result for request 51 is only logged in onActivityResult.
                    WorkSheetSelectActivity.start(this@ServerNoteTemplateEditActivity, 51, null, 0L, -1)
                }

                override fun onCheckClick(id: Int, value: String) {
                    WorkSheetCustomFieldMenuActivity.launchFromActivity(
                        this@ServerNoteTemplateEditActivity, 21,
                        findItem(id), 1
                    )
                }

                override fun onTimeClick(id: Int, value: String) {
                    pickDate(findItem(id))
                }

                override fun onStaffClick(id: Int, value: String) {}
                override fun onPriorityClick(id: Int, value: String) {}
                override fun onGroupClick(id: Int, value: String) {}
                // The category row (-2) opens the category picker with request 1, preselecting the
                // current category id, or 0 when none is set. Other rows open the text editor with
                // request 25.
                override fun onFieldClick(id: Int, value: String) {
                    if (id == -2) {
                        SelectModifySheetCategoryActivity.start(
                            this@ServerNoteTemplateEditActivity, 1, sessionId,
                            CategoryFilterParam(0, if (category != null) category!!.id else 0)
                        )
                    } else {
                        WorkSheetCustomTextEditActivity.launchFromActivity(this@ServerNoteTemplateEditActivity, 25, findItem(id), 1)
                    }
                }

                // Parses the value as a JSON array of attachment objects. If parsing fails, the
                // error is logged and the list keeps only the entries added before the failure.
                // The editor result, request 33, comes back through replaceItem.
                override fun onAnnexClick(id: Int, value: String, title: String, showAnnex: Boolean) {
                    if (showAnnex) {
                        val attachList = ArrayList<AttachFieldBean>()
                        if (!value.isNullOrEmpty()) {
                            try {
                                val jsonArray = JSONArray(value)
                                val len = jsonArray.length()
                                if (len > 0) {
                                    for (i in 0 until len) {
                                        val objTemp = jsonArray.getJSONObject(i)
                                        val attachFieldBean = AttachFieldBean()
                                        attachFieldBean.name = JsonUtils.getString(objTemp, "name")
                                        attachFieldBean.size = JsonUtils.getLong(objTemp, "size")
                                        attachFieldBean.url = JsonUtils.getString(objTemp, "url")
                                        attachFieldBean.uid = JsonUtils.getString(objTemp, "uid")
                                        attachList.add(attachFieldBean)
                                    }
                                }
                            } catch (e: Exception) {
                                Logger.error("ServerNoteTemplateEditA", "parse attach json error: $e")
                            }
                        }
                        val intent = Intent(this@ServerNoteTemplateEditActivity, ModifyWorkSheetContentActivity::class.java)
                        intent.putExtra("WORK_SHEET_TEMPLATE_ID", 0L)
                        intent.putExtra("WORK_SHEET_CUSTOM_ID", id)
                        intent.putExtra("title", title ?: "")
                        intent.putExtra("ANNEX_LIST_TAG", attachList)
                        this@ServerNoteTemplateEditActivity.startActivityForResult(intent, 33)
                    }
                }
                override fun onCustomerClick(id: Int, value: String) {}
                override fun onFollowerClick(id: Int, value: String) {}
                override fun onCategoryClick(id: Int, value: String) {}
                // The value is a JSON object whose id becomes lastNode, or 0 when parsing fails or
                // there is no id. The result of request 36 carries the field id in EXTRA_FIELD and
                // the new text in data.
                override fun onCategoryContactClick(id: Int, value: String) {
                    val categoryBean = JsonUtils.parseObject(value)
                    val lastNode = if (categoryBean != null && categoryBean.has("id")) categoryBean.getLong("id") else 0L
                    val worksheetContentKey = WorkSheetModifyParams()
                    worksheetContentKey.lastNode = lastNode
                    worksheetContentKey.modifyType = 1
                    worksheetContentKey.fromPage = 1
                    worksheetContentKey.fieldId = id
                    WorkSheetCategoryActivity.start(this@ServerNoteTemplateEditActivity, 36, worksheetContentKey)
                }
            },
            true
        )
        rvList.layoutManager = LinearLayoutManager(this@ServerNoteTemplateEditActivity)
        rvList.adapter = adapter
    }

    private fun notifyAdapterChanged() {
        adapter.notifyDataSetChanged()
    }

    // ==================== 数据加载 ====================
    private fun loadServerNoteFields(entryId: Int) {
        val call: ActivityCallback<QiyukfApiBase<List<WorkSheetFiledItem>>> =
            object : ActivityCallback<QiyukfApiBase<List<WorkSheetFiledItem>>>(this@ServerNoteTemplateEditActivity) {
                override fun onResponse(response: QiyukfApiBase<List<WorkSheetFiledItem>>) {
                    // A null result leaves the list empty.
                    items.clear()
                    items.addAll(response.result ?: emptyList())
                    notifyAdapterChanged()
                    requestCrmFields(items)
                }
            }
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectServerNoteCustomFieldsEditApi(sessionId, entryId, PrefsStore.getTokenValue())
            .enqueue(call)
    }

    /**
     * Uses only the session id, so the same CRM values fill the rows of whichever entry is loaded.
     */
    private fun requestCrmFields(list: List<WorkSheetFiledItem>) {
        val call: ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>> =
            CrmFieldCallback(list, this@ServerNoteTemplateEditActivity)
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectCrmCustomFieldsApi(sessionId, PrefsStore.getTokenValue())
            .enqueue(call)
    }

    /**
     * Returns a new blank item when no row has this id, so editors never receive null; edits made
     * to that blank item do not reach items.
     */
    private fun findItem(id: Int): WorkSheetFiledItem = items.find { it.id == id } ?: WorkSheetFiledItem()

    // ==================== 保存逻辑 ====================
    private fun save() {
        if (hasRequiredEmpty()) {
            ToastUtil.showShortRes(R.string.worksheet_fill_required)
            return
        }
        showProgress(getString(R.string.modify_loading))
        submitNote()
    }

    private fun updateItemValue(id: Int, value: String?) {
        items.forEach { if (it.id == id) it.value = value }
        notifyAdapterChanged()
    }

    /**
     * A row counts as missing when required is 1 and its value is null or empty. For example, a
     * required row with value "" blocks save and shows the toast.
     */
    private fun hasRequiredEmpty(): Boolean = items.any { it.required == 1 && TextUtils.isEmpty(it.value) }

    /**
     * Rows with an empty value are skipped. Positive ids become {id, value} objects, and the -1
     * label picks the status. A non-empty -2 row sends category's id rather than the row's path
     * text, and -3 supplies the description. Example: rows (5,"a"), (-1, the label for 2) and
     * (-3,"") give fields [{"id":5,"value":"a"}], status 2, description "" and categoryId null.
     */
    private fun submitNote() {
        var status = 0
        var description = ""
        val fields = com.alibaba.fastjson.JSONArray()
        var categoryId: Long? = null
        items.forEach { item ->
            if (!TextUtils.isEmpty(item.value) && item.id > 0) {
                val json = com.alibaba.fastjson.JSONObject()
                json["id"] = item.id
                json["value"] = item.value
                fields.add(json)
            } else if (!TextUtils.isEmpty(item.value) && item.id == -1) {
                when (item.value) {
                    "已解决" -> status = 1
                    "未解决" -> status = 0
                    "解决中" -> status = 2
                }
            } else if (!TextUtils.isEmpty(item.value) && item.id == -2) {
                categoryId = (category?.id)?.toLong()
            } else if (!TextUtils.isEmpty(item.value) && item.id == -3) {
                description = item.value
            }
        }

        val call: ActivityCallback<QiyukfApiBase<Any>> =
            object : ActivityCallback<QiyukfApiBase<Any>>(this@ServerNoteTemplateEditActivity) {
                // The progress dialog closes on any response, but only a non-null result sets
                // RESULT_OK and closes the screen; otherwise the user stays on it.
                override fun onResponse(response: QiyukfApiBase<Any>) {
                    dismissProgress()
                    if (response.result != null) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }

        RPCApiFactory.create(QiyukfApi::class.java)
            .submitServerNoteCustomFieldsApi(sessionId, selectedEntry!!.id, status, description, categoryId, fields.toString(), PrefsStore.getTokenValue())
            .enqueue(call)
    }

    // ==================== 日期选择 ====================
    private fun pickDate(item: WorkSheetFiledItem) {
        // The row value is stored as epoch milliseconds in text. An empty or non-numeric value
        // opens the picker at the current time.
        var initTime = System.currentTimeMillis()
        val value = item.value
        if (!TextUtils.isEmpty(value)) {
            try { initTime = value!!.toLong() } catch (exc: Exception) { Logger.warn("服务小记转换失败", exc.toString()) }
        }
        // A confirmed pick writes the milliseconds into the item object, which is the row itself
        // when findItem matched it.
        val timePickerDialog = TimePickerDialog(
            this,
            { timeText, date -> item.value = date.time.toString(); notifyAdapterChanged(); ToastUtil.showLong(timeText) },
            "2000-01-01 00:00:00", "2050-12-31 00:00:00", true, true, true, true, true,
            "yyyy-MM-dd HH:mm", "选择日期"
        )
        timePickerDialog.setCancelable(false)
        timePickerDialog.setSelectedTime(Date(initTime))
        timePickerDialog.show()
    }

    // ==================== 回调 ====================
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            21, 25, 33 -> {
                // Requests 21, 25 and 33 return an edited WorkSheetFiledItem under "data"; only
                // its value is copied, into the row with the same id.
                val fieldMenuData = data.getSerializableExtra("data") as WorkSheetFiledItem
                replaceItem(fieldMenuData)
            }
            1 -> {
                try {
                    // The picker returns the category as JSON text. An empty string returns early,
                    // and a parse failure is logged without changing the row or category.
                    val jsonUtil = data.getStringExtra("data")
                    if (TextUtils.isEmpty(jsonUtil)) return
                    val temp = Gson().fromJson(jsonUtil, CategoryBean::class.java)
                    // The -2 row shows the path, while category keeps the id that submitNote
                    // sends.
                    if (temp != null) { applyCategory(temp); category = temp }
                } catch (exc: Exception) { Logger.warn("ServerNoteTemplateEditActivity", exc.toString()) }
            }
            36 -> {
                updateItemValue(data.getIntExtra("EXTRA_FIELD", 0), data.getStringExtra("data"))
            }
            51 -> Log.e("ServerNoteTemplateEditA", "onActivityResult: 11111")
            22 -> Log.e("ServerNoteTemplateEditA", "onActivityResult: 2222")
            23 -> Log.e("ServerNoteTemplateEditA", "onActivityResult: 3333")
            24 -> Log.e("ServerNoteTemplateEditA", "onActivityResult: 4444")
            35 -> Log.e("ServerNoteTemplateEditA", "onActivityResult: 6666")
            37 -> data.getSerializableExtra("selected") as TargetItem
        }
    }

    private fun applyCategory(categoryBean: CategoryBean) {
        // Only the first row with id -2 is updated.
        for (item in items) { if (item.id == -2) { item.value = categoryBean.path; break } }
        notifyAdapterChanged()
    }

    private fun replaceItem(field: WorkSheetFiledItem) {
        // Only value is copied, and only to the first row whose id matches.
        for (item in items) { if (item.id == field.id) { item.value = field.value; break } }
        notifyAdapterChanged()
    }


}
