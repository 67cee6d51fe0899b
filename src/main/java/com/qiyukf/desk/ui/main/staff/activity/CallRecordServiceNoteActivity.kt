/*
 * Shows one call record's details and the custom fields of its service note. onCreate inflates the
 * binding, initViews reads the record id from the intent, and loadDetail requests the detail. When
 * the detail arrives, it fills the text views and then triggers loadTemplates. loadTemplates
 * selects the first template and calls loadCustomFields, whose CustomFieldsCallback rewrites some
 * field values before handing the list to CrmCustomFieldsView. Returning from the template edit
 * screen with request code 10001 reruns this whole chain.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.CallRecordServiceNoteBinding
import app.session2.PrefsStore
import app.util2.ViewUtils
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallRecordDetailResponse
import com.qiyukf.rpcinterface.response.callstaff.CallRecordServerNoteTemplateListResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.common.util.JsonUtils
import org.json.JSONObject
import retrofit2.Call
import util2.TimeUtil
import util2.ToastUtil

class CallRecordServiceNoteActivity : BaseActivity(), View.OnClickListener
{

    private lateinit var binding: CallRecordServiceNoteBinding

    // Assigned only when the detail request returns a non-null result, so code that reads it must
    // run after a successful load, or the lateinit access throws.
    lateinit var datas: CallRecordDetailResponse

    // Zero means no record id was received, and loadDetail then refuses to send a request.
    private var recordId: Long = 0
    private var customFieldsView: CrmCustomFieldsView? = null
    // Stays null until the template list request succeeds; onClick ignores taps on the edit button
    // while it is null.
    private var serverNoteTemplateList: CallRecordServerNoteTemplateListResponse? = null
    // Assigned in initViews, which onCreate runs before loadDetail, so it is set before the
    // template callback writes to it.
    private lateinit var serverNoteTemplateSelectScope: TextView
    private lateinit var serverNoteTemplateEdit: TextView
    // Taken from the detail response and passed on to the template edit screen.
    private var category: CategoryBean? = null

    // 长按各行时复制对应的文本
    private fun bindCopyOnLongClick(views: List<View>, textViews: List<TextView>)
    {
        // Views are paired with text views by index, so lists of different lengths bind nothing at
        // all.
        if (views.size != textViews.size)
        {
            return
        }
        for (i in views.indices)
        {
            // The text is read when the row is long-pressed, not when the listener is bound, so it
            // copies whatever the detail load has written by then.
            views[i].setOnLongClickListener { v ->
                ViewUtils.copyText(this@CallRecordServiceNoteActivity,
                                   textViews[i].text)
                true
            }
        }
    }

    // Joins the two numbers with no separator, so "123" and "456" are offered as "123456"; the
    // leading "" turns the CharSequence concatenation into a String.
    private val copyNumbersOnLongClick = View.OnLongClickListener {
        ViewUtils.showCopyDialog(
                this,
                "" + fromNumberView.text +
                        toNumberView.text)
        true
    }

    // Each getter reads binding on every access, so none of them may be used before onCreate
    // assigns binding.
    private val endTimeLayout: ConstraintLayout
        get() = binding.clCallServiceEndTime

    private val callServiceIdLayout: ConstraintLayout
        get() = binding.clCallServiceId

    private val navigationInfoLayout: ConstraintLayout
        get() = binding.clCallServiceNavigationInfo

    private val processTimeLayout: ConstraintLayout
        get() = binding.clCallServiceProcessTime

    private val satisfactionLayout: ConstraintLayout
        get() = binding.clCallServiceSatisfaction

    private val staffLayout: ConstraintLayout
        get() = binding.clCallServiceStaff

    private val startTimeLayout: ConstraintLayout
        get() = binding.clCallServiceStartTime

    private val callNumberLayout: ConstraintLayout
        get() = binding.clRecordCallNumber

    private val callNumberLocationLayout: ConstraintLayout
        get() = binding.clRecordCallNumberLocation

    private fun loadDetail()
    {
        if (recordId == 0L)
        {
            ToastUtil.showLong("获取详情失败，请稍后重试...")
            return
        }
        val callback: ActivityCallback<QiyukfApiBase<CallRecordDetailResponse>> =
                object : ActivityCallback<QiyukfApiBase<CallRecordDetailResponse>>(this)
                {
                    override fun onResponse(response: QiyukfApiBase<CallRecordDetailResponse>)
                    {
                        // On a null result, datas stays unassigned and neither templates nor
                        // custom fields are requested.
                        if (response.result != null)
                        {
                            // datas must be set before bindDetailViews, which reads only datas.
                            datas = response.result
                            bindDetailViews()
                            // Templates are requested only after the detail succeeds, and the
                            // detail is carried on so CustomFieldsCallback can fill in the
                            // category field.
                            loadTemplates(response.result)
                            category = response.result.category
                        }
                        else
                        {
                            ToastUtil.showShort("获取会话记录信息失败，请稍后重试")
                        }
                    }

                    override fun onFail(
                            call: Call<QiyukfApiBase<CallRecordDetailResponse>>,
                            t: Throwable)
                    {
                        // Only delegates to the base callback; nothing here changes on failure.
                        super.onFail(call, t)
                    }
                }
        RPCApiFactory.create(QiyukfApi::class.java).getCallRecordDetailApi(
                recordId, 0, PrefsStore.getTokenValue())
                .enqueue(callback)
    }

    private fun loadCustomFields(id: Int, response: CallRecordDetailResponse)
    {
        // The callback holds the detail response so that the field with id -1 can take its
        // category from it.
        val fieldsCallback = CustomFieldsCallback(response, this)
        RPCApiFactory.create(QiyukfApi::class.java).selectCallRecordServerNoteCustomFieldsApi(
                recordId, id, PrefsStore.getTokenValue())
                .enqueue(fieldsCallback)
    }

    private fun loadTemplates(detail: CallRecordDetailResponse)
    {
        val callback: ActivityCallback<QiyukfApiBase<CallRecordServerNoteTemplateListResponse>> =
                object : ActivityCallback<QiyukfApiBase<CallRecordServerNoteTemplateListResponse>>(
                        this)
                {
                    override fun onResponse(
                            response: QiyukfApiBase<CallRecordServerNoteTemplateListResponse>)
                    {
                        if (response.result != null)
                        {
                            serverNoteTemplateList = response.result
                            // With a null or empty template list, the label is set to null and no
                            // custom fields are loaded, because the id chain below yields nothing.
                            serverNoteTemplateSelectScope.text =
                                    serverNoteTemplateList!!.templateList?.getOrNull(0)?.name
                            // Marks the first template as selected in the list that onClick later
                            // passes to the edit screen.
                            serverNoteTemplateList!!.templateList?.getOrNull(0)?.isSelected = true
                            serverNoteTemplateList!!.templateList?.getOrNull(0)?.id?.let {
                                loadCustomFields(it, detail) }
                            // A templateEnabled value of 0 hides the selector, but the fields of
                            // the first template are still loaded.
                            if (serverNoteTemplateList!!.templateEnabled == 0)
                            {
                                serverNoteTemplateSelectScope.visibility = View.GONE
                            }
                        }
                    }
                }
        RPCApiFactory.create(QiyukfApi::class.java).selectCallRecordServerNoteTemplateListApi(
                recordId, PrefsStore.getTokenValue())
                .enqueue(callback)
    }

    private val fromNumberView: TextView
        get() = binding.tvCallServiceNoteFromNumber

    private val toNumberView: TextView
        get() = binding.tvCallServiceNoteToNumber

    private val numberLocationView: TextView
        get() = binding.tvCallServiceNoteNumberLocation

    private val serviceStaffView: TextView
        get() = binding.tvCallServiceNoteServiceStaff

    private val processTimeView: TextView
        get() = binding.tvCallServiceNoteProcessTime

    private val startTimeView: TextView
        get() = binding.tvCallServiceNoteStartTime

    private val endTimeView: TextView
        get() = binding.tvCallServiceNoteEndTime

    private val idView: TextView
        get() = binding.tvCallServiceNoteID

    private val navigationInfoView: TextView
        get() = binding.tvCallServiceNoteDetailNavigationInfo

    private val satisfactionView: TextView
        get() = binding.tvCallServiceNoteSatisfaction

    private fun bindDetailViews()
    {
        // With callType 1, mobile is shown as the caller and callNum as the callee; every other
        // value swaps them. For example, mobile "138…" with callType 2 appears in the "to" field.
        if (datas.callType == 1)
        {
            fromNumberView.text = datas.mobile
            toNumberView.text = datas.callNum
        }
        else
        {
            fromNumberView.text = datas.callNum
            toNumberView.text = datas.mobile
        }
        numberLocationView.text = datas.mobileArea
        // With no kefu, the staff text is set to null and shows empty.
        serviceStaffView.text = datas.kefu?.realname
        processTimeView.text = datas.dealtTime
        startTimeView.text = TimeUtil.formatShortTime(datas.sessionCreateTime)
        endTimeView.text = TimeUtil.formatShortTime(datas.sessionEndTime)
        idView.text = datas.id.toString()
        navigationInfoView.text = datas.navInfo
        satisfactionView.text = datas.satisfactionStr
    }

    private fun initViews()
    {
        // A missing extra returns null, which is not equal to 0L, so getLongExtra runs and falls
        // back to 0. An extra of 42L gives a recordId of 42.
        if (intent.getSerializableExtra("CALL_RECORD_ITEM_DATA") != 0L)
        {
            recordId = intent.getLongExtra("CALL_RECORD_ITEM_DATA", 0)
        }
        customFieldsView = findViewById<CrmCustomFieldsView>(R.id.call_record_detail_custom_fields_view)
        serverNoteTemplateSelectScope = findViewById<TextView>(R.id.tv_server_note_template_select_scope)
        serverNoteTemplateEdit = findViewById(R.id.tv_server_note_template_edit)
        serverNoteTemplateEdit.setOnClickListener(this)
    }

    private fun initListeners()
    {
        callNumberLayout.setOnLongClickListener(copyNumbersOnLongClick)
        bindCopyOnLongClick(
                listOf(
                        callNumberLocationLayout, staffLayout, processTimeLayout,
                        startTimeLayout, endTimeLayout, callServiceIdLayout,
                        navigationInfoLayout, satisfactionLayout), listOf(
                numberLocationView, serviceStaffView, processTimeView, startTimeView,
                endTimeView, idView, navigationInfoView, satisfactionView))
    }

    // Results other than RESULT_OK are dropped before any request code is checked.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK)
        {
            return
        }
        // Request code 8 only updates description in datas and does not refresh any view.
        if (data != null && requestCode == 8)
        {
            datas.description = data.getStringExtra("MODIFY_REMARK_DATA_TAG")
        }
        // 10001 is the code used when opening the template edit screen; reloading the detail also
        // refetches the templates and custom fields.
        if (requestCode == 10001)
        {
            loadDetail()
        }
    }

    override fun onClick(view: View)
    {
        if (view.id == R.id.tv_server_note_template_edit)
        {
            if (serverNoteTemplateList == null)
            {
                return
            }
            // Passes the template list, the enabled flag, the category and the record id, with
            // request code 10001 so that a successful return triggers a reload.
            CallRecordServerNoteTemplateEditActivity.start(
                    this, 10001,
                    serverNoteTemplateList!!.templateList as ArrayList<WorkSheetFilterEntry>,
                    serverNoteTemplateList!!.templateEnabled, category, recordId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The binding must exist before initViews and before the layout getters used by
        // initListeners.
        binding = CallRecordServiceNoteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        // The request is asynchronous, so binding the listeners afterwards still happens before
        // any response is handled.
        loadDetail()
        initListeners()
    }

    // Inner class, so it can reach customFieldsView on the activity once the fields arrive.
    internal inner class CustomFieldsCallback(private val response: CallRecordDetailResponse,
                                              activity: CallRecordServiceNoteActivity?) :
            ActivityCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>>(activity)
    {
        override fun onResponse(customFieldResponse: QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>)
        {
            if (customFieldResponse.result != null)
            {
                // Fields are changed in place, and the same list is then given to the view,
                // including the ones left untouched.
                for (bean in customFieldResponse.result)
                {
                    // Ids -3 and -2 keep their server value. Id -1 is the category field, and it
                    // takes its path from the category of the detail response, if it has one.
                    if (bean.id == -3L)
                    {
                        // 不处理
                    }
                    else if (bean.id == -1L)
                    {
                        // 分类
                        bean.category = response.category
                        bean.value = response.category?.path
                    }
                    else if (bean.id == -2L)
                    {
                        // 不处理
                    }
                    else if (bean.type == 6)
                    {
                        // Type 6 values are JSON objects whose "path" becomes the shown value, so
                        // {"path":"A/B"} becomes "A/B". A value without a path becomes an empty
                        // string. If parsing throws, the stack trace is printed and the value is
                        // left as the server sent it.
                        try
                        {
                            val externalClueValue: JSONObject? = JsonUtils.parseObject(bean.value)
                            if (externalClueValue != null &&
                                    externalClueValue.has("path") &&
                                    externalClueValue.getString("path") != null)
                            {
                                bean.value = externalClueValue.getString("path")
                            }
                            else
                            {
                                bean.value = ""
                            }
                        }
                        catch (ex: Exception)
                        {
                            ex.printStackTrace()
                        }
                    }
                }
                // If customFieldsView was not found, the null-safe call skips the update silently.
                customFieldsView?.setFieldDatas(customFieldResponse.result)
            }
        }
    }
}
