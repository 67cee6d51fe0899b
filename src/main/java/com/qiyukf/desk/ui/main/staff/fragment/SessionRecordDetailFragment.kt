/*
 * Shows the detail of one past chat session inside a tab. The session id comes from the tab's tag,
 * and a detail request fills the session, visitor and tag rows. That response then starts further
 * requests: history sessions, either the worksheet list or a single browser link depending on
 * AccountSession.isForeignMode, CRM customer fields for non-group sessions and group info for
 * group sessions. Each callback writes into views bound once in bindViews. A separate chain loads
 * service-note templates, then the first template's fields, then this session's values for them.
 * sessionDetail is the shared state that later callbacks, clicks and activity results read, so
 * most handlers do nothing until it is loaded.
 */
package com.qiyukf.desk.ui.main.staff.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.qiyukf.desk.R
import com.qiyukf.desk.nimlib.sdk.RequestCallback
import com.qiyukf.desk.ui.chat.activity.info.SessionServiceAllActivity
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity
import com.qiyukf.desk.ui.main.BrowserActivity
import com.qiyukf.desk.ui.main.staff.activity.ServerNoteTemplateEditActivity
import com.qiyukf.desk.ui.main.staff.activity.UserTagActivity
import com.qiyukf.desk.ui.main.staff.activity.WecomGroupMemberActivity
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView
import com.qiyukf.desk.ui.main.view.WecomCustomerInfoView
import com.qiyukf.desk.ui.main.view.WecomGroupInfoView
import com.qiyukf.desk.ui.pager.TabFragment
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.WecomGroupInfo
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomForeignResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry
import com.qiyukf.rpcinterface.response.qiyukfapi.ServerNoteTemplateListResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionDetailResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean
import com.qiyukf.rpcinterface.response.worksheet.UserWorkSheetItem
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem
import com.qiyukf.rpcinterface.services.QiyukfApi

import app.util.DrawableUtil
import com.qiyukf.common.util.JsonUtils

import com.qiyukf.logmodule.Logger

import app.model3.ChatSession

import app.util2.ViewUtils

import util2.ScreenUtil
import util2.TimeUtil
import util2.ToastUtil

import app.chat.TextSpans

import app.session.AccountSession
import app.session.SessionManager2

import retrofit2.Call

import app.session2.PrefsStore

/**
 * Tab page for one session record. It is its own click and long-click listener, so onClick and
 * onLongClick decide what to do from which view was pressed.
 */
class SessionRecordDetailFragment : TabFragment(), View.OnClickListener, View.OnLongClickListener {
    private lateinit var tvSessionRecordDetailId: TextView
    private lateinit var tvSessionRecordDetailStaff: TextView
    private lateinit var tvSessionRecordDetailStaffGroup: TextView
    private lateinit var tvSessionRecordDetailEnterTime: TextView
    private lateinit var tvSessionRecordDetailSessionStart: TextView
    private lateinit var tvSessionRecordDetailSessionEnd: TextView
    private lateinit var clSessionRecordSessionEnd: ConstraintLayout
    private lateinit var tvSessionRecordDetailIp: TextView
    private lateinit var clSessionRecordSessionIp: ConstraintLayout
    private lateinit var tvSessionRecordDetailFromDevice: TextView
    private lateinit var rlSessionRecordFromDevice: RelativeLayout
    private lateinit var clSessionRecordFromPage: ConstraintLayout
    private lateinit var tvSessionRecordDetailFromPage: TextView
    private lateinit var clSessionRecordDetailVisitorName: ConstraintLayout
    private lateinit var clSessionRecordDetailVisitorPhone: ConstraintLayout
    private lateinit var clSessionRecordDetailVisitorEmailTag: ConstraintLayout
    private lateinit var clSessionRecordDetailVisitorIsvip: ConstraintLayout
    private lateinit var clSessionRecordDetailTagParent: ConstraintLayout
    private lateinit var tvServerNoteTemplateSelectScope: TextView
    private lateinit var tvServerNoteTemplateEdit: TextView

    /**
     * Last detail response. It is null until loadSessionRecordDetail gets a result, and every
     * click, activity result and follow-up callback that needs session data reads it from here.
     */
    private var sessionDetail: SessionDetailResponse? = null

    /**
     * Session to show, copied from the tab tag by readSessionIdArg. It stays 0 when the tag is not
     * a Long, and every request in this class sends it.
     */
    private var sessionId: Long = 0

    /**
     * Customer CRM field view. It is declared nullable, so every use goes through ?. and does
     * nothing when it is null.
     */
    private var crmFieldsView: CrmCustomFieldsView? = null
    private lateinit var wecomCustomerIdentityView: WecomCustomerInfoView
    private lateinit var wecomCustomerInfoView: WecomCustomerInfoView
    private lateinit var wecomGroupInfoView: WecomGroupInfoView
    /**
     * Template list from loadServerNoteTemplates. While it is null the template edit button does
     * nothing.
     */
    private var serverNoteTemplates: ServerNoteTemplateListResponse? = null
    /**
     * Receives the service-note fields filled in by CrmCustomFieldsCallback.
     */
    private var serverNoteCrmFieldsView: CrmCustomFieldsView? = null

    /**
     * Opens VisitorMessageActivity for a loaded ChatSession and tells it whether SessionManager2
     * treats that session as the latest one. Failures and exceptions are ignored without feedback.
     */
    private val sessionCallback = object : RequestCallback<ChatSession> {
        override fun onSuccess(session: ChatSession) {
            val isLatest = SessionManager2.getInstance().isLatestSession(session.id)
            VisitorMessageActivity.startFromFragment(
                this@SessionRecordDetailFragment, session,
                isLatest,
            )
        }

        override fun onFailed(code: Int) {

        }

        override fun onException(exception: Throwable) {
        }
    }

    /**
     * Maps a history entry status to its label. 0 and 1 each have their own label, and any other
     * value, negatives included, falls to the third.
     */
    private fun getStatusText(type: Int): String {
        return when (type) {
            0 -> {
                "未解决"
            }

            1 -> {
                "已解决"
            }

            else -> {
                "解决中"
            }
        }
    }

