/*
 * Screen that loads worksheet field definitions, lets the user fill them in, and submits them to
 * create an associated user, returning the new user to the caller. onCreate binds the layout, sets
 * up the list adapter over fieldItems, fetches the fields and adds a submit button. Tapping a
 * field either opens an editor activity for a result or shows a date-time dialog in place.
 * Returned values are written back into fieldItems and the list is refreshed. On submit,
 * fieldItems is checked, split into named request properties plus a custom-field JSON array, and
 * posted; a successful reply ends the screen with RESULT_OK and a TargetItem.
 */
package com.qiyukf.desk.ui.worksheet.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.WorkSheetCreateAssociatedUserBinding
import app.session2.PrefsStore
import app.transmit.TargetItem
import app.ui.dialog.DialogUtils
import app.ui.dialog.LoadingDialog
import app.worksheet.adapter.WorkSheetFieldAdapter
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.timepicker.TimePickerDialog
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.request.worksheet.CreateWorkSheetAssociatedUserRequest
import com.qiyukf.rpcinterface.response.CreateWorkSheetAssociatedUserResponse
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.thread.HandlerFactory
import app.error.ErrorHandler
import com.qiyukf.logmodule.Logger
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import util2.ToastUtil
import java.util.Date

/**
 * 新增关联人页面
 */
class WorkSheetCreateAssociatedUserActivity : BaseActivity() {

    private val TAG = "WorkSheetCreateAssociatedUser"

    private lateinit var adapter: WorkSheetFieldAdapter
    /**
     * Single list shown by the adapter and read by validation and request building. It is filled
     * once by populateFieldItems and then only changed in place, with notifyAdapterChanged called
     * after each change.
     */
    private val fieldItems = mutableListOf<WorkSheetFiledItem>()
    private var binding: WorkSheetCreateAssociatedUserBinding? = null
    /**
     * Reads through binding!!, so it must not be used before onCreate has inflated the binding.
     */
    private val recyclerView: RecyclerView
        get() = binding!!.rlCreateWorkSheetAssignUserParent

    private var loadingDialog: LoadingDialog? = null

