/*
 * Shows one chat session's detail inside a tab: staff, times, address, source device and page,
 * service category, status, remark, visitor fields and user tags. It also lists the visitor's
 * earlier sessions and work sheets (or a single web-page entry) and fills in CRM custom fields.
 * After the activity is created, the session id is read from the tab data, views are bound and
 * listeners set, and one request loads the session detail. That request's success handler starts
 * the history, work sheet or page, and custom-field requests for the session's user, then renders
 * the detail. The loaded detail lives in one field that click handlers and activity results read
 * and update: remark edits come back with request code 8 and category picks with code 1.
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
import com.qiyukf.common.AppConfig
import com.qiyukf.common.util.ColorUtils
import com.qiyukf.common.util.tools.AppUserInfo
import com.qiyukf.common.util.helper.DisplayUtils
import com.qiyukf.common.utils.helper.ToastUtils
import com.qiyukf.desk.application.AppPermissions
import com.qiyukf.desk.application.AppSettings
import com.qiyukf.desk.model.constant.SessionStatus
import com.qiyukf.desk.model.staff.ChatSession
import com.qiyukf.desk.model.staff.SessionRemark
import util2.ClipboardUtil
import com.qiyukf.desk.ui.chat.activity.info.RemarkActivity
import com.qiyukf.desk.ui.chat.activity.info.SessionServiceAllActivity
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity
import com.qiyukf.desk.ui.chat.helper.ReferrerHelper
import com.qiyukf.desk.ui.main.BrowserActivity
import com.qiyukf.desk.ui.main.SelectModifySheetCategoryActivity
import com.qiyukf.desk.ui.main.category.SheetCategoryOption
import com.qiyukf.desk.ui.main.staff.activity.UserTagActivity
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView
import com.qiyukf.desk.ui.pager.TabFragment
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity
import com.qiyukf.logmodule.Logger2
import com.qiyukf.rpccommonlib.RpcClient
import com.qiyukf.rpccommonlib.callback.ActivityRpcCallback
import com.qiyukf.rpccommonlib.callback.RpcCallback
import com.qiyukf.rpcinterface.model.ApiResponse
import com.qiyukf.rpcinterface.model.session.CrmCustomFields
import com.qiyukf.rpcinterface.model.session.ForeignData
import com.qiyukf.rpcinterface.model.session.HistorySession
import com.qiyukf.rpcinterface.model.session.SessionDetail
import com.qiyukf.rpcinterface.model.user.Category
import com.qiyukf.rpcinterface.model.user.UserTag
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem
import com.qiyukf.rpcinterface.model.worksheet.WorkSheetSummary
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.unicorn.R
import retrofit2.Call

/**
 * The fragment is both the click and the long-click listener for its rows. onClick dispatches on
 * the view id and onLongClick on the view instance itself.
 */
class SessionUserInfoFragment : TabFragment(), View.OnClickListener, View.OnLongClickListener {
    private var crmCustomFieldsView: CrmCustomFieldsView? = null
    /**
     * Id of the session to load. It stays 0 when the tab data is not a Long, and that 0 is still
     * sent in the detail request.
     */
    private var sessionId: Long = 0
    /**
     * Detail returned by the server, null until a successful response carries a result. onClick,
     * onActivityResult, the list builders and onDestroy all read it, and the remark and category
     * results write back into it.
     */
    private var sessionDetail: SessionDetail? = null

    // 工单记录
    private lateinit var llSessionRecordDetailWorksheetParent: LinearLayout
    private lateinit var tvSessionRecordDetailVisitorName: TextView
    private lateinit var tvSessionRecordDetailVisitorPhone: TextView
    private lateinit var tvSessionRecordDetailVisitorEmail: TextView
    private lateinit var tvSessionRecordDetailVisitorIsVip: TextView
    private lateinit var tvSessionRecordDetailStaff: TextView
    private lateinit var tvSessionRecordDetailEnterTime: TextView
    private lateinit var tvSessionRecordDetailNoTag: TextView
    private lateinit var tvSessionRecordDetailSessionEnd: TextView
    private lateinit var ivSessionRecordDetailTagLabel: ImageView
    private lateinit var clSessionRecordDetailId: ConstraintLayout
    private lateinit var clSessionRecordStaffName: ConstraintLayout
    private lateinit var clSessionRecordStaffGroup: ConstraintLayout
    private lateinit var clSessionRecordEnterTime: ConstraintLayout
    private lateinit var clSessionRecordSessionStart: ConstraintLayout
    private lateinit var clSessionRecordSessionEnd: ConstraintLayout
    private lateinit var clSessionRecordSessionIp: ConstraintLayout
    private lateinit var rlSessionRecordFromDevice: RelativeLayout
    private lateinit var clSessionRecordFromPage: ConstraintLayout
    private lateinit var clSessionRecordDetailVisitorName: ConstraintLayout
    private lateinit var clSessionRecordDetailVisitorPhone: ConstraintLayout
    private lateinit var clSessionRecordDetailVisitorEmailTag: ConstraintLayout
    private lateinit var clSessionRecordDetailVisitorIsvip: ConstraintLayout
    private lateinit var tvSessionRecordDetailId: TextView
    private lateinit var tvSessionRecordDetailStaffGroup: TextView
    private lateinit var tvSessionRecordDetailSessionStart: TextView
    private lateinit var tvSessionRecordDetailIp: TextView
    private lateinit var tvSessionRecordDetailFromDevice: TextView
    private lateinit var ivSessionDetailDeviceIcon: ImageView
    private lateinit var tvSessionRecordDetailFromPage: TextView
    private lateinit var tvSessionRecordDetailServiceCategory: TextView
    private lateinit var tvSessionRecordDetailServiceStatus: TextView
    private lateinit var tvSessionRecordDetailServiceRemarks: TextView
    private lateinit var llSessionRecordDetailTagParent: LinearLayout
    private lateinit var flSessionRecordTagShadow: FrameLayout
    private lateinit var clSessionRecordDetailRemarkParent: ConstraintLayout
    private lateinit var clSessionRecordDetailServiceCategoryParent: ConstraintLayout
    private lateinit var llSessionRecordDetailOnlineParent: LinearLayout // 历史会话
    /**
     * Adds the empty-state row to the earlier-sessions list. Callers clear the list first, so the
     * placeholder ends up as the only child.
     */
    private fun addEmptyOnlineView() {
        val view = LayoutInflater.from(context).inflate(R.layout.item_empty_layout, null)
        llSessionRecordDetailOnlineParent.addView(view)
    }