    /**
     * Colour counterpart of getStatusText with the same cases, so label and colour always agree: 0
     * is orange2, 1 is green3 and anything else is blue3.
     */
    private fun getStatusColor(type: Int): Int {
        return when (type) {
            0 -> {
                resources.getColor(R.color.orange2)
            }

            1 -> {
                resources.getColor(R.color.green3)
            }

            else -> {
                resources.getColor(R.color.blue3)
            }
        }
    }

    /**
     * Appends one history row, or the "more" row once five children exist. With seven other
     * sessions, calls one to five add rows and the sixth call sees five children and adds the more
     * row instead; then the six-child limit in loadHistorySessionList stops the loop. The more row
     * opens SessionServiceAllActivity, and a null session id is sent as 0.
     */
    private fun addHistorySessionView(data: HistorySessionEntry, userId: Long, sessionId: Long?) {
        if (llSessionRecordDetailOnlineParent.childCount >= 5) {
            val rootView = LayoutInflater.from(context).inflate(R.layout.include_click_to_more, null)
            rootView.setOnClickListener {
                SessionServiceAllActivity.start(activity, 1, userId, sessionId ?: 0L, true, 0)
            }
            llSessionRecordDetailOnlineParent.addView(rootView)
            return
        }
        val sessionRecordView =
            LayoutInflater.from(context).inflate(R.layout.item_session_record_online_table, null)
        val tvServiceGroup = sessionRecordView.findViewById<TextView>(R.id.tvServiceGroup)
        val tvServiceState = sessionRecordView.findViewById<TextView>(R.id.tvServiceState)
        val tvServiceTime = sessionRecordView.findViewById<TextView>(R.id.tvServiceTime)
        val tvServiceSummary = sessionRecordView.findViewById<TextView>(R.id.tvServiceSummary)
        // category and status must be non-null, because the !! throws otherwise. An empty category
        // path shows a fixed placeholder label instead.
        tvServiceGroup.text =
            if (TextUtils.isEmpty(data.category!!.path)) "无分类" else data.category.path
        tvServiceState.text = getStatusText(data.status!!.toInt())
        tvServiceState.setTextColor(getStatusColor(data.status!!.toInt()))
        tvServiceTime.text = TimeUtil.formatRelativeDate(data.startTime)
        tvServiceSummary.text = data.description

        // Opens the full message history for this entry after converting it with
        // ChatSession.transferHistorySession.
        sessionRecordView.setOnClickListener {
            MessageHistoryActivity.launchFromFragment(this, ChatSession.transferHistorySession(data), 1, 0, 8)
        }

        llSessionRecordDetailOnlineParent.addView(sessionRecordView)
    }

    /**
     * Adds the no-record placeholder. Callers clear the container first, so the placeholder ends
     * up as its only child.
     */
    private fun inflateEmptyOnlineRecord() {
        val emptyRecordView =
            LayoutInflater.from(context).inflate(R.layout.include_no_record_session, null)
        llSessionRecordDetailOnlineParent.addView(emptyRecordView)
    }

    /**
     * Worksheet counterpart of addHistorySessionView with the same five-child threshold. Five
     * worksheet rows fill the container, and the next call adds a more row that opens
     * SessionServiceAllActivity with type 2 instead of 1. data must not be null: the !! on
     * workSheetStatus throws after the title and id texts have already been set.
     */
    private fun addWorkSheetView(data: UserWorkSheetItem?, userId: Long, sessionId: Long?) {
        if (llSessionRecordDetailWorksheetParent.childCount >= 5) {
            val rootView = LayoutInflater.from(activity).inflate(R.layout.include_click_to_more, null)
            rootView.setOnClickListener {
                SessionServiceAllActivity.start(activity, 2, userId, sessionId ?: 0L, false, 0)
            }
            llSessionRecordDetailWorksheetParent.addView(rootView)
            return
        }
        val sessionRecordView =
            LayoutInflater.from(context).inflate(R.layout.item_session_record_worksheet_table, null)
        val tvWorkSheetState = sessionRecordView.findViewById<TextView>(R.id.tvServiceStatus)
        val tvServiceTime = sessionRecordView.findViewById<TextView>(R.id.tvServiceTime)
        val tvServiceName = sessionRecordView.findViewById<TextView>(R.id.tvServiceName)
        val tvWorkSheetId = sessionRecordView.findViewById<TextView>(R.id.tvWorkSheetId)
        tvServiceName.text = data?.workSheetTitle ?: ""
        tvWorkSheetId.text = "${data?.id}"
        tvWorkSheetState.text = data?.actionStatusDesc
        setStatusTextColor(tvWorkSheetState, data!!.workSheetStatus)
        tvServiceTime.text = TimeUtil.formatRelativeDate(data.startTime)
        tvServiceName.compoundDrawablePadding = ScreenUtil.dpToPx(5f)

        // Only the id is copied into a fresh WorkSheetItem, so the detail screen gets nothing else
        // about the worksheet from here.
        sessionRecordView.setOnClickListener {
            val org = WorkSheetItem()
            org.id = data.id
            WorkSheetDetailActivity.launchFromFragment(this, org, 1)
        }

        llSessionRecordDetailWorksheetParent.addView(sessionRecordView)
    }

