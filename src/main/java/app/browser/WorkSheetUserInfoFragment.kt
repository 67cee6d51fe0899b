/*
 * Shows a work sheet's customer details as a stack of label/value rows. refreshView clears the
 * rows. If the name, phone and email are all empty, it shows the empty layout and stops. Otherwise
 * it adds those three rows and starts two requests in a chain: custom fields first, then tags.
 * When both have answered, fillUserInfo appends the remaining rows, the tag block and the
 * custom-field view. The phone is masked unless the account may see it, and the phone row can
 * offer call and SMS icons. The binding is looked up again from the fragment's view on every
 * access, so each callback checks that the view still exists.
 */
package app.browser

import account.AdminPreferences
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.WorkSheetUserinfoBinding
import app.crypto.TextUtil
import app.session.AccountSession
import app.session2.PrefsStore
import app.ui.dialog.DialogUtils
import app.util2.ViewUtils
import com.qiyukf.desk.R
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetSendMsgActivity
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.util.DrawableUtil
import retrofit2.Call
import util2.TimeUtil
import util2.ToastUtil

class WorkSheetUserInfoFragment : BaseWorkSheetFragment() {
    /**
     * Each access binds to the current root view again, so it may only be used between
     * onCreateView and view destruction; the !! operator throws otherwise.
     */
    private val binding: WorkSheetUserinfoBinding
        get() = WorkSheetUserinfoBinding.bind(view!!)

    private val userInfoFieldsView: CrmCustomFieldsView
        get() = binding.llWorkSheetUserinfoFiledsView

    private val noneLayout: LinearLayout
        get() = binding.llWorkSheetUserinfoNone

    private val containerLayout: LinearLayout
        get() = binding.llWorkSheetUserinfoContainer

    /**
     * First step of the chain. The tag request starts only when the response has a non-null
     * result, so if that result is null, nothing after the first three rows is ever added.
     */
    private fun loadCustomFields(userId: Long, crmId: String) {
        val callback: FragmentCallback<QiyukfApiBase<CrmCustomfieldsResponse>> =
            object : FragmentCallback<QiyukfApiBase<CrmCustomfieldsResponse>>(
                this
            ) {
                public override fun onResponse(apiBase: QiyukfApiBase<CrmCustomfieldsResponse>) {
                    // The response can arrive after the view is destroyed, and the row getters
                    // would then fail on the missing view.
                    if (getView() == null) {
                        return
                    }
                    if (apiBase.result != null) {
                        loadTags(apiBase.result, userId)
                    }
                }

                public override fun onFinish(
                    call: Call<QiyukfApiBase<CrmCustomfieldsResponse>>,
                    hasError: Boolean
                ) {
                    super.onFinish(call, hasError)
                }
            }
        RPCApiFactory.create(QiyukfApi::class.java).getCrmCustomfields(
            crmId,
            PrefsStore.getTokenValue(),
            userId
        ).enqueue(callback)
    }

    /**
     * Second step of the chain. customerInfo is carried through so the rows are added only once
     * both responses are here.
     */
    private fun loadTags(customerInfo: CrmCustomfieldsResponse?, userId: Long) {
        val callback: FragmentCallback<QiyukfApiBase<MutableList<UserTagsBean>>> =
            object : FragmentCallback<QiyukfApiBase<MutableList<UserTagsBean>>>(
                this
            ) {
                public override fun onResponse(apiBase: QiyukfApiBase<MutableList<UserTagsBean>>) {
                    if (getView() == null) {
                        return
                    }
                    // These rows go below the name, phone and email rows added by refreshView.
                    fillUserInfo(customerInfo!!, apiBase.result)
                }

                public override fun onFinish(
                    call: Call<QiyukfApiBase<MutableList<UserTagsBean>>>,
                    hasError: Boolean
                ) {
                    super.onFinish(call, hasError)
                }
            }
        RPCApiFactory.create(QiyukfApi::class.java).getCrmTags(userId, PrefsStore.getTokenValue())
            .enqueue(callback)
    }