    /**
     * Order matters here. sessionId must be parsed before the request is built, and the lateinit
     * views must be bound before listeners are set or any response callback touches them. This
     * runs after onCreateView, so getView() inside bindViews is non-null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        parseIntent()
        bindViews()
        setClickListeners()
        requestSessionDetail()
    }

    /**
     * Inflates without a parent, so no container layout params are applied to the root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_session_info, null)
    }

    /**
     * When a detail was loaded, tells the shared session store to release the entry for that
     * session's id. If the request never succeeded, nothing is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(sessionDetail!=null) {
            val sessionStore = AppSettings.getSessionStore()
            sessionStore.releaseSession(sessionDetail!!.id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Code 8 comes back from the remark editor started in onClick. The earlier-session
            // list is reloaded first, then the edited ChatSession is read from the result and its
            // description becomes the stored remark. An empty description is stored as an empty
            // string and shown as the no-remark text.
            if (requestCode == 8) {
                if (sessionDetail != null && sessionDetail!!.user != null) {
                    val id = sessionDetail!!.user.id
                    fetchHistorySessions(id)
                }
                // A result without the ChatSession extra throws a NullPointerException here rather
                // than being ignored.
                val session =  data.getSerializableExtra("MODIFY_REMARK_DATA_TAG") as ChatSession? ?: throw NullPointerException("null cannot be cast to non-null type com.qiyukf.desk.model.staff.UnicornSession")
                sessionDetail!!.description = if(TextUtils.isEmpty(session.description)) "" else session.description
                tvSessionRecordDetailServiceRemarks.text = if(TextUtils.isEmpty(session.description)) getString(R.string.no_remark) else session.description
            }
            // Request code 1 is also passed to WorkSheetDetailActivity.launchFromFragment. A result
            // without a "data" string, or one that is not Category JSON, is ignored and the
            // category stays as it was.
            if(requestCode==1) {
                val result = data.getStringExtra("data")
                if (TextUtils.isEmpty(result)) {
                    return
                }
                try {
                    // The parsed category replaces the one in the stored detail, so the next
                    // category-picker launch in onClick preselects its id. An empty path shows the
                    // choose-category prompt instead of the path.
                    val category = Gson().fromJson(result, Category::class.java)
                    tvSessionRecordDetailServiceCategory.text = if(TextUtils.isEmpty(category.path)) "请选择分类" else category.path
                    if(sessionDetail!=null) {
                        sessionDetail!!.category = category
                    }
                } catch (e: Exception) {
                    return
                }
            }
        }
    }



    /**
     * Puts the text on the clipboard through the host activity.
     */
    private fun copyText(text: String) {
        ClipboardUtil.copy(activity, text)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Copies the session id, category id, status and description into a SessionRemark for
            // the remark editor. The edited result returns through onActivityResult with code 8.
            R.id.cl_session_record_detail_remark_parent -> {
                val remark = SessionRemark()
                remark.sessionId = sessionDetail!!.id
                remark.categoryId = sessionDetail!!.category.id
                remark.statusValue = sessionDetail!!.status
                remark.decoration = sessionDetail!!.description
                RemarkActivity.startForResult(this, remark, 8)
            }
            // Opens the category picker only once the detail is loaded, preselecting the current
            // category id, or 0 when the session has no category. The picked category returns with
            // code 1.
            R.id.cl_session_record_detail_service_category_parent -> if (sessionDetail != null) SelectModifySheetCategoryActivity.startForResult(this, 1, sessionId, SheetCategoryOption(0, if(sessionDetail!=null) if(sessionDetail!!.category!=null) sessionDetail!!.category.id else 0 else 0))
            // Opens the tag screen with the loaded user's tags. Nothing happens before the detail
            // arrives.
            R.id.ll_session_record_detail_tag_parent -> {
                if (sessionDetail != null) {
                    UserTagActivity.start(this, sessionDetail!!.userTags)
                }
            }
        }
    }

    /**
     * 添加会话记录页
     */
    private fun addOnlineRecord(session: HistorySession?, id: Long, currentId: Long?) {
        // Caps the list: once five children exist, this call adds a single view-all row instead of
        // a session and returns. Example: with seven earlier sessions, the first five become rows
        // and the sixth call adds the view-all row, making six children; fetchHistorySessions then
        // stops at the seventh. The view-all row opens the full list with type 1, the user id and
        // the current session id, or 0 when no detail is loaded.
        if (llSessionRecordDetailOnlineParent.childCount >= 5) {
            val lookAllView = LayoutInflater.from(context).inflate(R.layout.layout_session_look_all_view, null)
            lookAllView.setOnClickListener {
                SessionServiceAllActivity.start(activity, 1, id, currentId ?: 0L, true, 0)
            }
            llSessionRecordDetailOnlineParent.addView(lookAllView)
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_session_record_list_item, null)
        val tvSessionRecordCategory = view.findViewById<TextView>(R.id.tv_session_record_category_item)
        val tvSessionRecordStatus = view.findViewById<TextView>(R.id.tv_session_record_status_item)
        val tvSessionRecordTime = view.findViewById<TextView>(R.id.tv_session_record_time_item)
        val tvSessionRecordDesc = view.findViewById<TextView>(R.id.tv_session_record_desc)
        // An empty category path falls back to the no-category label. The status is read as an Int
        // and mapped to the same text and colour rules used by getStatusText and getStatusColor.
        tvSessionRecordCategory.text = if (TextUtils.isEmpty(session?.category!!.path)) "无分类" else session!!.category.path
        tvSessionRecordStatus.text = getStatusText(session!!.status!!.toInt())
        tvSessionRecordStatus.setTextColor(getStatusColor(session.status!!.toInt()))
        tvSessionRecordTime.text = AppUserInfo.formatShortTime(session.startTime)
        tvSessionRecordDesc.text = session.description
        // Tapping a row converts the history entry to a ChatSession and opens its message history.
        view.setOnClickListener {
            MessageHistoryActivity.startForResult(this, ChatSession.transferHistorySession(session), 1, 0, 8)
        }
        llSessionRecordDetailOnlineParent.addView(view)
    }

    /**
     * Maps 0 and 1 to their own labels; every other value, negative ones included, keeps the
     * default label. Example: status 2 returns the default text.
     */
    private fun getStatusText(status: Int): String {
        var str = "解决中"
        if (status == 0) {
            str = "未解决"
        } else if (status == 1) {
            str = "已解决"
        }
        return str
    }

    /**
     * Follows the same cases as getStatusText. Status 0 and status 1 each have their own colour
     * resource, and any other value keeps the default resource read first.
     */
    private fun getStatusColor(status: Int): Int {
        var color = resources.getColor(R.color.color_0066FF)
        if (status == 0) {
            color = resources.getColor(R.color.red_FF354C)
        } else if (status == 1) {
            color = resources.getColor(R.color.green_00D679)
        }
        return color
    }

    /**
     * 添加工单记录页
     */
    private fun addWorksheetRecord(summary: WorkSheetSummary?, id: Long, currentId: Long?) {
        // Same cap as addOnlineRecord, using type 2 for the view-all screen. Example: with six
        // summaries, the first five become rows and the sixth call adds the view-all row and
        // returns.
        if (llSessionRecordDetailWorksheetParent.childCount >= 5) {
            val lookAllView = LayoutInflater.from(activity).inflate(R.layout.layout_session_look_all_view, null)
            lookAllView.setOnClickListener {
                SessionServiceAllActivity.start(activity, 2, id, currentId ?: 0L, false, 0)
            }
            llSessionRecordDetailWorksheetParent.addView(lookAllView)
            return
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_worksheet_record_list_item, null)
        val tvRecordStat = view.findViewById<TextView>(R.id.tv_worksheet_record_stat)
        val tvRecordTitle = view.findViewById<TextView>(R.id.tv_worksheet_record_title)
        val tvRecordWorksheetId = view.findViewById<TextView>(R.id.tv_record_worksheet_id)
        val tvRecordCreateTime = view.findViewById<TextView>(R.id.tv_record_create_time)
        tvRecordTitle.text = summary?.workSheetTitle ?: ""
        tvRecordWorksheetId.text = summary?.id.toString()
        tvRecordStat.text = summary?.actionStatusDesc
        setWorkSheetStateColor(tvRecordStat, summary!!.workSheetStatus)
        tvRecordCreateTime.text = AppUserInfo.formatShortTime(summary.startTime)
        tvRecordTitle.compoundDrawablePadding = DisplayUtils.dp2px(5.0f)
        // Tapping a row opens the sheet's detail from a WorkSheetItem that carries only the
        // summary's id.
        view.setOnClickListener {
            val workSheet = WorkSheetItem()
            workSheet.id = summary.id
            WorkSheetDetailActivity.launchFromFragment(this, workSheet, 1)
        }
        llSessionRecordDetailWorksheetParent.addView(view)
    }


    /**
     * States 10 and 25 each get their own colour resource; any other state gets the default
     * resource.
     */
    private fun setWorkSheetStateColor(tv: TextView, state: Int) {
        when (state) {
            10 -> {
                tv.setTextColor(resources.getColor(R.color.color_0066FF))
            }
            25 -> {
                tv.setTextColor(resources.getColor(R.color.color_worksheet_state))
            }
            else -> {
                tv.setTextColor(resources.getColor(R.color.ysf_black_222222))
            }
        }
    }

    /**
     * Adds the empty-state row to the work sheet area. Both the work sheet results and
     * clearSessionViews use it.
     */
    private fun addEmptyWorksheetView() {
        val view = LayoutInflater.from(context).inflate(R.layout.item_empty_layout, null)
        llSessionRecordDetailWorksheetParent.addView(view)
    }

    /**
     * Leaves sessionId at its current value (0 on first creation) when the tab data is missing or
     * of another type.
     */
    private fun parseIntent() {
        if (tabData.data is Long) {
            sessionId = tabData.data as Long
        }
    }

    /**
     * Throws if called before the view exists. Every lateinit view field is assigned here, and a
     * field left out would throw on its first access.
     */
    private fun bindViews() {
        val view=getView()!!
        llSessionRecordDetailWorksheetParent = view.findViewById(R.id.ll_session_record_detail_worksheet_parent)
        tvSessionRecordDetailId = view.findViewById(R.id.tv_session_record_detail_id)
        clSessionRecordDetailRemarkParent = view.findViewById(R.id.cl_session_record_detail_remark_parent)
        clSessionRecordDetailServiceCategoryParent = view.findViewById(R.id.cl_session_record_detail_service_category_parent)

        tvSessionRecordDetailStaff = view.findViewById(R.id.tv_session_record_detail_staff)
        tvSessionRecordDetailStaffGroup = view.findViewById(R.id.tv_session_record_detail_staff_group)
        tvSessionRecordDetailEnterTime = view.findViewById(R.id.tv_session_record_detail_enter_time)
        tvSessionRecordDetailSessionStart = view.findViewById(R.id.tv_session_record_detail_session_start)
        tvSessionRecordDetailSessionEnd = view.findViewById(R.id.tv_session_record_detail_session_end) //会话结束
        tvSessionRecordDetailIp = view.findViewById(R.id.tv_session_record_detail_ip)
        tvSessionRecordDetailFromDevice = view.findViewById(R.id.tv_session_record_detail_from_device)
        ivSessionDetailDeviceIcon = view.findViewById(R.id.iv_session_detail_device_icon)

        tvSessionRecordDetailFromPage = view.findViewById(R.id.tv_session_record_detail_from_page)
        tvSessionRecordDetailServiceCategory = view.findViewById(R.id.tv_session_record_detail_service_category)
        tvSessionRecordDetailServiceStatus = view.findViewById(R.id.tv_session_record_detail_service_status)
        tvSessionRecordDetailServiceRemarks = view.findViewById(R.id.tv_session_record_detail_service_remarks)

        tvSessionRecordDetailVisitorName = view.findViewById(R.id.tv_session_record_detail_visitor_name)
        tvSessionRecordDetailVisitorPhone = view.findViewById(R.id.tv_session_record_detail_visitor_phone)
        tvSessionRecordDetailVisitorEmail = view.findViewById(R.id.tv_session_record_detail_visitor_email)
        tvSessionRecordDetailVisitorIsVip = view.findViewById(R.id.tv_session_record_detail_visitor_isvip)

        llSessionRecordDetailTagParent = view.findViewById(R.id.ll_session_record_detail_tag_parent)
        flSessionRecordTagShadow = view.findViewById(R.id.fl_session_record_tag_shadow)
        llSessionRecordDetailOnlineParent = view.findViewById(R.id.ll_session_record_detail_online_parent) //历史会话
        tvSessionRecordDetailNoTag = view.findViewById(R.id.tv_session_record_detail_no_tag)
        ivSessionRecordDetailTagLabel = view.findViewById(R.id.iv_session_record_detail_tag_label)
        crmCustomFieldsView = view.findViewById(R.id.crm_custom_fields_view)
        clSessionRecordDetailId = view.findViewById(R.id.cl_session_record_detail_id)

        clSessionRecordStaffName = view.findViewById(R.id.cl_session_record_staff)
        clSessionRecordStaffGroup = view.findViewById(R.id.cl_session_record_staff_group)
        clSessionRecordEnterTime = view.findViewById(R.id.cl_session_record_enter_time)
        clSessionRecordSessionStart = view.findViewById(R.id.cl_session_record_session_start)
        clSessionRecordSessionEnd = view.findViewById(R.id.cl_session_record_session_end)
        clSessionRecordSessionIp = view.findViewById(R.id.cl_session_record_session_ip)
        rlSessionRecordFromDevice = view.findViewById(R.id.rl_session_record_detail_from_device)

        clSessionRecordFromPage = view.findViewById(R.id.rl_session_record_detail_from_page)

        clSessionRecordDetailVisitorName = view.findViewById(R.id.cl_session_record_detail_visitor_name)
        clSessionRecordDetailVisitorPhone = view.findViewById(R.id.cl_session_record_detail_visitor_phone)
        clSessionRecordDetailVisitorEmailTag = view.findViewById(R.id.cl_session_record_detail_visitor_email_tag)
        clSessionRecordDetailVisitorIsvip = view.findViewById(R.id.cl_session_record_detail_visitor_isvip)
    }

    /**
     * Three rows open editors on tap. The thirteen info rows copy their text on long press, and
     * onLongClick tells them apart by identity.
     */
    private fun setClickListeners() {
        clSessionRecordDetailRemarkParent.setOnClickListener(this)
        llSessionRecordDetailTagParent.setOnClickListener(this)
        clSessionRecordDetailServiceCategoryParent.setOnClickListener(this)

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
    }

    private fun requestSessionDetail() {
        val callback = object : RpcCallback<ApiResponse<SessionDetail>>(this) {
            override fun onComplete(call: Call<ApiResponse<SessionDetail>>, isFromCacheCallback: Boolean) {
                super.onComplete(call, isFromCacheCallback)
            }

            override fun onSuccess(response: ApiResponse<SessionDetail>) {
                // A response without a result is treated as a failure: both lists get their empty
                // rows and a retry toast appears.
                if (response.result != null) {
                    sessionDetail = response.result
                    // The follow-up requests need the user; when the detail has no user, only the
                    // detail itself is rendered. The permission flag picks either the web-page
                    // entry or the work sheet list for the work sheet area, so this path never
                    // requests both.
                    if (sessionDetail?.user != null) {
                        fetchHistorySessions(sessionDetail?.user!!.id)
                        if (AppPermissions.isEcoIframeEnabled()) {
                            loadEcoIframes(sessionDetail?.user!!.id, sessionDetail?.foreignId)
                        } else {
                            loadWorksheets(sessionDetail?.user!!.id, sessionDetail?.user!!.crmId)
                        }
                        requestCrmCustomFields(sessionDetail?.user!!.id, sessionDetail!!.user.crmId,sessionDetail?.foreign)
                    }
                    // Rendering runs right after the follow-up requests are enqueued, so the
                    // detail fields can appear before the lists fill in.
                    renderSessionDetail(response.result!!)
                } else {
                    clearSessionViews()
                    ToastUtils.showToast("获取会话记录信息失败，请稍后重试")
                }
            }

            // A failed call also replaces both lists with their empty rows, while the detail
            // fields keep whatever they showed.
            override fun onFail(call: Call<ApiResponse<SessionDetail>>, t: Throwable) {
                super.onFail(call, t)
                clearSessionViews()
            }
        }
        // The detail request is enqueued asynchronously with the current token, and its result
        // arrives through the callback above.
        RpcClient.create(QiyukfApi::class.java)
                .selectSessionRecordDetailApi(sessionId, AppConfig.getToken())
                .enqueue(callback)
    }

    /**
     * Replaces the work sheet area with the returned summaries. An empty list gives the empty row;
     * a null result gives the empty row and a toast. Each row gets the user id and the session's
     * id, which its view-all row passes on.
     */
    private fun loadWorksheets(userId: Long, crmId: String) {
        val call: Call<ApiResponse<List<WorkSheetSummary>>> = RpcClient.create(QiyukfApi::class.java).selectUserWorkSheetListApi(userId, 6, 0, 6, AppConfig.getToken())
        call.enqueue(object : RpcCallback<ApiResponse<List<WorkSheetSummary>>>(this) {
            override fun onSuccess(response: ApiResponse<List<WorkSheetSummary>>) {
                if (response.result != null) {
                    llSessionRecordDetailWorksheetParent.removeAllViews()
                    if (response.result?.size == 0) {
                        addEmptyWorksheetView()
                    } else {
                        for (summary in response.result!!) {
                            addWorksheetRecord(summary, userId, sessionDetail?.id)
                        }
                    }
                } else {
                    llSessionRecordDetailWorksheetParent.removeAllViews()
                    addEmptyWorksheetView()
                    ToastUtils.showToast("获取工单信息失败，请稍后重试")
                }
            }

            override fun onComplete(call: Call<ApiResponse<List<WorkSheetSummary>>>, isFromCacheCallback: Boolean) {
                super.onComplete(call, isFromCacheCallback)
            }
        })
    }

    /**
     * Asks for a page URL for the user and the session's foreign id. A non-null result replaces
     * the work sheet area with one row that opens that URL in BrowserActivity. A null result
     * leaves the area unchanged, and this callback is bound to the activity rather than to the
     * fragment.
     */
    private fun loadEcoIframes(userId: Long, currentId: String?) {
        val call: Call<ApiResponse<String>> = RpcClient.create(QiyukfApi::class.java).getEcoIframeList(userId, null, currentId, AppConfig.getToken())
        call.enqueue(object : ActivityRpcCallback<ApiResponse<String>>(activity) {
            override fun onSuccess(response: ApiResponse<String>) {
                if (response.result != null) {
                    llSessionRecordDetailWorksheetParent.removeAllViews()
                    val itemView = LayoutInflater.from(this@SessionUserInfoFragment.context).inflate(R.layout.item_chat_window, null)
                    itemView.setOnClickListener {
                        BrowserActivity.startUrl(this@SessionUserInfoFragment.context, response.result)
                    }
                    llSessionRecordDetailWorksheetParent.addView(itemView)
                }
            }
        })
    }

    private fun fetchHistorySessions(userId: Long) {
        // A user id of 0 shows an error message and sends no request.
        if (userId == 0L) {
            ToastUtils.showMessage("获取服务记录失败")
            return
        }
        RpcClient.create(QiyukfApi::class.java)
                .selectHistorySessionApi(userId, 7, 0, 0, AppConfig.getToken())
                .enqueue(object : RpcCallback<ApiResponse<List<HistorySession>>>(this) {
                    override fun onSuccess(response: ApiResponse<List<HistorySession>>) {
                        if (response.result != null) {
                            llSessionRecordDetailOnlineParent.removeAllViews()
                            if (response.result?.size == 0) {
                                addEmptyOnlineView()
                            } else if (response.result?.size == 1 && response.result[0]?.id == sessionDetail?.id) {
                                addEmptyOnlineView()
                            } else {
                                // The current session is skipped. The loop returns once six
                                // children exist, which happens after addOnlineRecord has added
                                // its view-all row.
                                for (session in response.result!!) {
                                    if (llSessionRecordDetailOnlineParent.childCount < 6) {
                                        if (session?.id != sessionDetail?.id) {
                                            addOnlineRecord(session, userId, sessionDetail?.id)
                                        }
                                    } else {
                                        return
                                    }
                                }
                            }
                        } else {
                            llSessionRecordDetailOnlineParent.removeAllViews()
                            addEmptyOnlineView()
                            ToastUtils.showToast("获取会话记录信息失败，请稍后重试")
                        }
                    }

                    override fun onComplete(call: Call<ApiResponse<List<HistorySession>>>, isFromCacheCallback: Boolean) {
                        super.onComplete(call, isFromCacheCallback)
                    }
                })
    }

    /**
     * Without a CRM id, no request is made and the custom fields view stays as laid out. The
     * foreign data is handed to renderCustomFields unchanged.
     */
    private fun requestCrmCustomFields(userId: Long, crmId: String?,foreignData:List<ForeignData>?) {
        if (crmId == null) return
        val call: Call<ApiResponse<CrmCustomFields>> = RpcClient.create(QiyukfApi::class.java).getCrmCustomfields(crmId, AppConfig.getToken(), userId)
        call.enqueue(object : RpcCallback<ApiResponse<CrmCustomFields>>(this) {
            override fun onSuccess(response: ApiResponse<CrmCustomFields>) {
                if (response.result != null) {
                    renderCustomFields(response.result!!,foreignData)
                }
            }

            override fun onComplete(call: Call<ApiResponse<CrmCustomFields>>, isFromCacheCallback: Boolean) {
                super.onComplete(call, isFromCacheCallback)
            }
        })
    }

    /**
     * The parameter shadows the field of the same name, so this method reads only the argument it
     * is given.
     */
    private fun renderSessionDetail(sessionDetail: SessionDetail) {
        tvSessionRecordDetailId.text = sessionDetail.id.toString()
        // Robot sessions show a fixed label. Otherwise the staff name comes from kefu, and the
        // text is left untouched when kefu is null.
        if (sessionDetail.isRobot) {
            tvSessionRecordDetailStaff.text = "机器人"
        } else {
            if (sessionDetail.kefu != null)
                tvSessionRecordDetailStaff.text = sessionDetail.kefu.realname
        }
        tvSessionRecordDetailStaffGroup.text = if (TextUtils.isEmpty(sessionDetail.categoryDescription)) "--" else sessionDetail.categoryDescription
        tvSessionRecordDetailEnterTime.text = AppUserInfo.formatTime(sessionDetail.inTime)
        tvSessionRecordDetailSessionStart.text = AppUserInfo.formatTime(sessionDetail.startTime)
        // A close time of -1, or a hidden close-time permission, shows -- instead of a formatted
        // time.
        if(sessionDetail.closeTime != -1L && AppPermissions.isCloseTimeVisible()) {
            tvSessionRecordDetailSessionEnd.text = AppUserInfo.formatTime(sessionDetail.closeTime)
        } else tvSessionRecordDetailSessionEnd.text = "--"
        val ip = formatSessionIp(sessionDetail.address)
        tvSessionRecordDetailIp.text = ip
        tvSessionRecordDetailFromDevice.text = sessionDetail.terminalStr
        // The device icon is always made visible, with its image chosen from platformContainH5 by
        // getPlatformIcon.
        ivSessionDetailDeviceIcon.visibility = View.VISIBLE
        val platform = sessionDetail.platformContainH5
        val drawableId: Int = getPlatformIcon(platform)
        ivSessionDetailDeviceIcon.setImageResource(drawableId)
        // A referrer with a title becomes a clickable link built by ReferrerHelper.
        // LinkMovementMethod is what makes that link respond to taps.
        if (sessionDetail.referrer != null && !TextUtils.isEmpty(sessionDetail.referrer.title)) {
            tvSessionRecordDetailFromPage.text = ReferrerHelper.buildLink(context, sessionDetail.referrer.title, sessionDetail.referrer.url)
            tvSessionRecordDetailFromPage.movementMethod = LinkMovementMethod.getInstance()
        } else {
            tvSessionRecordDetailFromPage.text = "--"
        }
        // A null category or an empty path shows the choose-category prompt.
        tvSessionRecordDetailServiceCategory.text = if (TextUtils.isEmpty(sessionDetail.category?.path)) "请选择分类" else sessionDetail.category.path
        tvSessionRecordDetailServiceStatus.text = getStatusText(sessionDetail.status)
        tvSessionRecordDetailServiceStatus.setTextColor(getStatusColor(sessionDetail.status))

        tvSessionRecordDetailServiceStatus.text = if (sessionDetail.status == SessionStatus.RESOLVED.value()) "已解决" else "未解决"
        tvSessionRecordDetailServiceStatus.setTextColor(if (sessionDetail.status == SessionStatus.RESOLVED.value()) resources.getColor(R.color.green_00CD96) else resources.getColor(R.color.red_FF354C))
        tvSessionRecordDetailServiceRemarks.text = if (TextUtils.isEmpty(sessionDetail.description)) getString(R.string.no_remark) else sessionDetail.description
        // Each visitor field shows -- when the user is null or the field is empty.
        tvSessionRecordDetailVisitorName.text = if (TextUtils.isEmpty(sessionDetail.user?.realname)) "--" else sessionDetail.user.realname
        tvSessionRecordDetailVisitorPhone.text = if (TextUtils.isEmpty(sessionDetail.user?.mobile)) "--" else sessionDetail.user.mobile
        tvSessionRecordDetailVisitorEmail.text = if (TextUtils.isEmpty(sessionDetail.user?.email)) "--" else sessionDetail.user.email
        // Any non-zero vipLevel shows the yes label; no user, or level 0, shows --.
        tvSessionRecordDetailVisitorIsVip.text = if (sessionDetail.user != null && sessionDetail.user.vipLevel != 0) "是" else "--"
        bindUserTags(sessionDetail.userTags)
    }

    /**
     * Custom field values are set whenever the view exists; foreign data is added only when
     * present.
     */
    private fun renderCustomFields(sessionCustomFields: CrmCustomFields, data: List<ForeignData>?) {
        if(crmCustomFieldsView != null) {
            crmCustomFieldsView!!.setFieldDatas(sessionCustomFields.customFieldValues)
        }
        if (data != null) {
            if(crmCustomFieldsView != null) {
                crmCustomFieldsView!!.setForeignDatas(data)
            }
        }
    }

    /**
     * Platform names are matched case-insensitively, so web and WEB pick the same icon. wx_ma and
     * wx_sdk share one icon, and any unknown name falls back to the default icon.
     */
    private fun getPlatformIcon(platform: String): Int {
        return if ("web".equals(platform, ignoreCase = true)) {
            R.drawable.session_notice_20
        } else if ("H5".equals(platform, ignoreCase = true)) {
            R.drawable.mobile_web_24
        } else if ("wx".equals(platform, ignoreCase = true)) {
            R.drawable.wechat_24
        } else if ("wb".equals(platform, ignoreCase = true)) {
            R.drawable.weibo_24
        } else if ("wx_ma".equals(platform, ignoreCase = true) || "wx_sdk".equals(platform, ignoreCase = true)) {
            R.drawable.wechat_mini_24
        } else if ("open".equals(platform, ignoreCase = true)) {
            R.drawable.taobao_24
        } else if ("wx_work".equals(platform, ignoreCase = true)) {
            R.drawable.wechat_work_24
        } else if ("douyin".equals(platform, ignoreCase = true)) {
            R.drawable.douyin_chat_24
        } else if ("baidu".equals(platform, ignoreCase = true)) {
            R.drawable.baidu_chat_24
        } else if ("wxkf".equals(platform, ignoreCase = true)) {
            R.drawable.wechat_channel_24
        } else if ("facebook".equals(platform, ignoreCase = true)) {
            R.drawable.facebook
        } else if ("line".equals(platform, ignoreCase = true)) {
            R.drawable.line
        } else if ("twitter".equals(platform, ignoreCase = true)) {
            R.drawable.twitter
        } else {
            R.drawable.app_24
        }
    }

    /**
     * Drops the first character and the last two, splits the rest on commas, and needs at least
     * three parts. The first part is omitted when it equals one fixed country name. Otherwise the
     * trimmed parts are joined as first and second together, a space, then third; for example,
     * parts A, B and C give AB C. A string shorter than three characters makes substring throw,
     * which is logged and leaves --.
     */
    private fun formatSessionIp(ip: String): String {
        var sessionIp = "--"
        try {
            val address = ip.substring(1, ip.length - 2)
            val split = address.split(",").toTypedArray()
            if (!TextUtils.isEmpty(ip) && split.size > 2) {
                var location0 = ""
                if (split[0] != "中国") {
                    location0 = split[0].trim { it <= ' ' }
                }
                sessionIp = location0 + split[1].trim { it <= ' ' } + ' ' + split[2].trim { it <= ' ' }
            }
        } catch (e: Exception) {
            Logger2.i("SessionUserInfoActivity", "getSessionIp is error address is $ip", e)
        }
        return sessionIp
    }

    private fun bindUserTags(data: List<UserTag>?) {
        var num = 0
        // With no tags, the no-tag text is shown and the label icon hidden, and the shadow keeps
        // its current visibility.
        if (data == null || data.isEmpty()) {
            tvSessionRecordDetailNoTag.visibility = View.VISIBLE
            ivSessionRecordDetailTagLabel.visibility = View.GONE
            return
        }
        tvSessionRecordDetailNoTag.visibility = View.GONE
        flSessionRecordTagShadow.visibility = View.GONE
        ivSessionRecordDetailTagLabel.visibility = View.VISIBLE
        // tags are added until their names exceed 15 characters in total, then the shadow is shown
        for (tag in data) {
            val tagView = LayoutInflater.from(context).inflate(R.layout.item_user_tag_info, null)
            val tvTextTag = tagView.findViewById<TextView>(R.id.tv_text_tag)
            tvTextTag.background = ColorUtils.createBackground(tag.color)
            tvTextTag.text = tag.name
            // The first tag is always added, whatever its length; later ones are added while the
            // running total stays at or under 15. Example: names of 8, 6 and 3 characters give
            // totals of 8, 14 and 17. The first two are shown, and the shadow appears instead of
            // the third.
            if (num == 0) {
                num += tag.name.length
                llSessionRecordDetailTagParent.addView(tagView)
            } else {
                num += tag.name.length
                if (num <= 15) {
                    llSessionRecordDetailTagParent.addView(tagView)
                } else {
                    flSessionRecordTagShadow.visibility = View.VISIBLE
                    break
                }
            }
        }
    }

    /**
     * Runs on any detail failure so that both lists show their empty rows.
     */
    private fun clearSessionViews() {
        llSessionRecordDetailOnlineParent.removeAllViews()
        addEmptyOnlineView()
        llSessionRecordDetailWorksheetParent.removeAllViews()
        addEmptyWorksheetView()
    }

    /**
     * Each long-pressed row copies the text its value view shows at that moment, so placeholders
     * such as -- are copied as shown. Returning true consumes the press for every view, matched or
     * not.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v === clSessionRecordDetailId) {
            copyText(tvSessionRecordDetailId.text.toString())
        } else if (v === clSessionRecordStaffName) {
            copyText(tvSessionRecordDetailStaff.text.toString())
        } else if (v === clSessionRecordStaffGroup) {
            copyText(tvSessionRecordDetailStaffGroup.text.toString())
        } else if (v === clSessionRecordEnterTime) {
            copyText(tvSessionRecordDetailEnterTime.text.toString())
        } else if (v === clSessionRecordSessionStart) {
            copyText(tvSessionRecordDetailSessionStart.text.toString())
        } else if (v === clSessionRecordSessionEnd) {
            copyText(tvSessionRecordDetailSessionEnd.text.toString())
        } else if (v === clSessionRecordSessionIp) {
            copyText(tvSessionRecordDetailIp.text.toString())
        } else if (v === clSessionRecordFromPage) {
            copyText(tvSessionRecordDetailFromPage.text.toString())
        } else if (v === rlSessionRecordFromDevice) {
            copyText(tvSessionRecordDetailFromDevice.text.toString())
        } else if (v === clSessionRecordDetailVisitorName) {
            copyText(tvSessionRecordDetailVisitorName.text.toString())
        } else if (v === clSessionRecordDetailVisitorPhone) {
            copyText(tvSessionRecordDetailVisitorPhone.text.toString())
        } else if (v === clSessionRecordDetailVisitorEmailTag) {
            copyText(tvSessionRecordDetailVisitorEmail.text.toString())
        } else if (v === clSessionRecordDetailVisitorIsvip) {
            copyText (tvSessionRecordDetailVisitorIsVip.text.toString())
        }
        return true
    }
}