    private fun inflateEmptyWorkSheetRecord() {
        val emptyRecordView =
            LayoutInflater.from(context).inflate(R.layout.include_no_record_session, null)
        llSessionRecordDetailWorksheetParent.addView(emptyRecordView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without a parent, so the layout params on the XML root are not applied by this
        // call.
        return inflater.inflate(R.layout.fragment_session_record_detail, null)
    }

    /**
     * The order matters. sessionId must be read before the two loads, which send it. Views must be
     * bound before listeners are attached or any callback writes into them, because all of them
     * are lateinit. The detail and template loads run independently and may answer in either
     * order.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readSessionIdArg()
        bindViews()
        bindClickListeners()
        loadSessionRecordDetail()
        loadServerNoteTemplates()
    }

    /**
     * Only a Long tag is accepted. Any other type, or null, leaves sessionId at 0, and the
     * requests then go out with 0.
     */
    private fun readSessionIdArg() {
        val id = tabData.tag
        if (id is Long) {
            sessionId = id
        }
    }

    /**
     * Looks up every view once. view!! needs onCreateView to have returned a view, which is the
     * case when this runs from onActivityCreated.
     */
    private fun bindViews() {
        val root = view!!
        tvSessionRecordDetailId = root.findViewById(R.id.tv_session_record_detail_id)
        tvSessionRecordDetailStaff = root.findViewById(R.id.tv_session_record_detail_staff)
        tvSessionRecordDetailStaffGroup = root.findViewById(R.id.tv_session_record_detail_staff_group)
        tvSessionRecordDetailEnterTime = root.findViewById(R.id.tv_session_record_detail_enter_time)
        tvSessionRecordDetailSessionStart = root.findViewById(R.id.tv_session_record_detail_session_start)
        tvSessionRecordDetailSessionEnd = root.findViewById(R.id.tv_session_record_detail_session_end)
        tvSessionRecordDetailIp = root.findViewById(R.id.tv_session_record_detail_ip)
        tvSessionRecordDetailFromDevice = root.findViewById(R.id.tv_session_record_detail_from_device)
        ivSessionDetailDeviceIcon = root.findViewById(R.id.iv_session_detail_device_icon)
        tvSessionRecordDetailFromPage = root.findViewById(R.id.tv_session_record_detail_from_page)
        tvSessionRecordDetailCustomerInfoTitle = root.findViewById(R.id.tv_session_record_detail_customer_info_title)
        tvSessionRecordDetailVisitorName = root.findViewById(R.id.tv_session_record_detail_visitor_name)
        tvSessionRecordDetailVisitorPhone = root.findViewById(R.id.tv_session_record_detail_visitor_phone)
        tvSessionRecordDetailVisitorEmail = root.findViewById(R.id.tv_session_record_detail_visitor_email)
        tvSessionRecordDetailVisitorIsVip = root.findViewById(R.id.tv_session_record_detail_visitor_isvip)
        llSessionRecordDetailTagParent = root.findViewById(R.id.ll_session_record_detail_tag_parent)
        flSessionRecordTagShadow = root.findViewById(R.id.fl_session_record_tag_shadow)
        llSessionRecordDetailOnlineParent =
            root.findViewById(R.id.ll_session_record_detail_online_parent)
        llSessionRecordDetailWorksheetParent =
            root.findViewById(R.id.ll_session_record_detail_worksheet_parent)
        tvSessionRecordDetailNoTag = root.findViewById(R.id.tv_session_record_detail_no_tag)
        ivSessionRecordDetailTagLabel = root.findViewById(R.id.iv_session_record_detail_tag_label)
        crmFieldsView = root.findViewById(R.id.crm_fields_view_session_detail)
        wecomCustomerIdentityView = root.findViewById(R.id.ly_wecom_customer_identity_view)
        wecomCustomerInfoView = root.findViewById(R.id.ly_wecom_customer_info_view)
        wecomGroupInfoView = root.findViewById(R.id.ly_wecom_group_info_view)
        serverNoteCrmFieldsView = root.findViewById(R.id.crm_fields_view_server_note)
        clSessionRecordDetailId = root.findViewById(R.id.cl_session_record_detail_id)
        clSessionRecordStaffName = root.findViewById(R.id.cl_session_record_staff)
        clSessionRecordStaffGroup = root.findViewById(R.id.cl_session_record_staff_group)
        clSessionRecordEnterTime = root.findViewById(R.id.cl_session_record_enter_time)
        clSessionRecordSessionStart = root.findViewById(R.id.cl_session_record_session_start)
        clSessionRecordSessionEnd = root.findViewById(R.id.cl_session_record_session_end)
        clSessionRecordSessionIp = root.findViewById(R.id.cl_session_record_session_ip)
        rlSessionRecordFromDevice = root.findViewById(R.id.rl_session_record_detail_from_device)
        clSessionRecordFromPage = root.findViewById(R.id.rl_session_record_detail_from_page)
        clSessionRecordDetailVisitorName = root.findViewById(R.id.cl_session_record_detail_visitor_name)
        clSessionRecordDetailVisitorPhone = root.findViewById(R.id.cl_session_record_detail_visitor_phone)
        clSessionRecordDetailVisitorEmailTag = root.findViewById(R.id.cl_session_record_detail_visitor_email_tag)
        clSessionRecordDetailVisitorIsvip = root.findViewById(R.id.cl_session_record_detail_visitor_isvip)
        clSessionRecordDetailTagParent = root.findViewById(R.id.cl_session_record_detail_tag_parent)
        tvServerNoteTemplateSelectScope = root.findViewById(R.id.tv_server_note_template_select_scope)
        tvServerNoteTemplateEdit = root.findViewById(R.id.tv_server_note_template_edit)
    }

    /**
     * Only the tag row and the template edit button take plain clicks; the field rows take long
     * clicks for copying. A row registered here without a matching branch in onLongClick still
     * consumes the press and does nothing.
     */
    private fun bindClickListeners() {
        llSessionRecordDetailTagParent.setOnClickListener(this)
        clSessionRecordDetailId.setOnLongClickListener(this)
        clSessionRecordStaffName.setOnLongClickListener(this)
        clSessionRecordStaffGroup.setOnLongClickListener(this)
        clSessionRecordEnterTime.setOnLongClickListener(this)
        clSessionRecordSessionStart.setOnLongClickListener(this)
        clSessionRecordSessionEnd.setOnLongClickListener(this)
        clSessionRecordSessionIp.setOnLongClickListener(this)
        rlSessionRecordFromDevice.setOnLongClickListener(this)
        clSessionRecordFromPage.setOnLongClickListener(this)
        clSessionRecordDetailVisitorName.setOnLongClickListener(this)
        clSessionRecordDetailVisitorPhone.setOnLongClickListener(this)
        clSessionRecordDetailVisitorEmailTag.setOnLongClickListener(this)
        clSessionRecordDetailVisitorIsvip.setOnLongClickListener(this)
        tvServerNoteTemplateEdit.setOnClickListener(this)
    }

    /**
     * A session counts as a group chat only when chatGroupId is positive. A null response, or an
     * id of zero or less, means a customer session.
     */
    private fun isChatGroup(response: SessionDetailResponse?): Boolean {
        return (response?.chatGroupId ?: 0L) > 0L
    }

    /**
     * Switches the info section between group and customer layout. The group view is visible
     * exactly when every customer row, the tag row and the customer views are hidden, and the
     * reverse.
     */
    private fun applyGroupOrCustomerMode(chatGroup: Boolean) {
        tvSessionRecordDetailCustomerInfoTitle.text = if (chatGroup) "群信息" else "客户信息"
        wecomGroupInfoView.visibility = if (chatGroup) View.VISIBLE else View.GONE
        val customerVisibility = if (chatGroup) View.GONE else View.VISIBLE
        clSessionRecordDetailVisitorName.visibility = customerVisibility
        clSessionRecordDetailVisitorPhone.visibility = customerVisibility
        clSessionRecordDetailVisitorEmailTag.visibility = customerVisibility
        clSessionRecordDetailVisitorIsvip.visibility = customerVisibility
        clSessionRecordDetailTagParent.visibility = customerVisibility
        wecomCustomerIdentityView.visibility = customerVisibility
        wecomCustomerInfoView.visibility = customerVisibility
        crmFieldsView?.visibility = customerVisibility
    }

    /**
     * Fetches the session detail and starts the other requests from it. When a user is present,
     * history is always requested, then either the browser link (foreign mode) or the worksheet
     * list, and CRM fields only for non-group sessions. Those requests are only enqueued, so
     * bindSessionFields fills the rows before their answers arrive. The group info request is sent
     * afterwards for group sessions.
     */
    private fun loadSessionRecordDetail() {
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectSessionRecordDetailApi(sessionId, PrefsStore.getTokenValue())
            .enqueue(object : FragmentCallback<QiyukfApiBase<SessionDetailResponse>>(this) {
                // On a network failure both lists fall back to the empty placeholder, and the
                // detail rows keep whatever the layout already shows.
                override fun onFail(call: Call<QiyukfApiBase<SessionDetailResponse>>, t: Throwable) {
                    super.onFail(call, t)
                    resetRecordViewContent()
                }

                override fun onResponse(response: QiyukfApiBase<SessionDetailResponse>) {
                    // A null result is handled as a failure even though the call itself completed.
                    if (response.result != null) {
                        sessionDetail = response.result
                        if (sessionDetail?.user != null) {
                            // user!! cannot throw here because of the null check just above. The
                            // history loader itself rejects a user id of 0.
                            loadHistorySessionList(sessionDetail!!.user!!.id)
                            if (AccountSession.isForeignMode()) {
                                loadEcoIframeList(sessionDetail!!.user!!.id, sessionDetail?.foreignId)
                            } else {
                                loadUserWorkSheetList(sessionDetail!!.user!!.id, sessionDetail!!.user!!.crmId)
                            }
                            if (!isChatGroup(sessionDetail)) {
                                loadCrmCustomDetailData(sessionDetail!!.user!!.id, sessionDetail!!.user!!.crmId, sessionDetail?.foreign)
                            }
                        }
                        bindSessionFields(response.result)
                        if (isChatGroup(sessionDetail)) {
                            loadWecomGroupInfoData(sessionDetail!!.chatGroupId)
                        }
                    } else {
                        resetRecordViewContent()
                        ToastUtil.showShort("获取会话记录信息失败，请稍后重试")
                    }
                }

                override fun onFinish(call: Call<QiyukfApiBase<SessionDetailResponse>>, hasError: Boolean) {
                    super.onFinish(call, hasError)
                }
            })
    }

    /**
     * Clears both lists and leaves each with only its empty placeholder, so no stale rows remain
     * after a failure.
     */
    private fun resetRecordViewContent() {
        llSessionRecordDetailOnlineParent.removeAllViews()
        inflateEmptyOnlineRecord()
        llSessionRecordDetailWorksheetParent.removeAllViews()
        inflateEmptyWorkSheetRecord()
    }

    /**
     * Turns an address string into a short location. Example: "[a, b, c]]" loses its first and
     * last two characters, giving "a, b, c". That splits into "a", " b" and " c", and the result
     * is "ab c": the first part with no space after it, then the second and third parts separated
     * by one space. A first part equal to the fixed country string becomes empty, so only the
     * other two parts remain.
     */
    private fun formatAddress(address: String?): String {
        var ip = "--"
        try {
            // Drops the first character and the last two, then splits on commas. A missing address,
            // or one shorter than three characters, throws here, which lands in the catch and
            // leaves "--". The isEmpty check below only runs after that.
            val sessionIp = address!!.substring(1, address.length - 2)
            val ipList = sessionIp.split(",")
            // Needs at least three comma-separated parts, otherwise "--" stays. Any parts after
            // the third are ignored.
            if (!TextUtils.isEmpty(address) && ipList.size > 2) {
                val province =
                    if (ipList[0] == "中国") "" else ipList[0].trim { it <= ' ' }
                ip = "$province${
                    ipList[1].trim { it <= ' ' }
                } ${
                    ipList[2].trim { it <= ' ' }
                }"
            }
        } catch (e: Exception) {
            // Any exception, including the substring one, is logged and the "--" default is
            // returned.
            Logger.i(
                "SessionUserInfoActivity",
                "getSessionIp is error address is $address",
                e,
            )
        }
        return ip
    }

