/*
 * Shows the visitor behind one outbound-call task record and lets the agent call that visitor
 * again. onCreate reads the ids from the intent and starts a chain of requests. The call-out
 * record yields a session id. That id loads the call record, which fills the visitor panel and
 * starts separate requests for CRM custom fields and tags. The call button goes through
 * startCallOut, then checkCallIsValid, then confirmAndCall, and finally CallingActivity. Its
 * result returns in onActivityResult, which reloads the record and passes the task id and status
 * back to this screen's caller.
 */
package com.qiyukf.desk.ui.main.staff.activity

import account.AdminPreferences
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qiyukf.desk.R
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallOutRecordDetailResponse
import com.qiyukf.rpcinterface.response.callstaff.CallRecordDetailResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.ui.dialog.DialogUtils
import app.util.DrawableUtil
import app.session2.PrefsStore
import retrofit2.Call
import app.session.AccountSession
import app.crypto.TextUtil
import util2.ToastUtil
import app.binding.CrmFieldsBinding

class CallOutRecordDetail : BaseActivity() {

    companion object {
        /**
         * Sent with the CallingActivity launch and matched in onActivityResult, so only results
         * from that call screen are handled.
         */
        private const val REQUEST_CODE_CALL_RECORD = 17
    }

    /**
     * Read from the intent. It keys the first request and is also the value startCallOut hands to
     * confirmAndCall as the call task id.
     */
    private var callRecordDetailId: Long = 0
    /**
     * Stays -1 when the extra is missing. Only 0 and 5 block calling in startCallOut, so -1 lets a
     * call through.
     */
    private var callOutStatus = 0
    private var callOutTaskId: Long = 0
    private var phoneNumber: String? = null
    private lateinit var binding: CrmFieldsBinding
    /**
     * Holds the views inflated by the last showTags pass, so the next pass can remove exactly
     * those views from the shared parent.
     */
    private val tagViews = ArrayList<View>()

    // === Region: Data Loading ===

    private fun fetchCallOutRecordDetail() {
        val callOutRecordCallback = object : ActivityCallback<QiyukfApiBase<CallOutRecordDetailResponse>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<CallOutRecordDetailResponse>) {
                // A session id of 0 counts as no session, so nothing further loads and the visitor
                // panel stays empty.
                if (qiyukfApiBase.result != null && qiyukfApiBase.result.sessionId != 0L) {
                    fetchCallRecordDetail(qiyukfApiBase.result.sessionId)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<CallOutRecordDetailResponse>>, th: Throwable) {
                super.onFail(call, th)
                ToastUtil.showShort("获取呼叫记录详情失败，请稍后重试")
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java)
            .getCallOutRecordDetailApi(callRecordDetailId, callOutTaskId, PrefsStore.getTokenValue())
            .enqueue(callOutRecordCallback)
    }

    private fun fetchCallRecordDetail(id: Long) {
        val callRecordCallback = object : ActivityCallback<QiyukfApiBase<CallRecordDetailResponse>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<CallRecordDetailResponse>) {
                if (qiyukfApiBase.result != null) {
                    if (qiyukfApiBase.result.user != null) {
                        // Fields and tags are requested independently with the same user id. Their
                        // replies can arrive in any order, but each one writes to its own views.
                        fetchCrmCustomFields(qiyukfApiBase.result.user.id, qiyukfApiBase.result.user.crmId)
                        fetchCrmTags(qiyukfApiBase.result.user.id)
                    }
                    showVisitorInfo(qiyukfApiBase.result)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<CallRecordDetailResponse>>, th: Throwable) {
                super.onFail(call, th)
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).getCallRecordDetailApi(id, 0, PrefsStore.getTokenValue()).enqueue(callRecordCallback)
    }

    private fun fetchCrmCustomFields(userId: Long, crmId: String?) {
        // Without a CRM id no request is sent, and the custom field view keeps whatever it already
        // shows.
        if (crmId == null) return
        val crmFieldsCallback = object : ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<CrmCustomfieldsResponse>) {
                if (qiyukfApiBase.result != null) {
                    showCrmFields(qiyukfApiBase.result)
                }
            }