    /**
     * Reuses the row layout as a single "标签" block: the plain content text and the divider are
     * hidden, and each tag becomes a chip in the flex layout, with a rounded background made from
     * the tag's color.
     */
    private fun addTagViews(tags: MutableList<UserTagsBean>?) {
        val rootView = View.inflate(context, R.layout.view_history_layout, null) as ViewGroup
        val title = rootView.findViewById<TextView>(R.id.tv_history_layout_title)
        val content = rootView.findViewById<TextView>(R.id.tv_history_layout_content)
        title.text = "标签"
        content.visibility = View.GONE
        val flexLayout = rootView.findViewById<LinearLayout>(R.id.history_flexLayout)
        val view = rootView.findViewById<View>(R.id.v_divider)
        view.visibility = View.GONE
        flexLayout.visibility = View.VISIBLE

        // A null or empty tag list still adds the block, showing only its title.
        if (!tags.isNullOrEmpty()) {
            var totalLength = 0
            for (bean: UserTagsBean? in tags) {
                val titleTextView =
                    LayoutInflater.from(activity)
                        .inflate(R.layout.item_workite_flex_textview, null)
                val titleTv = titleTextView.findViewById<TextView>(R.id.tv_label)
                titleTv.background = DrawableUtil.createRoundedBackground(
                    bean!!.color
                )
                titleTv.text = bean.name
                if (totalLength == 0) {
                    flexLayout.addView(titleTextView)
                    totalLength += bean.name.length
                } else {
                    totalLength += bean.name.length
                    flexLayout.addView(titleTextView)
                }
            }
        }

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        containerLayout.addView(rootView, params)
    }

    /**
     * The rows always appear in this order: address, level, tags block, remarks, leader, created
     * time and updated time, then the two session times. The custom-field values go into their own
     * view.
     */
    private fun fillUserInfo(
        response: CrmCustomfieldsResponse,
        tags: MutableList<UserTagsBean>?
    ) {
        addInfoRow("地址", response.address)
        addInfoRow("等级", response.getVipLevel())
        addTagViews(tags)
        addInfoRow("访客备注", response.remarks)
        addInfoRow("负责人", response.leader)
        addInfoRow("创建时间", response.getCreateTimeStr())
        addInfoRow("更新时间", response.getUpdateTimeStr())
        addInfoRow(
            "首次会话时间",
            TimeUtil.formatShortTime(response.getFirstSessionTime())
        )
        addInfoRow(
            "最后一次会话时间",
            TimeUtil.formatShortTime(response.getLastSessionTime())
        )
        userInfoFieldsView.setFieldDatas(response.getCustomFieldValues())
    }

    /**
     * The phone row passes -1 as taskId, and it is forwarded to CallingActivity as given.
     */
    private fun callPhone(phoneNumber: String, taskId: Long) {
        // The cloud call state is checked only when the account is not in web call mode.
        if (!AdminPreferences.isCallWeb()) {
            // Call states 0 and 3 block an outgoing call, each with its own message
            val callState = CloudCallManager.getInstance().getCallStatus()
            if (callState == 0) {
                ToastUtil.showLongRes(R.string.call_cloud_server_none)
                return
            }
            if (callState == 3) {
                ToastUtil.showLongRes(R.string.call_cloud_server_common_busy)
                return
            }
        }
        // Only the number shown in the prompt is masked. The dialer and CallingActivity always get
        // the full number.
        val hintMessage: String?
        if (AccountSession.isPhoneVisible()) {
            hintMessage = "是否呼叫" + phoneNumber
        } else {
            hintMessage = "是否呼叫" + TextUtil.maskMiddle(phoneNumber)
        }

        DialogUtils.createTwoButtonDialog(
            activity,
            null,
            hintMessage,
            "呼叫",
            "取消",
            true
        ) { btnIndex: Int ->
            if (btnIndex == 0) {
                // When requestCallPermission returns true, the dialog action ends here and
                // CallingActivity is not opened.
                if (CloudCallManager.getInstance().requestCallPermission(
                        activity,
                        phoneNumber
                    )
                ) {
                    return@createTwoButtonDialog
                }
                // CallingActivity gets the number and task id as extras and is started for a
                // result with request code 17.
                val intent = Intent(activity, CallingActivity::class.java)
                intent.putExtra("CALL_NUMBER_TAG", phoneNumber)
                intent.putExtra(
                    "Call_TASK_ID_TAG",
                    taskId
                )
                // The activity can be gone by the time the button is pressed, and then nothing
                // starts.
                if (activity != null) {
                    activity!!.startActivityForResult(intent, 17)
                }
            }
        }
    }