    /**
     * Container for the tag chips. showUserTags adds chips to it, and a click on it opens the tag
     * screen.
     */
    private lateinit var llSessionRecordDetailTagParent: LinearLayout
    /**
     * Overlay shown once the tags no longer fit within the length budget in showUserTags.
     */
    private lateinit var flSessionRecordTagShadow: FrameLayout
    /**
     * Container for history rows. Its child count is limited by addHistorySessionView and
     * loadHistorySessionList.
     */
    private lateinit var llSessionRecordDetailOnlineParent: LinearLayout
    private lateinit var llSessionRecordDetailWorksheetParent: LinearLayout

    private lateinit var tvSessionRecordDetailNoTag: TextView

    private lateinit var ivSessionRecordDetailTagLabel: ImageView

    /**
     * Both branches need data that loads asynchronously, so a press before it arrives is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_session_record_detail_tag_parent -> {
                val detail = sessionDetail ?: return
                UserTagActivity.startFromFragment(
                    this,
                    detail.userTags,
                )
            }

            R.id.tv_server_note_template_edit -> {
                val serverNoteTemplates = this.serverNoteTemplates ?: return
                // 10001 is the request code that onActivityResult watches in order to reload
                // templates after editing. The templates list is cast to ArrayList, so the
                // response must hold one.
                ServerNoteTemplateEditActivity.startForResultFromFragment(
                    this,
                    10001,
                    serverNoteTemplates.templates as ArrayList<WorkSheetFilterEntry>,
                    serverNoteTemplates.switchable, sessionId
                )
            }
        }
    }

    /**
     * bindInfo(null, null) clears the group view first, so old group data is not shown while the
     * request runs.
     */
    private fun loadWecomGroupInfoData(groupNumber: Long) {
        wecomGroupInfoView.bindInfo(null, null)
        RPCApiFactory.create(QiyukfApi::class.java)
            .getWecomGroupInfo(groupNumber, PrefsStore.getTokenValue())
            .enqueue(object : FragmentCallback<QiyukfApiBase<WecomGroupInfo>>(this) {
                override fun onResponse(response: QiyukfApiBase<WecomGroupInfo>) {
                    // Drops the answer if the detail is no longer a group session or points to a
                    // different group, so a late response cannot overwrite newer data. It is also
                    // dropped when the fragment is no longer added, because requireContext and the
                    // view updates need an attached fragment.
                    if (!isChatGroup(sessionDetail) || sessionDetail?.chatGroupId != groupNumber) {
                        return
                    }
                    // A null result leaves the view in the cleared state set at the start of this
                    // method.
                    val result = response.result ?: return
                    if (!isAdded) {
                        return
                    }
                    // The first action opens the member list for this group and passes the session
                    // id, or 0 if no detail is loaded. The second action opens the tag screen with
                    // the group's own tags.
                    wecomGroupInfoView.bindInfoWithActions(
                        result,
                        {
                            WecomGroupMemberActivity.start(
                                requireContext(),
                                groupNumber,
                                sessionDetail?.id ?: 0L,
                                sessionDetail?.foreign
                            )
                        },
                        {
                            UserTagActivity.startFromFragment(
                                this@SessionRecordDetailFragment,
                                result.tags
                            )
                        }
                    )
                }
            })
    }