    private fun initRecyclerView() {
        // Check and radio fields both open WorkSheetCustomFieldMenuActivity with request code 21,
        // and text fields open WorkSheetCustomTextEditActivity with 25; onActivityResult sends
        // both codes to onFieldResult.
        adapter = WorkSheetFieldAdapter(this, fieldItems, object : WorkSheetFieldAdapter.OnFieldClickListener {
            override fun onCheckSelected(fieldId: Int, name: String) {
                //多选框
                val fieldItem = findFieldById(fieldId)
                WorkSheetCustomFieldMenuActivity.launchFromActivity(
                    this@WorkSheetCreateAssociatedUserActivity,
                    21,
                    fieldItem,
                    1
                )
            }

            override fun onRadioSelected(fieldId: Int, name: String) {
                //单选框
                val fieldItem = findFieldById(fieldId)
                WorkSheetCustomFieldMenuActivity.launchFromActivity(
                    this@WorkSheetCreateAssociatedUserActivity,
                    21,
                    fieldItem,
                    1
                )
            }

            override fun onTimeSelected(fieldId: Int, name: String) {
                //时间选择
                val fieldItem = findFieldById(fieldId)
                showDateTimePicker(fieldItem)
            }

            override fun onTextSelected(name: String, fieldId: Int, type: String) {
                //输入
                val fieldItem = findFieldByName(name, fieldId)
                WorkSheetCustomTextEditActivity.launchFromActivity(
                    this@WorkSheetCreateAssociatedUserActivity,
                    25,
                    fieldItem,
                    1
                )
            }

        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this@WorkSheetCreateAssociatedUserActivity)
    }

    /**
     * Returns the first item whose id matches. If none matches, it returns a new empty
     * WorkSheetFiledItem rather than null, so the editors still receive an object, but edits to it
     * never reach fieldItems.
     */
    private fun findFieldById(id: Int): WorkSheetFiledItem {
        for (item in fieldItems) {
            if (item.id == id) {
                return item
            }
        }
        return WorkSheetFiledItem()
    }

    /**
     * An empty or null name goes straight to the id lookup. For 地址, 邮箱, 手机, 姓名 and 访客备注 the first
     * item with that name wins. Any other name, or a fixed name not present in the list, falls
     * back to the id lookup.
     */
    private fun findFieldByName(name: String?, id: Int): WorkSheetFiledItem {
        if (TextUtils.isEmpty(name)) {
            return findFieldById(id)
        }
        if ((name == "地址") or (name == "邮箱") or (name == "手机") or (name == "姓名") or (name == "访客备注")) {
            for (item in fieldItems) {
                if (name == item.name) {
                    return item
                }
            }
        }
        return findFieldById(id)
    }

    private fun notifyAdapterChanged() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The dialog is created once and reused; each call sets its message.
     */
    private fun showLoading(message: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this@WorkSheetCreateAssociatedUserActivity)
        }
        loadingDialog?.setMessage(message)
        loadingDialog?.show()
    }

    /**
     * Does nothing if no load or submit has created the dialog yet.
     */
    private fun dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
    }

    private fun loadCustomFields() {
        showLoading("正在加载...")
        val call = RPCApiFactory.create(QiyukfApi::class.java)
            .getCustomFieldAssign(2, PrefsStore.getTokenValue())
        call.enqueue(object : ActivityCallback<QiyukfApiBase<List<WorkSheetFiledItem>>>(
            this@WorkSheetCreateAssociatedUserActivity
        ) {
            override fun onResponse(response: QiyukfApiBase<List<WorkSheetFiledItem>>) {
                val code = response.code
                val fieldItems = response.result
                // An empty list is treated like an error: the user gets the retry toast and the
                // list stays empty.
                if ((code == 200) && (fieldItems != null) && (fieldItems.size > 0)) {
                    populateFieldItems(fieldItems)
                    notifyAdapterChanged()
                } else {
                    Logger.warn(TAG, "getCustomFieldAssign is failed code $code")
                    ToastUtil.showLong("请求失败，请稍后重试")
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<List<WorkSheetFiledItem>>>, t: Throwable?) {
                super.onFail(call, t)
                Logger.error(TAG, "getCustomFieldAssign is failed error", t)
            }

            override fun onFinish(
                call: Call<QiyukfApiBase<List<WorkSheetFiledItem>>>,
                hasError: Boolean
            ) {
                super.onFinish(call, hasError)
                // Runs after both success and failure, so the loading dialog shown at the start
                // always closes.
                dismissDialog()
            }
        })
    }

    /**
     * Appends to fieldItems without clearing it. Fields that are not worksheet fields are dropped,
     * 姓名 is forced to required, and basis fields are placed before the rest while keeping their
     * relative order. For example, input [A basis, B other, C basis] ends as [A, C, B].
     */
    private fun populateFieldItems(fieldItems: List<WorkSheetFiledItem>) {
        val tempFieldItems = mutableListOf<WorkSheetFiledItem>()
        for (fieldItem in fieldItems) {
            if (fieldItem.name == "姓名") {
                fieldItem.required = 1
            }
            if (fieldItem.isWorkSheetField) {
                tempFieldItems.add(fieldItem)
            }
        }
        for (fieldItem in tempFieldItems) {
            if (!fieldItem.isBasisField) {
                continue
            }
            this.fieldItems.add(fieldItem)
        }
        for (fieldItem in tempFieldItems) {
            if (fieldItem.isBasisField) {
                continue
            }
            this.fieldItems.add(fieldItem)
        }
    }

    private fun showDateTimePicker(fieldItem: WorkSheetFiledItem) {
        // The value is read as epoch milliseconds. If it is empty or cannot be parsed, the picker
        // opens at the current time.
        val valueTime = fieldItem.value
        var currentTime = System.currentTimeMillis()
        if (!TextUtils.isEmpty(valueTime)) {
            try {
                currentTime = valueTime.toLong()
            } catch (e: Exception) {
                Logger.warn("工单时间转换失败", e.toString())
            }

        }
        // The picker allows times from 2000-01-01 to 2050-12-31. The chosen time is stored back as
        // its millisecond string, which the next call parses again.
        val dialog = TimePickerDialog(this, { timeString, time ->
            fieldItem.value = time.time.toString()
            notifyAdapterChanged()
            ToastUtil.showLong(timeString)
        }, "2000-01-01 00:00:00", "2050-12-31 00:00:00", true, true, true, true, true,
            "yyyy-MM-dd HH:mm", "选择日期")
        dialog.setLoop(false)
        dialog.setSelectedTime(Date(currentTime))
        dialog.show()
    }

    /**
     * Returns true when there is an error, after showing a toast for the first failing field only.
     * A required field with an empty value fails. A 手机 value longer than 11 characters fails, so
     * 11 passes and 12 fails; an empty 手机 is only rejected if it is required.
     */
    private fun validateInput(): Boolean {
        for (fieldItem in fieldItems) {
            if (fieldItem.required == 1 && TextUtils.isEmpty(fieldItem.value)) {
                ToastUtil.showShortRes(R.string.work_sheet_create_hint)
                return true
            }
            if (fieldItem.name == "手机" && !TextUtils.isEmpty(fieldItem.value)
                && fieldItem.value.length > 11
            ) {
                ToastUtil.showShortRes(R.string.work_sheet_create_hint_phone_limit)
                return true
            }
        }
        return false
    }

    private fun buildCreateRequest(): CreateWorkSheetAssociatedUserRequest {
        val request = CreateWorkSheetAssociatedUserRequest()
        val array = JSONArray()
        for (fieldItem in fieldItems) {
            // Fields with system == 0 go into the customField array keyed by fieldId, not id.
            // Other fields are mapped by name onto request properties, and a system field with any
            // other name is left out.
            if (fieldItem.system == 0) {
                val item = JSONObject()
                item["id"] = fieldItem.fieldId
                item["value"] = fieldItem.value
                array.add(item)
            } else {
                when (fieldItem.name) {
                    "姓名" -> request.realname = fieldItem.value
                    "地址" -> request.address = fieldItem.value
                    "手机" -> request.mobile = fieldItem.value
                    "邮箱" -> request.email = fieldItem.value
                    "访客备注" -> request.remarks = fieldItem.value
                }
            }
        }
        request.token = PrefsStore.getTokenValue()
        // The array is sent as a JSON string inside the request, not as a nested array.
        request.customField = array.toString()
        return request
    }

    private fun submit() {
        // Nothing is sent and no dialog is shown while any field fails validation.
        val hasCheckError = validateInput()
        if (hasCheckError) {
           return
        }
        showLoading("正在提交，请稍后...")
        val newRequest = buildCreateRequest()
        val api = RPCApiFactory.create(QiyukfApi::class.java)
        // The whole request, including its token property, is serialized by Gson into a UTF-8 JSON
        // body; the token is also passed separately to the API method.
        val call = api.createWorkSheetAssociatedUserApi(
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Gson().toJson(newRequest)
            ),
            PrefsStore.getTokenValue()
        )
        call.enqueue(object :
            ActivityCallback<QiyukfApiBase<CreateWorkSheetAssociatedUserResponse>>(this@WorkSheetCreateAssociatedUserActivity) {
            override fun onResponse(response: QiyukfApiBase<CreateWorkSheetAssociatedUserResponse>) {
                val code = response.code
                val result = response.result
                if (code == 200 && result != null) {
                    val mainHandler = HandlerFactory.getMainHandler()
                    // Success is shown after 1000 ms; onFinish closes the loading dialog after the
                    // same 1000 ms.
                    mainHandler.postDelayed({
                        showCreateSuccess(result, this@WorkSheetCreateAssociatedUserActivity)
                    }, 1000)
                } else if (code == 86003) {
                    ToastUtil.showLong("当前模板自定义字段已被修改，请重新填写工单信息!")
                } else if (!TextUtils.isEmpty(response.message)) {
                    ToastUtil.showLong(response.message)
                } else {
                    ErrorHandler.handleErrorCode(code)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<CreateWorkSheetAssociatedUserResponse>>, t: Throwable?) {
                super.onFail(call, t)
                Logger.error(TAG, "CreateWorkSheet is failed error", t)
            }

            override fun onFinish(call: Call<QiyukfApiBase<CreateWorkSheetAssociatedUserResponse>>, hasError: Boolean) {
                super.onFinish(call, hasError)
                // On success the dialog stays 1000 ms longer, closing just after the success shows;
                // on failure it closes at once.
                if (hasError) {
                    dismissDialog()
                } else {
                    val mainHandler = HandlerFactory.getMainHandler()
                    mainHandler.postDelayed({ dismissDialog() }, 1000)
                }
            }
        })
    }

    /**
     * Returns the created user to the caller as a TargetItem built from the response name, with
     * strId set to the response id, under WORK_SHEET_CREATE_ASSOCIATED_USER.
     */
    private fun showCreateSuccess(response: CreateWorkSheetAssociatedUserResponse, activity: BaseActivity) {

        ToastUtil.showLong("创建关联客户成功")
        val data = Intent()
        val associatedUser = TargetItem(false, 0, response.name, "")
        associatedUser.strId = response.id
        data.putExtra("WORK_SHEET_CREATE_ASSOCIATED_USER", associatedUser)
        activity.setResult(RESULT_OK, data)
        activity.finish()
    }

    private fun bindSubmitButton() {
        // Uses the text button returned by createTextButton, so each tap runs validation and, if
        // it passes, a new submit request.
        val submitTextBtn = createTextButton("提交")
        submitTextBtn.setOnClickListener { submit() }
    }

    private fun confirmExit() {
        // Only choice 0 cancels and closes the screen; any other choice leaves the user on the
        // form.
        DialogUtils.createDefaultTwoButtonDialog(this, null, getString(R.string.dialog_content), true) { index ->
            if (index == 0) {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Writes the returned value into the first list item that matches. The five fixed names are
     * matched by name and all other fields by id. A returned item that matches nothing changes no
     * row, but the list is still refreshed.
     */
    private fun onFieldResult(fieldItem: WorkSheetFiledItem) {
        if ((fieldItem.name == "地址") or (fieldItem.name == "邮箱") or (fieldItem.name == "手机") or (fieldItem.name == "姓名") or (fieldItem.name == "访客备注")) {
            for (updateFieldItem in fieldItems) {
                if (updateFieldItem.name == fieldItem.name) {
                    updateFieldItem.value = fieldItem.value
                    break
                }
            }
        } else {
            for (updateFieldItem in fieldItems) {
                if (updateFieldItem.id == fieldItem.id) {
                    updateFieldItem.value = fieldItem.value
                    break
                }
            }
        }
        notifyAdapterChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or a missing Intent leaves fieldItems unchanged.
        if ((resultCode != RESULT_OK) or (data == null)) {
            return
        }
        when (requestCode) {
            21 -> {
                // The editor is expected to return the edited WorkSheetFiledItem as a Serializable
                // under "data".
                val fieldItem = data!!.getSerializableExtra("data") as WorkSheetFiledItem
                onFieldResult(fieldItem)
            }
            25 -> {
                val fieldItem = data!!.getSerializableExtra("data") as WorkSheetFiledItem
                onFieldResult(fieldItem)
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so back never closes the screen directly and always goes through
        // the exit confirmation.
        confirmExit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initRecyclerView, because the recyclerView getter uses
        // binding!!.
        binding = WorkSheetCreateAssociatedUserBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // The adapter is created before the load starts, because the load's success path calls
        // notifyAdapterChanged on it.
        initRecyclerView()
        loadCustomFields()
        bindSubmitButton()
    }

    companion object {

        /**
         * Starts the screen for a result. The caller receives RESULT_OK with the new user, or
         * RESULT_CANCELED after confirming exit, under the requestCode it supplied.
         */
        fun launch(context: Activity, requestCode: Int) {
            val intent = Intent(context, WorkSheetCreateAssociatedUserActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

}