            override fun onFinish(call: Call<QiyukfApiBase<CrmCustomfieldsResponse>>, z: Boolean) {
                super.onFinish(call, z)
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).getCrmCustomfields(crmId, PrefsStore.getTokenValue(), userId).enqueue(crmFieldsCallback)
    }

    private fun fetchCrmTags(userId: Long) {
        val crmTagsCallback = object : ActivityCallback<QiyukfApiBase<List<UserTagsBean>>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<List<UserTagsBean>>) {
                // The result goes through unchecked; showTags treats null the same as an empty
                // list.
                showTags(qiyukfApiBase.result)
            }

            override fun onFinish(call: Call<QiyukfApiBase<List<UserTagsBean>>>, z: Boolean) {
                super.onFinish(call, z)
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).getCrmTags(userId, PrefsStore.getTokenValue()).enqueue(crmTagsCallback)
    }

    // === Region: Actions ===

    private fun confirmAndCall(number: String, callTaskId: Long) {
        // Only the dialog text is masked. The unmasked number is what reaches the permission check
        // and the CallingActivity intent.
        val showNumber = if (AccountSession.isPhoneVisible()) {
            number
        } else {
            TextUtil.maskMiddle(number)
        }
        DialogUtils.createTwoButtonDialog(
            this,
            null,
            "是否呼叫" + showNumber,
            "呼叫",
            "取消",
            true
        ) { i ->
            if (i == 0) {
                // When this returns true, the handler exits and CallingActivity is not started.
                if (CloudCallManager.getInstance().requestCallPermission(this@CallOutRecordDetail, number)) {
                    return@createTwoButtonDialog
                }
                val callIntent = Intent(this@CallOutRecordDetail, CallingActivity::class.java)
                callIntent.putExtra("CALL_NUMBER_TAG", number)
                // The same id is stored under two keys; startCallOut passes callRecordDetailId
                // here.
                callIntent.putExtra("Call_TASK_ID_TAG", callTaskId)
                callIntent.putExtra("CALL_OUT_DETAIL_ID", callTaskId)
                startActivityForResult(callIntent, REQUEST_CODE_CALL_RECORD)
            }
        }
    }

    private fun startCallOut() {
        if (!AccountSession.isLoggedIn()) {
            ToastUtil.showLongRes(R.string.no_login_account)
        } else if (AdminPreferences.isCallWeb() || checkCallIsValid()) {
            when {
                TextUtils.isEmpty(phoneNumber) -> ToastUtil.showLong("号码为空")
                callOutStatus == 0 -> ToastUtil.showLong("未开始任务不能进行外呼")
                callOutStatus == 5 -> ToastUtil.showLong("暂停的任务不能进行外呼")
                else -> confirmAndCall(phoneNumber!!, callRecordDetailId)
            }
        }
    }

    private fun checkCallIsValid(): Boolean {
        val status = CloudCallManager.getInstance().getCallStatus()
        // Only statuses 0 and 3 are rejected, each with its own message. Any other value counts as
        // valid.
        if (status == 0) {
            ToastUtil.showLongRes(R.string.not_bind_phone_tip1)
            return false
        } else if (status == 3) {
            ToastUtil.showLongRes(R.string.not_vaild_phone)
            return false
        }
        return true
    }

    // === Region: Helpers ===

    private fun readIntentExtras() {
        phoneNumber = intent.getStringExtra("PHONE")
        callRecordDetailId = intent.getLongExtra("CALL_RECORD_DETAIL_ID_TAG", 0)
        callOutTaskId = intent.getLongExtra("CALL_OUT_TASK_ID_TAG", 0)
        // The default of -1 keeps a missing extra apart from status 0, which blocks calling.
        callOutStatus = intent.getIntExtra("CALL_OUT_STATUS_TAG", -1)
    }

    private fun setupCallButton() {
        val rightBtn = createTextButton("发起呼叫")
        // The button is wired only to startCallOut; every validation happens at click time, not
        // when the button is created.
        rightBtn.setOnClickListener { startCallOut() }
    }

    // === Region: UI Helpers ===

    private fun showTags(list: List<UserTagsBean>?) {
        // The previous pass's tags go; the label icon and the no-tag text share the parent and stay.
        tagViews.forEach { getTagParentLayout().removeView(it) }
        tagViews.clear()
        if (list == null || list.isEmpty()) {
            getNoTagView().visibility = View.VISIBLE
            getTagLabelImage().visibility = View.GONE
            return
        }
        getNoTagView().visibility = View.GONE
        getTagShadowView().visibility = View.GONE
        getTagLabelImage().visibility = View.VISIBLE
        // Tags are added until their combined name length exceeds 15; the shadow then marks the overflow
        var sum = 0
        for (tag in list) {
            val tagView = LayoutInflater.from(this@CallOutRecordDetail).inflate(R.layout.qiyukf_layout_crm_field_tag, null)
            // Each inflated view is recorded before the length check, including the one that
            // triggers the overflow and is never attached.
            tagViews.add(tagView)
            val tagText = tagView.findViewById<TextView>(R.id.textview_tag_name)
            tagText.background = DrawableUtil.createRoundedBackground(tag.color)
            tagText.text = tag.name
            // The first tag is attached with no length check, so a single name longer than 15
            // still shows. For lengths 10, 4 and 3: the first tag makes sum 10, the second makes
            // 14 and is added, the third makes 17 > 15, so the shadow appears and the loop stops.
            // A zero-length first name leaves sum at 0, so the next tag also takes this unchecked
            // branch.
            if (sum == 0) {
                getTagParentLayout().addView(tagView)
                sum += tag.name.length
            } else {
                sum += tag.name.length
                if (sum > 15) {
                    getTagShadowView().visibility = View.VISIBLE
                    break
                }
                getTagParentLayout().addView(tagView)
            }
        }
        // The click opens the full list, including the tags cut off by the overflow.
        getTagParentLayout().setOnClickListener { UserTagActivity.start(this@CallOutRecordDetail, list) }
    }

    private fun showVisitorInfo(callRecord: CallRecordDetailResponse) {
        // Every blank field shows "--" instead of an empty label.
        val name = if (TextUtils.isEmpty(callRecord.user.realname)) "--" else callRecord.user.realname
        getVisitorNameView().text = name
        val phone = if (TextUtils.isEmpty(callRecord.user.mobile)) {
            "--"
        } else {
            // Emptiness is tested on the user's mobile, while the text shown is the record's
            // mobile, masked unless phone numbers are visible for this account.
            if (AccountSession.isPhoneVisible()) callRecord.mobile else TextUtil.maskMiddle(callRecord.mobile)
        }
        getVisitorPhoneView().text = phone
        val email = if (TextUtils.isEmpty(callRecord.user.email)) "--" else callRecord.user.email
        getVisitorEmailView().text = email
        // Any non-zero VIP level shows "是"; the level itself is not displayed.
        getVisitorVipView().text = if (callRecord.user.vipLevel != 0) "是" else "--"
    }

    private fun showCrmFields(crmField: CrmCustomfieldsResponse) {
        if (getCrmFieldsView() != null) {
            val view = getCrmFieldsView()
            view.setFieldDatas(crmField.customFieldValues)
        }
    }

    // === Region: View Binding Accessors ===

    private fun getTagParentLayout(): LinearLayout = binding.contentLayout
    /**
     * These accessors tie each screen role to a binding view whose name doesn't match the role, so
     * a layout change must be mirrored here.
     */
    private fun getTagLabelImage(): ImageView = binding.avatarImage
    private fun getTagShadowView(): FrameLayout = binding.frameContainer
    private fun getNoTagView(): TextView = binding.hintText
    private fun getCrmFieldsView(): CrmCustomFieldsView = binding.customFieldsView
    private fun getVisitorNameView(): TextView = binding.titleText
    private fun getVisitorPhoneView(): TextView = binding.subtitleText
    private fun getVisitorEmailView(): TextView = binding.valueText
    private fun getVisitorVipView(): TextView = binding.labelText

    // === Region: Lifecycle ===

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results with non-null data are handled; cancelled calls leave both this
        // screen and its own result unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CALL_RECORD -> data?.let {
                    // Reloads the record so the panel reflects the finished call. It then copies
                    // the returned task id and status, defaulting to 0, into this activity's
                    // result for its caller.
                    fetchCallOutRecordDetail()
                    val taskId = it.getLongExtra("Call_TASK_ID_TAG", 0L)
                    val status = it.getIntExtra("CALL_STATUS_TAG", 0)
                    val intent = Intent()
                    intent.putExtra("Call_TASK_ID_TAG", taskId)
                    intent.putExtra("CALL_STATUS_TAG", status)
                    setResult(Activity.RESULT_OK, intent)
                }
                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding comes first because every fetch callback writes into binding views. Extras are
        // read before fetching because the first request needs the ids.
        binding = CrmFieldsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        readIntentExtras()
        fetchCallOutRecordDetail()
        setupCallButton()
    }
}