    /**
     * Loads the customer's CRM values for a non-group session and passes them, with the foreign
     * entries from the detail, to applyCrmFields. With no CRM id nothing is requested, and the
     * customer views keep what bindSessionFields gave them.
     */
    private fun loadCrmCustomDetailData(
        userId: Long,
        crmId: String?,
        foreignInfo: List<CrmCustomForeignResponse?>?,
    ) {
        if (crmId == null) return
        RPCApiFactory.create(QiyukfApi::class.java)
            .getSessionCrmDetail(crmId, PrefsStore.getTokenValue(), userId, sessionId)
            .enqueue(object : FragmentCallback<QiyukfApiBase<CrmCustomfieldsResponse?>>(this) {
                override fun onResponse(response: QiyukfApiBase<CrmCustomfieldsResponse?>) {
                    if (response.result != null) {
                        applyCrmFields(response.result!!, foreignInfo)
                    }
                }

                override fun onFinish(call: Call<QiyukfApiBase<CrmCustomfieldsResponse?>>, hasError: Boolean) {
                    super.onFinish(call, hasError)

                }
            })
    }

    /**
     * Third step of the template chain. Given the template's field definitions, it requests this
     * session's values and lets CrmCustomFieldsCallback merge them into those same field objects.
     */
    private fun loadCrmCustomFields(fields: List<CrmCustomfieldsResponse.CustomField>) {
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectCrmCustomFieldsApi(sessionId, PrefsStore.getTokenValue())
            .enqueue(CrmCustomFieldsCallback(fields, this))
    }