    /**
     * Each call inflates one row and appends it to the container, so rows appear in the order the
     * calls are made.
     */
    private fun addInfoRow(label: CharSequence?, value: String?) {
        val historyLayout = View.inflate(context, R.layout.view_history_layout, null) as ViewGroup
        val historyTitle = historyLayout.findViewById<TextView>(R.id.tv_history_layout_title)
        val historyContent = historyLayout.findViewById<TextView>(R.id.tv_history_layout_content)
        val view = historyLayout.findViewById<View>(R.id.v_divider)
        val messageIv = historyLayout.findViewById<ImageView>(R.id.iv_history_layout_message)
        val callIv = historyLayout.findViewById<ImageView>(R.id.iv_history_layout_call)
        historyTitle.text = label
        historyContent.text = value
        // The call icon appears only on the row labelled "电话", and only when the sheet's raw phone
        // is non-empty and both the call and CRM switches are on. It dials the raw sheet phone,
        // not the value shown, which may be masked.
        if (label == "电话" && !TextUtils.isEmpty(sheetItem.crm_user_phone)
            && AccountSession.isCallEnabled() && AccountSession.isCrmEnabled()
        ) {
            callIv.visibility = View.VISIBLE
            callIv.setOnClickListener { v: View? -> callPhone(sheetItem.crm_user_phone!!, -1) }
            // The SMS icon also needs the SMS switch to be on. It opens the message screen for the
            // sheet's userId.
            if (AccountSession.isSmsEnabled()) {
                messageIv.visibility = View.VISIBLE
                messageIv.setOnClickListener { v: View? ->
                    WorkSheetSendMsgActivity.start(
                        this@WorkSheetUserInfoFragment, sheetItem.userId
                    )
                }
            }
        }
        view.visibility = View.GONE

        // A long press offers to copy the displayed value, so a masked phone is copied masked.
        historyLayout.setOnLongClickListener { v: View? ->
            ViewUtils.showCopyDialog(activity, value)
            true
        }

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        containerLayout.addView(historyLayout, params)
    }

    override fun refreshView() {
        // Old rows are removed first; otherwise each refresh would stack a second set of rows
        // under the first.
        containerLayout.removeAllViews()

        // An empty sheet phone gives "". Otherwise the full number is shown if the account may see
        // phones, and a masked one if not.
        val accid = if (TextUtils.isEmpty(sheetItem.crm_user_phone)) ""
        else (if (AccountSession.isPhoneVisible()) sheetItem.crm_user_phone
        else TextUtil.maskNumber(sheetItem.crm_user_phone))
        val userName = sheetItem.crm_user_name
        val email = sheetItem.crm_user_email

        // When all three basics are empty, only the empty layout is shown and no custom-field or
        // tag request is made.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(accid) && TextUtils.isEmpty(email)) {
            noneLayout.visibility = View.VISIBLE
            containerLayout.visibility = View.GONE
            return
        }

        noneLayout.visibility = View.GONE
        containerLayout.visibility = View.VISIBLE
        addInfoRow("姓名", userName)
        addInfoRow("电话", accid)
        addInfoRow("邮箱", email)

        // The rows from the two requests are added after the three rows above.
        loadCustomFields(sheetItem.userId, sheetItem.crmId)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding getter binds to this inflated view, so the layout must hold the views the
        // binding expects.
        return inflater.inflate(R.layout.work_sheet_userinfo, container, false)
    }
}