    /**
     * A nested class, not an inner one, so it reaches the fragment only through detailFragment,
     * which it needs for serverNoteCrmFieldsView. It changes the field objects in place before
     * handing the list to that view.
     */
    private class CrmCustomFieldsCallback(
        private val fields: List<CrmCustomfieldsResponse.CustomField>,
        private val detailFragment: SessionRecordDetailFragment,
    ) :
        FragmentCallback<QiyukfApiBase<CrmCustomfieldsResponse.CustomField>>(detailFragment) {

        /**
         * Fields with ids -1, -2 and -3 are filled from the returned record. -1 takes the status
         * and gets the same three labels getStatusText uses for 0, 1 and 2, while any other status
         * leaves its value as it was. -2 takes the category and its path, and -3 takes the
         * description. Any other field of type 6 holds JSON whose path string replaces the value.
         * All other fields keep the value they came with.
         */
        override fun onResponse(response: QiyukfApiBase<CrmCustomfieldsResponse.CustomField>) {
            if (response.result != null) {
                val byCrm = response.result
                for (field in fields) {
                    if (field.id == -1L) {
                        field.status = (byCrm?.status ?: 0)
                        // The type of the status field is forced to 1, whatever it was before.
                        field.type = (1)
                        if (byCrm.status == 0) {
                            field.setValue("未解决")
                        } else if (byCrm.status == 1) {
                            field.setValue("已解决")
                        } else if (byCrm.status == 2) {
                            field.setValue("解决中")
                        }
                    } else if (field.id == -2L) {
                        field.setCategory(byCrm?.category)
                        field.setValue(byCrm.category?.path)
                    } else if (field.id == -3L) {
                        field.description = (byCrm?.description)
                        field.setValue(byCrm.description)
                    } else if (field.type == 6) {
                        try {
                            // Example: a value of {"path":"x/y"} becomes x/y. Parsed JSON without
                            // a path key, or a null parse result, becomes an empty string. Text
                            // that makes the parse throw is printed and left unchanged.
                            val object_ = JsonUtils.parseObject(field.value)
                            field.value = (if ((object_ != null)
                                && object_.has("path")
                                && object_.getString("path") != null
                            ) object_.getString("path") else "")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                detailFragment.serverNoteCrmFieldsView?.setFieldDatas(fields)
            }
        }
    }

    /**
     * Loads the visitor's history sessions and skips the current one. A user id of 0 shows a toast
     * and sends no request.
     */
    private fun loadHistorySessionList(userId: Long) {
        if (userId == 0L) {
            ToastUtil.showLong("获取服务记录失败")
            return
        }
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectHistorySessionApi(
                userId,
                7,
                0,
                0,
                PrefsStore.getTokenValue()
            )
            .enqueue(object :
                FragmentCallback<QiyukfApiBase<List<HistorySessionEntry>>>(this) {
                override fun onResponse(response: QiyukfApiBase<List<HistorySessionEntry>>) {
                    if (response.result != null) {
                        // Reloads, such as after request 8 in onActivityResult, start from an
                        // empty container.
                        llSessionRecordDetailOnlineParent.removeAllViews()
                        // && binds tighter than ||, so this reads: the only entry is the current
                        // session, or the list is empty. Both cases show the placeholder, because
                        // nothing else would be listed.
                        if (response.result != null && response.result!!.size == 1 && response.result!![0]?.id == sessionDetail?.id || response.result?.size == 0) {
                            inflateEmptyOnlineRecord()
                        } else {
                            for (data in response.result!!) {
                                // Six children means five rows plus the more row from
                                // addHistorySessionView, so the rest of the list is dropped. This
                                // return leaves onResponse, not only the loop.
                                if (llSessionRecordDetailOnlineParent.childCount >= 6) return
                                // The current session is skipped, so it never appears among its
                                // own history rows.
                                if (data?.id != sessionDetail?.id) addHistorySessionView(data, userId, sessionDetail?.id)
                            }
                        }
                    } else {
                        llSessionRecordDetailOnlineParent.removeAllViews()
                        inflateEmptyOnlineRecord()
                        ToastUtil.showShort("获取会话记录信息失败，请稍后重试")
                    }
                }

                override fun onFinish(
                    call: Call<QiyukfApiBase<List<HistorySessionEntry>>>?,
                    hasError: Boolean,
                ) {
                    super.onFinish(call, hasError)
                }
            })
    }

    /**
     * Used in foreign mode instead of the worksheet list. On success the container holds only one
     * row, which opens the returned string as a URL in BrowserActivity. A null result leaves the
     * container as it was, with no placeholder and no toast.
     */
    private fun loadEcoIframeList(userId: Long, foreignId: String?) {
        RPCApiFactory.create(QiyukfApi::class.java)
            .getEcoIframeList(
                userId,
                null,
                foreignId,
                PrefsStore.getTokenValue()
            )
            .enqueue(object :
                FragmentCallback<QiyukfApiBase<String>>(this) {
                override fun onResponse(response: QiyukfApiBase<String>) {
                    if (response.result != null) {
                        // Clearing first stops repeated responses from stacking several link rows.
                        llSessionRecordDetailWorksheetParent.removeAllViews()
                        val rootView = LayoutInflater.from(context).inflate(R.layout.include_click_to_more2, null)
                        rootView.setOnClickListener {
                            BrowserActivity.startUrl(context, response.result)
                        }
                        llSessionRecordDetailWorksheetParent.addView(rootView)
                    }
                }

            })
    }

    /**
     * Fills the worksheet container with the visitor's worksheets. Six items give five rows plus
     * the more row, because addWorkSheetView switches to the more row at five children.
     */
    private fun loadUserWorkSheetList(userId: Long, customerCrmId: String) {
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectUserWorkSheetListApi(
                userId,
                6,
                0,
                6,
                PrefsStore.getTokenValue()
            )
            .enqueue(object :
                FragmentCallback<QiyukfApiBase<List<UserWorkSheetItem>>>(this) {
                override fun onResponse(response: QiyukfApiBase<List<UserWorkSheetItem>>) {
                    if (response.result != null) {
                        // Removing the old rows first stops a reload from appending to the
                        // previous list.
                        llSessionRecordDetailWorksheetParent.removeAllViews()
                        // An empty list and a null result both end with the placeholder, but only
                        // a null result also shows the error toast.
                        if (response.result?.size == 0) {
                            inflateEmptyWorkSheetRecord()
                        } else {
                            for (data in response.result!!) {
                                addWorkSheetView(data, userId, sessionDetail?.id)
                            }
                        }
                    } else {
                        llSessionRecordDetailWorksheetParent.removeAllViews()
                        inflateEmptyWorkSheetRecord()
                        ToastUtil.showShort("获取工单信息失败，请稍后重试")
                    }
                }

                override fun onFinish(
                    call: Call<QiyukfApiBase<List<UserWorkSheetItem>>>,
                    hasError: Boolean,
                ) {
                    super.onFinish(call, hasError)
                }
            })
    }

    /**
     * Builds the tag chips. With no tags, the no-tag text is shown and the label icon is hidden.
     */
    private fun showUserTags(tags: List<UserTagsBean>?) {
        if (tags.isNullOrEmpty()) {
            tvSessionRecordDetailNoTag.visibility = View.VISIBLE
            ivSessionRecordDetailTagLabel.visibility = View.GONE
            return
        } else {
            tvSessionRecordDetailNoTag.visibility = View.GONE
            flSessionRecordTagShadow.visibility = View.GONE
            ivSessionRecordDetailTagLabel.visibility = View.VISIBLE
            // Tags are added until their names exceed 15 characters in total; then the shadow is shown
            var tagLength = 0
            tags.forEach { data ->
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_session_tag, null)
                val tvTagName = view.findViewById<TextView>(R.id.tvTagName)
                tvTagName.background = DrawableUtil.createDrawable(data.color)
                tvTagName.text = data.name
                // The first tag is always added, whatever its length. Example with name lengths 4,
                // 6 and 7: the totals go 4, 10, then 17, so the first two chips are added and the
                // third shows the shadow instead. This return leaves showUserTags entirely because
                // forEach is inline, so later tags are never added. A first tag with an empty name
                // keeps the total at 0, so the next tag is also handled as the first.
                if (tagLength == 0) {
                    llSessionRecordDetailTagParent.addView(view)
                    tagLength += data.name.length
                } else {
                    tagLength += data.name.length
                    if (tagLength > 15) {
                        flSessionRecordTagShadow.visibility = View.VISIBLE
                        return
                    }
                    llSessionRecordDetailTagParent.addView(view)
                }
            }
        }
    }

    /**
     * Applies the CRM answer to the customer section. It checks the group flag again because the
     * detail may have changed while the request ran. The two customer views are drawn again with
     * the CRM response added to the platform and user they got from bindSessionFields.
     */
    private fun applyCrmFields(
        response: CrmCustomfieldsResponse,
        foreignInfo: List<CrmCustomForeignResponse?>?
    ) {
        if (isChatGroup(sessionDetail)) return
        crmFieldsView?.setFieldDatas(response.customFieldValues)
        if (foreignInfo != null) {
            crmFieldsView?.setForeignDatas(foreignInfo)
        }
        wecomCustomerIdentityView.apply {
            showBasicDetail(sessionDetail?.platform, sessionDetail?.user, response)
        }
        wecomCustomerInfoView.apply {
            showWecomDetail(sessionDetail?.platform, sessionDetail?.user, response)
        }
    }

    /**
     * Writes the detail into the session and visitor rows, then switches between group and
     * customer layout. It runs once for each successful detail response.
     */
    private fun bindSessionFields(response: SessionDetailResponse) {
        tvSessionRecordDetailId.text = response.id.toString()
        // Robot sessions show a fixed label instead of a staff name. With no kefu, the staff text
        // stays as it was.
        if (response.isRobot) {
            tvSessionRecordDetailStaff.text = "机器人"
        } else {
            if (response.kefu != null) {
                tvSessionRecordDetailStaff.text = response.kefu.realname
            }
        }
        tvSessionRecordDetailStaffGroup.text =
            if (TextUtils.isEmpty(response.categoryDescription)) "--" else response.categoryDescription
        tvSessionRecordDetailEnterTime.text = TimeUtil.formatShortTime(response.inTime)
        tvSessionRecordDetailSessionStart.text = TimeUtil.formatShortTime(response.startTime)
        // The end time is shown only when closeTime is not -1 and the account setting allows it;
        // otherwise "--" is shown.
        if (response.closeTime != -1L && AccountSession.isShowSessionEnd()) {
            tvSessionRecordDetailSessionEnd.text = TimeUtil.formatShortTime(response.closeTime)
        } else {
            tvSessionRecordDetailSessionEnd.text = "--"
        }
        tvSessionRecordDetailIp.text = formatAddress(response.address)
        tvSessionRecordDetailFromDevice.text = response.terminalStr
        ivSessionDetailDeviceIcon.visibility = View.VISIBLE
        // The icon is chosen from getPlatformContainH5, not from platform. The icon view is made
        // visible even when the default icon is chosen.
        ivSessionDetailDeviceIcon.setImageResource(getPlatformIconRes(response.getPlatformContainH5()))
        // A referrer with a title becomes a tappable link. LinkMovementMethod is needed so the
        // span receives taps.
        if (response.referrer != null && !TextUtils.isEmpty(response.referrer.title)) {
            tvSessionRecordDetailFromPage.text = TextSpans.createLinkSpan(context, response.referrer.title, response.referrer.url)
            tvSessionRecordDetailFromPage.movementMethod = LinkMovementMethod.getInstance()
        } else {
            tvSessionRecordDetailFromPage.text = "--"
        }

        tvSessionRecordDetailVisitorName.text = if (TextUtils.isEmpty(response.user?.realname)) "--" else response.user?.realname
        tvSessionRecordDetailVisitorPhone.text = if (TextUtils.isEmpty(response.user?.mobile)) "--" else response.user?.mobile
        tvSessionRecordDetailVisitorEmail.text = if (TextUtils.isEmpty(response.user?.email)) "--" else response.user?.email
        // Any non-zero vipLevel, negative values included, shows the fixed yes label; null or 0
        // shows "--".
        tvSessionRecordDetailVisitorIsVip.text = if ((response.user?.vipLevel ?: 0) != 0) "是" else "--"
        // These first calls pass no CRM data. applyCrmFields draws both views again with it once
        // the CRM request returns.
        wecomCustomerIdentityView.showBasicDetail(response.platform, response.user)
        wecomCustomerInfoView.showWecomDetail(response.platform, response.user)
        showUserTags(response.userTags)
        applyGroupOrCustomerMode(isChatGroup(response))
    }

    /**
     * Worksheet status colour: 10 is blue3, 25 is green and every other value is gray2.
     */
    private fun setStatusTextColor(
        tvServiceStatus: TextView,
        status: Int,
    ) {
        if (status == 10) {
            tvServiceStatus.setTextColor(resources.getColor(R.color.blue3))
        } else if (status == 25) {
            tvServiceStatus.setTextColor(resources.getColor(R.color.green))
        } else {
            tvServiceStatus.setTextColor(resources.getColor(R.color.gray2))
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 1 stores a category parsed from JSON, request 8
     * reloads history and copies the edited description, and 10001 reloads the templates.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (data != null) {
            when (requestCode) {
                1 -> {
                    val jsonData = data.getStringExtra("data")
                    // An empty or missing payload leaves the category unchanged, and malformed
                    // JSON is caught and ignored in the same way.
                    if (TextUtils.isEmpty(jsonData)) return
                    try {
                        val categoryData = Gson().fromJson(jsonData, CategoryBean::class.java)
                        sessionDetail?.category = categoryData
                    } catch (e: Exception) {

                    }
                }

                8 -> {
                    if (sessionDetail != null && sessionDetail!!.user != null) {
                        loadHistorySessionList(sessionDetail!!.user!!.id)
                    }
                    // The cast needs the extra to be a ChatSession, so a missing extra makes the
                    // cast throw. sessionDetail!! below also needs a loaded detail.
                    val tag = data.getSerializableExtra(
                        "MODIFY_REMARK_DATA_TAG",
                    ) as ChatSession
                    sessionDetail!!.description =
                        if (TextUtils.isEmpty(tag.description)) "" else tag.description
                }
            }
        }

        // Checked outside the data null test, so templates are reloaded after editing even when
        // the result carries no Intent.
        if (requestCode == 10001) {
            loadServerNoteTemplates()
        }
    }

    /**
     * First step of the service-note chain. Each success sends the next request, and the chain
     * ends in CrmCustomFieldsCallback.
     */
    private fun loadServerNoteTemplates() {
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectServerNoteTemplateListApi(sessionId, PrefsStore.getTokenValue())
            .enqueue(
                object :
                    FragmentCallback<QiyukfApiBase<ServerNoteTemplateListResponse>>(this) {
                    override fun onResponse(response: QiyukfApiBase<ServerNoteTemplateListResponse>) {
                        if (response.result != null) {
                            serverNoteTemplates = response.result
                            // The first template is shown, marked selected and has its fields
                            // fetched; with no templates there is nothing to show.
                            val first = serverNoteTemplates!!.templates?.firstOrNull() ?: return
                            tvServerNoteTemplateSelectScope.text = first.name
                            // The flag is set on the object held in serverNoteTemplates, so the
                            // list passed to the edit screen later carries it.
                            first.isSelected = true
                            loadServerNoteCustomFields(first.id)
                        }
                    }
                })
    }

    /**
     * Second step of the chain: fetches the field definitions of the chosen template and passes
     * them to loadCrmCustomFields. A null result ends the chain.
     */
    private fun loadServerNoteCustomFields(templateId: Int) {
        RPCApiFactory.create(QiyukfApi::class.java)
            .selectServerNoteCustomFieldsApi(sessionId, templateId, PrefsStore.getTokenValue())
            .enqueue(
                object :
                    FragmentCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>>(this) {
                    override fun onResponse(response: QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>) {
                        if (response.result != null) {
                            loadCrmCustomFields(response.result!!)
                        }
                    }
                })
    }

    /**
     * Matches the pressed view by identity, so each row copies the text of its own value view,
     * exactly as displayed, "--" included. It always returns true, so every long press is
     * consumed, including presses on views with no branch.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v) {
            clSessionRecordDetailId -> {
                copyToClipboard(tvSessionRecordDetailId.text.toString())
            }

            clSessionRecordStaffName -> {
                copyToClipboard(tvSessionRecordDetailStaff.text.toString())
            }

            clSessionRecordStaffGroup -> {
                copyToClipboard(tvSessionRecordDetailStaffGroup.text.toString())
            }

            clSessionRecordEnterTime -> {
                copyToClipboard(tvSessionRecordDetailEnterTime.text.toString())
            }

            clSessionRecordSessionStart -> {
                copyToClipboard(tvSessionRecordDetailSessionStart.text.toString())
            }

            clSessionRecordSessionEnd -> {
                copyToClipboard(tvSessionRecordDetailSessionEnd.text.toString())
            }

            clSessionRecordSessionIp -> {
                copyToClipboard(tvSessionRecordDetailIp.text.toString())
            }

            clSessionRecordFromPage -> {
                copyToClipboard(tvSessionRecordDetailFromPage.text.toString())
            }

            rlSessionRecordFromDevice -> {
                copyToClipboard(tvSessionRecordDetailFromDevice.text.toString())
            }

            clSessionRecordDetailVisitorName -> {
                copyToClipboard(tvSessionRecordDetailVisitorName.text.toString())
            }

            clSessionRecordDetailVisitorPhone -> {
                copyToClipboard(tvSessionRecordDetailVisitorPhone.text.toString())
            }

            clSessionRecordDetailVisitorEmailTag -> {
                copyToClipboard(tvSessionRecordDetailVisitorEmail.text.toString())
            }

            clSessionRecordDetailVisitorIsvip -> {
                copyToClipboard(tvSessionRecordDetailVisitorIsVip.text.toString())
            }
        }

        return true
    }

    /**
     * Opens the copy dialog from ViewUtils with the hosting activity and the given text.
     */
    private fun copyToClipboard(content: String) {
        ViewUtils.showCopyDialog(activity, content)
    }

    /**
     * Matches the platform string to an icon, ignoring case. wx_ma and wx_sdk share one icon, and
     * any unlisted or empty value gets the default icon.
     */
    private fun getPlatformIconRes(platform: String): Int {
        return when {
            "web".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_web1
            }

            "H5".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_h51
            }

            "wx".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_wx1
            }

            "wb".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_wb1
            }

            "wx_ma".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_wxma1
            }

            "wx_sdk".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_wxma1
            }

            "open".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_open1
            }

            "wx_work".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_wxwork1
            }

            "douyin".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_douyin1
            }

            "baidu".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_baidu1
            }

            "wxkf".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_wxkf1
            }

            "facebook".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_facebook1
            }

            "line".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_line
            }

            "twitter".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_twitter1
            }

            "xiaohongshu".equals(platform, ignoreCase = true) -> {
                R.drawable.icon_platform_xiaohongshu1
            }

            else -> {
                R.drawable.icon_detail_state_paltform_default
            }
        }
    }

    /**
     * These lateinit views are declared apart from the others but are bound in bindViews like the
     * rest. Reading one before bindViews runs throws.
     */
    private lateinit var ivSessionDetailDeviceIcon: ImageView
    private lateinit var tvSessionRecordDetailCustomerInfoTitle: TextView
    private lateinit var tvSessionRecordDetailVisitorName: TextView
    private lateinit var tvSessionRecordDetailVisitorPhone: TextView
    private lateinit var tvSessionRecordDetailVisitorEmail: TextView
    private lateinit var tvSessionRecordDetailVisitorIsVip: TextView
    private lateinit var clSessionRecordDetailId: ConstraintLayout
    private lateinit var clSessionRecordStaffName: ConstraintLayout
    private lateinit var clSessionRecordStaffGroup: ConstraintLayout
    private lateinit var clSessionRecordEnterTime: ConstraintLayout
    private lateinit var clSessionRecordSessionStart: ConstraintLayout

    /**
     * Removes this session's callback from SessionManager2, keyed by the loaded detail id. With no
     * detail loaded, nothing is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (sessionDetail != null) {
            SessionManager2.getInstance().removeCallback(sessionDetail!!.id)
        }
    }
}
