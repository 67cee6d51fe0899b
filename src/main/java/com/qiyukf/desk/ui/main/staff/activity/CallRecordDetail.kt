/*
 * Shows the details of one call record. The activity reads a record id and a calling flag from its
 * intent and loads the record from the server. Once the record arrives, it queues more requests:
 * the caller's earlier calls, online sessions, CRM custom fields, service-note templates, and
 * either work sheets or one eco link. Each request goes through QiyukfApi with the stored token
 * and an ActivityCallback bound to this activity, and each callback fills its own section of the
 * layout. The loaded record sits in a lateinit field that the call menu, the tag click and later
 * activity results read.
 */
package com.qiyukf.desk.ui.main.staff.activity

import account.AdminPreferences
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.qiyukf.desk.R
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.ui.chat.activity.info.SessionServiceAllActivity
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity
import com.qiyukf.desk.ui.main.BrowserActivity
import com.qiyukf.desk.ui.main.view.CrmCustomFieldsView
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetTemplateListActivity
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallRecordDetailResponse
import com.qiyukf.rpcinterface.response.callstaff.CallRecordServerNoteTemplateListResponse
import com.qiyukf.rpcinterface.response.callstaff.CallRecordServiceItem
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean
import com.qiyukf.rpcinterface.response.worksheet.UserWorkSheetItem
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.util.DrawableUtil
import com.qiyukf.common.util.JsonUtils
import app.crypto.TextUtil
import databinding.ActivityCallRecordDetailBinding
import app.ui.dialog.DialogUtils
import app.ui.dialog.ImageListPopup
import app.model3.ChatSession
import app.session2.PrefsStore
import retrofit2.Call
import app.session.AccountSession
import util2.ClipboardUtil
import util2.KeyboardUtils
import util2.ScreenUtil
import util2.TimeUtil
import util2.ToastUtil

/**
 * 通话记录详情页面
 */
class CallRecordDetail : BaseActivity(), View.OnClickListener {

    /**
     * Inflated first thing in onCreate. Every view property below reads through it, so none of
     * them may be touched before onCreate has set it.
     */
    private lateinit var binding: ActivityCallRecordDetailBinding
    /**
     * Set only when the detail request returns a non-null result. Code that can run earlier has to
     * check isInitialized, as checkAndCall and the tag click do.
     */
    private lateinit var callRecord: CallRecordDetailResponse
    /**
     * Read from the intent extra. The default 0 makes fetchCallRecordDetail show a toast and send
     * no request.
     */
    private var callRecordId: Long = 0L
    /**
     * Looked up by id in initViews and used through a safe call, so if the lookup finds nothing
     * the CRM fields are simply not shown.
     */
    private var crmCustomFieldsView: CrmCustomFieldsView? = null
    private var menuPopup: ImageListPopup? = null
    /**
     * The record's user, handed to the edit screen opened from the visitor name and email rows. It
     * stays null while the record is loading and when the record has no user.
     */
    private var selectedUser: UserBean? = null
    /**
     * Taken from the intent. When true, checkAndCall refuses a new call outside web-call mode, in
     * the same way as a call status of 3.
     */
    private var isCalling: Boolean = false
    private var serverNoteCustomFieldsView: CrmCustomFieldsView? = null
    /**
     * Latest template list from the server. The template edit view does nothing when clicked until
     * this is set.
     */
    private var serverNoteTemplateList: CallRecordServerNoteTemplateListResponse? = null
    private lateinit var selectScopeView: TextView
    private lateinit var templateEditView: TextView
    /**
     * Copied from the loaded record and passed to the template edit screen.
     */
    private var category: CategoryBean? = null
    /**
     * Tag views that renderUserTags inflated last time. Keeping them lets the next render remove
     * exactly these and leave the layout's own children of tagParent in place.
     */
    private val userTagViews = ArrayList<View>()

    /**
     * These view properties are getters over binding, so each read goes to the current binding and
     * no view reference is cached.
     */
    private val satisfactionView: TextView
        get() = binding.tvCallRecordSatisfaction

    private val serviceStaffView: TextView
        get() = binding.tvCallRecordServiceStaff

    private val startTimeView: TextView
        get() = binding.tvCallRecordStartTime

    private val toNumberView: TextView
        get() = binding.tvCallRecordToNumber

    private val locationLayout: ConstraintLayout
        get() = binding.clCallNumberLocation

    private val endTimeLayout: ConstraintLayout
        get() = binding.clCallRecordEndTime

    private val callIdLayout: ConstraintLayout
        get() = binding.clCallRecordID

    private val navigationLayout: ConstraintLayout
        get() = binding.clCallRecordNavigationInfo

    private val processTimeLayout: ConstraintLayout
        get() = binding.clCallRecordProcessTime

    private val satisfactionLayout: ConstraintLayout
        get() = binding.clCallRecordSatisfaction

    private val serviceStaffLayout: ConstraintLayout
        get() = binding.clCallRecordServiceStaff

    private val startTimeLayout: ConstraintLayout
        get() = binding.clCallRecordStartTime

    private val visitorLayout: ConstraintLayout
        get() = binding.clCallReordVisitor

    private val visitorEmailLayout: ConstraintLayout
        get() = binding.clCallReordVisitorEmail

    private val visitorIsVipLayout: ConstraintLayout
        get() = binding.clCallReordVisitorIsVip

    private val visitorPhoneLayout: ConstraintLayout
        get() = binding.clCallReordVisitorPhone

    private val tagShadowFrame: FrameLayout
        get() = binding.flCallRecordTagShadow

    private val tagLabelImage: ImageView
        get() = binding.ivCallRecordDetailTagLabel

    private val callParentLayout: LinearLayout
        get() = binding.llCallRecordDetailCallParent

    private val onlineParentLayout: LinearLayout
        get() = binding.llCallRecordDetailOnlineParent

    private val tagParent: LinearLayout
        get() = binding.llCallRecordDetailTagParent

    private val workSheetParentLayout: LinearLayout
        get() = binding.llCallRecordDetailWorksheetParent

    private val navigationInfoView: TextView
        get() = binding.tvCallRecordDetailNavigationInfo

    private val noTagView: TextView
        get() = binding.tvCallRecordDetailNoTag

    private val visitorEmailView: TextView
        get() = binding.tvCallRecordDetailVisitorEmail

    private val visitorIsVipView: TextView
        get() = binding.tvCallRecordDetailVisitorIsvip

    private val visitorNameView: TextView
        get() = binding.tvCallRecordDetailVisitorName

    private val visitorPhoneView: TextView
        get() = binding.tvCallRecordDetailVisitorPhone

    private val endTimeView: TextView
        get() = binding.tvCallRecordEndTime

    private val fromNumberView: TextView
        get() = binding.tvCallRecordFromNumber

    private val callIdView: TextView
        get() = binding.tvCallRecordID

    private val numberLocationView: TextView
        get() = binding.tvCallRecordNumberLocation

    private val processTimeView: TextView
        get() = binding.tvCallRecordProcessTime

    /**
     * The binding is set before the extras are read and the views are wired, because both steps
     * touch views. The fetch needs callRecordId from the extras. The fetch is asynchronous, so its
     * callbacks run after initMenu has finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallRecordDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        readIntentExtras()
        initViews()
        fetchCallRecordDetail()
        initMenu()
    }

    /**
     * Missing extras fall back to defaults: the id becomes 0, which blocks the fetch, and the
     * calling flag becomes false.
     */
    private fun readIntentExtras() {
        callRecordId = getIntent().getLongExtra("CALL_RECORD_DETAIL_ID_TAG", 0L)
        isCalling = getIntent().getBooleanExtra("CALL_RECORD_IS_CALLING_TAG", false)
    }

    private fun initViews() {
        binding.llCallRecordDetailTagParent.setOnClickListener(this)
        this.crmCustomFieldsView = findViewById<CrmCustomFieldsView>(R.id.crmcustom_call_record_detail)
        this.serverNoteCustomFieldsView = findViewById<CrmCustomFieldsView>(R.id.crmcustom_call_record_edit)
        this.selectScopeView = findViewById<TextView>(R.id.tv_server_note_template_select_scope)
        this.templateEditView = findViewById<TextView>(R.id.tv_server_note_template_edit)
        // A long press on the number row offers to copy both numbers joined with no separator. For
        // example, a from text "A" and a to text "B" copy as "AB".
        binding.clCallNumber.setOnLongClickListener({
            showCopyMenu("${fromNumberView.getText()}${toNumberView.getText()}")
            true
        })
        // The rows and texts are parallel lists. bindEditOnClick pairs them by index and passes
        // that index on, so the name row sends 0 and the email row sends 1 to UpdateUseActivity.
        val clickLayouts = ArrayList<View>()
        clickLayouts.add(visitorLayout)
        clickLayouts.add(visitorEmailLayout)
        val clickTexts = ArrayList<TextView>()
        clickTexts.add(visitorNameView)
        clickTexts.add(visitorEmailView)
        bindEditOnClick(clickLayouts, clickTexts)
        templateEditView.setOnClickListener(this)
        // This list and longClickTexts must keep the same order and length. bindLongClickCopy
        // pairs them by index and binds nothing at all if the sizes differ.
        val longClickLayouts = ArrayList<View>()
        longClickLayouts.add(locationLayout)
        longClickLayouts.add(serviceStaffLayout)
        longClickLayouts.add(processTimeLayout)
        longClickLayouts.add(startTimeLayout)
        longClickLayouts.add(endTimeLayout)
        longClickLayouts.add(callIdLayout)
        longClickLayouts.add(navigationLayout)
        longClickLayouts.add(satisfactionLayout)
        // The visitor name and email rows also got click handlers above. A short press opens the
        // edit screen, and a long press offers to copy.
        longClickLayouts.add(visitorLayout)
        longClickLayouts.add(visitorPhoneLayout)
        longClickLayouts.add(visitorEmailLayout)
        longClickLayouts.add(visitorIsVipLayout)
        val longClickTexts = ArrayList<TextView>()
        longClickTexts.add(numberLocationView)
        longClickTexts.add(serviceStaffView)
        longClickTexts.add(processTimeView)
        longClickTexts.add(startTimeView)
        longClickTexts.add(endTimeView)
        longClickTexts.add(callIdView)
        longClickTexts.add(navigationInfoView)
        longClickTexts.add(satisfactionView)
        longClickTexts.add(visitorNameView)
        longClickTexts.add(visitorPhoneView)
        longClickTexts.add(visitorEmailView)
        longClickTexts.add(visitorIsVipView)
        bindLongClickCopy(longClickLayouts, longClickTexts)
    }

    private fun initMenu() {
        // Falls back to the title 更多 when the activity has no title.
        setTitle(if (TextUtils.isEmpty(getTitle())) "更多" else getTitle())
        val createIconButton = createIconButton(R.drawable.svg_more)
        // The popup pairs the two icons with the string array in order. The listener below relies
        // on that order: index 0 runs checkAndCall and index 1 opens
        // WorkSheetTemplateListActivity.
        val menuPopup = ImageListPopup(
            this,
            intArrayOf(R.drawable.svg_call_hand, R.drawable.svg_server_note),
            resources.getStringArray(R.array.call_detail_menus)
        )
        this.menuPopup = menuPopup
        menuPopup.setListener { i ->
            KeyboardUtils.hideKeyboard(this@CallRecordDetail)
            if (i == 0) {
                checkAndCall()
            } else if (i == 1) {
                val intent = Intent(this@CallRecordDetail, WorkSheetTemplateListActivity::class.java)
                startActivity(intent)
            }
        }
        createIconButton.setOnClickListener({
            // The popup is read from the field at click time. It is assigned just above, so the
            // null check only satisfies the nullable type.
            val imageListPopup = this.menuPopup
            if (imageListPopup != null) {
                imageListPopup.showAsDropDown(createIconButton)
            }
        })
    }

    /**
     * Guards run in order: login first, then (only outside web-call mode) the cloud call status
     * and the isCalling flag, then whether the record has loaded. A status of 0 shows the
     * init-failure toast, and a status of 3 or a true isCalling shows the talking toast. Any other
     * status moves on to the confirm dialog.
     */
    private fun checkAndCall() {
        if (!AccountSession.isLoggedIn()) {
            ToastUtil.showLongRes(R.string.cc_login_first)
            return
        }
        if (!AdminPreferences.isCallWeb()) {
            val status = CloudCallManager.getInstance().getCallStatus()
            if (status == 0) {
                ToastUtil.showLongRes(R.string.cc_cloudcall_init_fail)
                return
            }
            if (status == 3 || isCalling) {
                ToastUtil.showLongRes(R.string.cc_cloudcall_talking)
                return
            }
        }
        // The menu can be opened before the detail request returns. Without this check, reading
        // callRecord would throw.
        if (!this::callRecord.isInitialized) return
        this.showCallConfirm(this.callRecord.getMobile(), this.callRecord.getId())
    }

    /**
     * Each row opens UpdateUseActivity with selectedUser, its own index and request code 53, and
     * onActivityResult writes that result back into the name and email views. selectedUser is read
     * when the row is clicked, so a click before the record loads passes null.
     */
    private fun bindEditOnClick(layouts: List<View>, texts: List<TextView>) {
        if (layouts.size != texts.size) {
            return
        }
        for (i in 0 until layouts.size) {
            layouts[i].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    UpdateUseActivity.start(this@CallRecordDetail, selectedUser, i, 53)
                }
            })
        }
    }

    /**
     * A long press copies whatever the paired view shows at press time, so text that the server
     * callbacks filled in later is what gets copied. Returning true consumes the long press, so no
     * short click follows it.
     */
    private fun bindLongClickCopy(layouts: List<View>, texts: List<TextView>) {
        if (layouts.size != texts.size) {
            return
        }
        for (i in 0 until layouts.size) {
            layouts[i].setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    copyText(texts[i].getText())
                    return true
                }
            })
        }
    }

    private fun copyText(charSequence: CharSequence?) {
        // A null text shows no menu. An empty text still opens it.
        charSequence ?: return
        showCopyMenu(charSequence.toString())
    }

    private fun showCopyMenu(text: String) {
        // The dialog has one item, and the lambda ignores the chosen index. Any pick copies the
        // text and then shows the success toast.
        DialogUtils.showListDialog(this, null, arrayOf<CharSequence>(getString(R.string.ysf_copy_has_blank)), true) { _ ->
            ClipboardUtil.copyText(this@CallRecordDetail, text)
            ToastUtil.showShortRes(R.string.cc_copy_success)
        }
    }

    /**
     * Only the tag row and the template edit view register this listener. The tag click does
     * nothing until the record has loaded. The template edit screen opens with request code 10001,
     * and an OK result for that code reloads the whole record.
     */
    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.ll_call_record_detail_tagParent -> {
                if (this::callRecord.isInitialized) UserTagActivity.start(this, this.callRecord.getUserTags())
            }
            R.id.tv_server_note_template_edit -> {
                val list = this.serverNoteTemplateList
                if (list != null) {
                    // The cast expects templateList to be an ArrayList at runtime. Any other List
                    // implementation would throw ClassCastException here.
                    CallRecordServerNoteTemplateEditActivity.start(this, 10001, list.templateList as ArrayList<WorkSheetFilterEntry>, list.templateEnabled, category, callRecordId)
                }
            }
        }
    }

    /**
     * Runs at start-up and again after an OK result from the template edit screen. The section
     * callbacks therefore clear their parent layouts before adding anything.
     */
    private fun fetchCallRecordDetail() {
        if (this.callRecordId == 0L) {
            ToastUtil.showLong("获取详情失败，请稍后重试...")
            return
        }
        // A non-null result stores the record and starts the user-based sections only when the
        // record has a user. In eco mode the work-sheet list is replaced by a single link. A null
        // result or a failed call resets all three lists to their empty views.
        val callback = object : ActivityCallback<QiyukfApiBase<CallRecordDetailResponse>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<CallRecordDetailResponse>) {
                if (qiyukfApiBase.result != null) {
                    // Assigned before any follow-up request is queued, so those callbacks, which
                    // read callRecord.getId(), always find it set.
                    callRecord = qiyukfApiBase.result
                    val user = callRecord.getUser()
                    if (user != null) {
                        fetchCallServiceRecords(user.getId())
                        fetchOnlineHistory(user.getId())
                        fetchCrmCustomFields(user.getId(), user.getCrmId())
                        selectedUser = user
                        if (AccountSession.isEcoEnabled()) {
                            fetchEcoIframes(user.getId(), "")
                        } else {
                            fetchWorkSheets(user.getId(), user.getCrmId())
                        }
                    }
                    // Binding the record and loading the note templates happen even when the
                    // record has no user. The category is kept only for the template edit screen.
                    bindCallRecord(qiyukfApiBase.result)
                    fetchServerNoteTemplates(qiyukfApiBase.result)
                    category = qiyukfApiBase.result.category
                    return
                }
                resetViews()
                ToastUtil.showShort("获取会话记录信息失败，请稍后重试")
            }

            override fun onFail(call: Call<QiyukfApiBase<CallRecordDetailResponse>>, t: Throwable) {
                // super.onFail keeps the base callback's own failure handling. resetViews then
                // puts empty views in place of all three lists.
                super.onFail(call, t)
                resetViews()
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).getCallRecordDetailApi(callRecordId, 0, PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Selects the first template in the list: its name goes into the scope view, it is marked
     * selected, and its custom fields are requested along with the record. A null or empty
     * template list leaves the scope text null and requests no fields. A templateEnabled of 0
     * hides the scope view, other values leave it as it is, and a null result changes nothing.
     */
    private fun fetchServerNoteTemplates(callRecordDetailResponse: CallRecordDetailResponse) {
        val callback = object : ActivityCallback<QiyukfApiBase<CallRecordServerNoteTemplateListResponse>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<CallRecordServerNoteTemplateListResponse>) {
                if (qiyukfApiBase.result != null) {
                    serverNoteTemplateList = qiyukfApiBase.result
                    val firstTemplate = serverNoteTemplateList!!.templateList?.firstOrNull()
                    selectScopeView.text = firstTemplate?.name
                    firstTemplate?.setSelected(true)
                    firstTemplate?.id?.let { fetchServerNoteCustomFields(it, callRecordDetailResponse) }
                    val list = serverNoteTemplateList!!
                    if (list.templateEnabled == 0) {
                        selectScopeView.visibility = View.GONE
                    }
                }
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).selectCallRecordServerNoteTemplateListApi(callRecordId, PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * 服务备注模版的自定义字段回调
     */
    class CustomFieldCallback(
        private val response: CallRecordDetailResponse,
        private val detail: CallRecordDetail
    ) : ActivityCallback<QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>>(detail) {
        /**
         * Ids are checked before the type, so a field with id -1 or -2 is never parsed as JSON
         * even if its type is 6. The fields are changed in place, and the same list object is then
         * handed to the note view. For id -1, a record with no category sets both the category and
         * the value to null.
         */
        override fun onResponse(qiyukfApiBase: QiyukfApiBase<List<CrmCustomfieldsResponse.CustomField>>) {
            if (qiyukfApiBase.result != null) {
                val result = qiyukfApiBase.result
                for (customField in result) {
                    // Fields are adjusted in place before being handed to the view. Id -3 and id
                    // -2 are left unchanged. Id -1 gets the record's category and shows its path, if any.
                    // Fields of type 6 hold JSON, and only its "path" is displayed.
                    if (customField.id == -3L) {
                        continue
                    } else if (customField.id == -1L) {
                        customField.category = response.category
                        customField.value = response.category?.path
                    } else if (customField.id == -2L) {
                    } else if (customField.type == 6) {
                        try {
                            val parseObject = JsonUtils.parseObject(customField.value)
                            // For example, {"path":"a/b","id":3} becomes "a/b". {"id":3} or a null
                            // path becomes an empty string, and so does a value whose parse
                            // returns null.
                            customField.value = if (parseObject != null && parseObject.has("path") && parseObject.getString("path") != null) parseObject.getString("path") else ""
                        } catch (e: Exception) {
                            // A value that fails to parse keeps its raw text.
                            e.printStackTrace()
                        }
                    }
                }
                // As a nested class, it reaches the activity only through detail, the same object
                // it handed to ActivityCallback. A null result leaves the note view untouched.
                detail.serverNoteCustomFieldsView?.setFieldDatas(result)
            }
        }
    }

    /**
     * The record is passed to the callback as an argument instead of being read from the lateinit
     * field, so the callback works with the record this request was started for.
     */
    private fun fetchServerNoteCustomFields(templateId: Int, callRecordDetailResponse: CallRecordDetailResponse) {
        RPCApiFactory.create(QiyukfApi::class.java).selectCallRecordServerNoteCustomFieldsApi(this.callRecordId, templateId, PrefsStore.getTokenValue()).enqueue(
            CustomFieldCallback(callRecordDetailResponse, this)
        )
    }

    private fun fetchCrmCustomFields(userId: Long, crmId: String?) {
        // A null crmId skips the request, so the CRM view keeps whatever it showed before. A null
        // result also leaves it unchanged.
        crmId ?: return
        val callback = object : ActivityCallback<QiyukfApiBase<CrmCustomfieldsResponse>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<CrmCustomfieldsResponse>) {
                if (qiyukfApiBase.result != null) {
                    setCrmFields(qiyukfApiBase.result)
                }
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).getCrmCustomfields(crmId, PrefsStore.getTokenValue(), userId).enqueue(callback)
    }

    private fun setCrmFields(response: CrmCustomfieldsResponse) {
        crmCustomFieldsView?.setFieldDatas(response.customFieldValues)
    }

    private fun fetchCallServiceRecords(userId: Long) {
        // A user id of 0 shows a toast and sends no request.
        if (userId == 0L) {
            ToastUtil.showLong("获取服务记录失败")
            return
        }
        val callback = object : ActivityCallback<QiyukfApiBase<List<CallRecordServiceItem>>>(this) {
            // Clears the section, then lists the earlier calls, skipping any whose id equals the
            // open record. The loop stops once the layout holds 6 children. For example, with 8
            // other calls, the first five become rows; the sixth becomes a see-more row, because
            // addCallServiceItem swaps in see-more at 5 children; the seventh hits the break.
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<List<CallRecordServiceItem>>) {
                if (qiyukfApiBase.result != null) {
                    callParentLayout.removeAllViews()
                    val list = qiyukfApiBase.result
                    // A one-entry list that is only the open record would otherwise draw nothing,
                    // so it gets the empty view instead.
                    if (list == null || list.size == 0 || (list.size == 1 && list[0]?.id == callRecord.getId())) {
                        addEmptyCallView()
                        return
                    }
                    for (callRecordServiceItem in list) {
                        if (callParentLayout.childCount >= 6) {
                            break
                        } else if (!(callRecordServiceItem?.id == callRecord.getId())) {
                            addCallServiceItem(callRecordServiceItem, userId, callRecord.getId())
                        }
                    }
                    return
                }
                // A null result gets the empty view and a toast, after the old rows are removed.
                callParentLayout.removeAllViews()
                addEmptyCallView()
                ToastUtil.showShort("获取会话记录信息失败，请稍后重试")
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).selectCallHistorySessionApi(userId, 7, 0, 1, System.currentTimeMillis(), PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Follows the same flow as fetchCallServiceRecords, but for online sessions. An id of 0 stops
     * early, the open record's id is skipped, and at most five rows are shown before a see-more
     * row.
     */
    private fun fetchOnlineHistory(userId: Long) {
        if (userId == 0L) {
            ToastUtil.showLong("获取服务记录失败")
            return
        }
        val callback = object : ActivityCallback<QiyukfApiBase<List<HistorySessionEntry>>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<List<HistorySessionEntry>>) {
                if (qiyukfApiBase.result != null) {
                    onlineParentLayout.removeAllViews()
                    val list = qiyukfApiBase.result
                    // A list of only the open record counts as empty here too.
                    if (list == null || list.size == 0 || (list.size == 1 && list[0]?.id == callRecord.getId())) {
                        addEmptyOnlineView()
                        return
                    }
                    for (historySessionEntry in list) {
                        if (onlineParentLayout.childCount >= 6) {
                            break
                        } else if (!(historySessionEntry?.id == callRecord.getId())) {
                            addOnlineHistoryItem(historySessionEntry, userId, callRecord.getId())
                        }
                    }
                    return
                }
                onlineParentLayout.removeAllViews()
                addEmptyOnlineView()
                ToastUtil.showShort("获取会话记录信息失败，请稍后重试")
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).selectHistorySessionApi(userId, 7, 0, 0, PrefsStore.getTokenValue()).enqueue(callback)
    }

    private fun fetchWorkSheets(userId: Long, crmId: String?) {
        val callback = object : ActivityCallback<QiyukfApiBase<List<UserWorkSheetItem>>>(this) {
            // An empty list shows the empty view. Otherwise every item goes to addWorkSheetItem,
            // which appends a see-more row instead of an item once the layout already holds five
            // children.
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<List<UserWorkSheetItem>>) {
                if (qiyukfApiBase.result != null) {
                    workSheetParentLayout.removeAllViews()
                    if (qiyukfApiBase.result != null && qiyukfApiBase.result.size == 0) {
                        addEmptyWorkSheetView()
                        return
                    } else {
                        for (item in qiyukfApiBase.result) {
                            addWorkSheetItem(item, userId, callRecord.getId())
                        }
                        return
                    }
                }
                // A null result clears the section, shows the empty view and shows a toast.
                workSheetParentLayout.removeAllViews()
                addEmptyWorkSheetView()
                ToastUtil.showShort("获取信息失败，请稍后重试")
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).selectUserWorkSheetListApi(userId, 6, 0, 6, PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Replaces the work-sheet section with one find-more row. Tapping that row opens the returned
     * string in BrowserActivity. A null result leaves the section as it was.
     */
    private fun fetchEcoIframes(userId: Long, crmId: String?) {
        val callback = object : ActivityCallback<QiyukfApiBase<String>>(this) {
            override fun onResponse(qiyukfApiBase: QiyukfApiBase<String>) {
                if (qiyukfApiBase.result != null && workSheetParentLayout != null) {
                    workSheetParentLayout.removeAllViews()
                    val inflate = LayoutInflater.from(this@CallRecordDetail).inflate(R.layout.item_work_sheet_find_more, null)
                    inflate.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            BrowserActivity.startUrl(this@CallRecordDetail, qiyukfApiBase.result)
                        }
                    })
                    workSheetParentLayout.addView(inflate)
                }
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java).getEcoIframeList(userId, null, crmId, PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Once five children are present, the item itself is not shown; a see-more row that opens
     * SessionServiceAllActivity is appended instead. Otherwise it fills the title (empty when
     * missing), id, status text, status color and relative start time. The item must not be null,
     * because item!! throws before anything is added.
     */
    private fun addWorkSheetItem(item: UserWorkSheetItem?, userId: Long, recordId: Long) {
        if (workSheetParentLayout.childCount >= 5) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.item_see_more, null)
            inflate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    SessionServiceAllActivity.start(this@CallRecordDetail, 2, userId, recordId, false, 0)
                }
            })
            workSheetParentLayout.addView(inflate)
            return
        }
        val itemView = LayoutInflater.from(this).inflate(R.layout.item_call_record_detail_worksheet, null)
        val callRecordDetailWorkSheetStatus = itemView.findViewById<TextView>(R.id.tv_call_record_detail_work_sheet_status)
        val callRecordDetailWorkSheetLastTime = itemView.findViewById<TextView>(R.id.tv_call_record_detail_work_sheet_last_time)
        val callRecordDetailWorkSheetTitle = itemView.findViewById<TextView>(R.id.tv_call_record_detail_work_sheet_title)
        val workSheetItemID = itemView.findViewById<TextView>(R.id.tv_wor_sheet_item_id)
        val charSequence = item?.workSheetTitle ?: ""
        callRecordDetailWorkSheetTitle.setText(charSequence)
        workSheetItemID.setText(item?.getId().toString())
        callRecordDetailWorkSheetStatus.setText(item?.getActionStatusDesc())
        // setStatusColor picks the text color from the numeric work-sheet status.
        setStatusColor(callRecordDetailWorkSheetStatus, item!!.getWorkSheetStatus())
        callRecordDetailWorkSheetLastTime.setText(TimeUtil.formatRelativeDate(item.getStartTime()))
        callRecordDetailWorkSheetTitle.setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0f))
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the id is copied into the new WorkSheetItem that is handed to the detail
                // screen.
                val workSheetItem = WorkSheetItem()
                workSheetItem.setId(item.getId())
                WorkSheetDetailActivity.start(this@CallRecordDetail, workSheetItem, 1)
            }
        })
        workSheetParentLayout.addView(itemView)
    }

    /**
     * Works like addWorkSheetItem for calls. At five children a see-more row goes in instead of
     * the item. An empty category name shows 无分类. Both the item and getResolved() must be
     * non-null. The resolved value picks the status color.
     */
    private fun addCallServiceItem(item: CallRecordServiceItem?, userId: Long, recordId: Long) {
        if (callParentLayout.childCount >= 5) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.item_see_more, null)
            inflate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    SessionServiceAllActivity.start(this@CallRecordDetail, 3, userId, recordId, true, 0)
                }
            })
            callParentLayout.addView(inflate)
            return
        }
        val itemView = LayoutInflater.from(this).inflate(R.layout.item_call_record_detail_call, null)
        val callRecordDetailCallCategoryName = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_category_name)
        val callRecordDetailCallStatus = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_status)
        val callRecordDetailCallLastTime = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_last_time)
        val callRecordDetailCallRemark = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_remark)
        val str = if (TextUtils.isEmpty(item?.category?.name)) "无分类" else item?.category?.name
        callRecordDetailCallCategoryName.setText(str)
        callRecordDetailCallStatus.setText(item?.getResolveStatusText())
        callRecordDetailCallStatus.setTextColor(getStatusColor(item!!.getResolved()!!))
        callRecordDetailCallLastTime.setText(TimeUtil.formatRelativeDate(item.getStartTime()))
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startCallRecordServiceNote(this@CallRecordDetail, item.getId(), 8)
            }
        })
        callParentLayout.addView(itemView)
    }

    /**
     * 0 gives color_FFBF00, 1 gives green_00bfbc, and every other value, negatives included, gives
     * red_fd455c.
     */
    private fun getStatusColor(status: Int): Int {
        return if (status == 0) {
            resources.getColor(R.color.color_FFBF00)
        } else if (status == 1) {
            resources.getColor(R.color.green_00bfbc)
        } else {
            resources.getColor(R.color.red_fd455c)
        }
    }

    /**
     * Each call appends a new empty view. Callers remove the old children first so that an empty
     * view never sits next to stale rows.
     */
    private fun addEmptyCallView() {
        callParentLayout.addView(LayoutInflater.from(this).inflate(R.layout.include_empty_list_view, null))
    }

    private fun addEmptyWorkSheetView() {
        workSheetParentLayout.addView(LayoutInflater.from(this).inflate(R.layout.include_empty_list_view, null))
    }

    private fun addEmptyOnlineView() {
        onlineParentLayout.addView(LayoutInflater.from(this).inflate(R.layout.include_empty_list_view, null))
    }

    /**
     * Online sessions reuse the call item layout. An empty category path shows 无分类, and the
     * description fills the remark line. Tapping the row converts the entry to a ChatSession for
     * the message history screen.
     */
    private fun addOnlineHistoryItem(entry: HistorySessionEntry?, userId: Long, recordId: Long) {
        if (onlineParentLayout.childCount >= 5) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.item_see_more, null)
            inflate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    SessionServiceAllActivity.start(this@CallRecordDetail, 1, userId, recordId, false, 0)
                }
            })
            onlineParentLayout.addView(inflate)
            return
        }
        val itemView = LayoutInflater.from(this).inflate(R.layout.item_call_record_detail_call, null)
        val callRecordDetailOnlineCategoryName = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_category_name)
        val callRecordDetailOnlineStatus = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_status)
        val callRecordDetailOnlineLastTime = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_last_time)
        val callRecordDetailOnlineRemark = itemView.findViewById<TextView>(R.id.tv_call_record_detail_call_remark)
        val categoryBean = entry?.category
        callRecordDetailOnlineCategoryName.setText(if (TextUtils.isEmpty(categoryBean?.getPath())) "无分类" else categoryBean?.getPath())
        callRecordDetailOnlineStatus.setText(entry!!.getResolveStatusText())
        // The status is a string that is parsed before the color is chosen. "0" gives
        // color_FFBF00, "1" gives green_00bfbc and "2" gives red_fd455c. A null status throws at
        // !!, and a non-numeric one throws NumberFormatException.
        callRecordDetailOnlineStatus.setTextColor(getStatusColor(Integer.parseInt(entry.getStatus()!!)))
        callRecordDetailOnlineLastTime.setText(TimeUtil.formatRelativeDate(entry.getStartTime()))
        callRecordDetailOnlineRemark.setText(entry.getDescription())
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MessageHistoryActivity.launchForResult(this@CallRecordDetail, ChatSession.transferHistorySession(entry), 1, 0, 8)
            }
        })
        onlineParentLayout.addView(itemView)
    }

    private fun bindCallRecord(callRecordDetailResponse: CallRecordDetailResponse) {
        // Call type 1 puts the record's mobile in the from row and callNum in the to row; any
        // other type swaps the two. The mobile is shown in full only when
        // AccountSession.isPhoneUnmasked() is true, and otherwise as TextUtil.maskMiddle's result.
        if (callRecordDetailResponse.getCallType() == 1) {
            fromNumberView.text = if (AccountSession.isPhoneUnmasked()) callRecordDetailResponse.getMobile() else TextUtil.maskMiddle(callRecordDetailResponse.getMobile())
            toNumberView.text = callRecordDetailResponse.callNum
        } else {
            fromNumberView.text = callRecordDetailResponse.callNum
            toNumberView.text = if (AccountSession.isPhoneUnmasked()) callRecordDetailResponse.getMobile() else TextUtil.maskMiddle(callRecordDetailResponse.getMobile())
        }
        numberLocationView.text = callRecordDetailResponse.mobileArea
        serviceStaffView.text = callRecordDetailResponse.kefu?.realname
        processTimeView.text = callRecordDetailResponse.dealtTime
        startTimeView.text = TimeUtil.formatShortTime(callRecordDetailResponse.sessionCreateTime)
        endTimeView.text = TimeUtil.formatShortTime(callRecordDetailResponse.sessionEndTime)
        callIdView.text = callRecordDetailResponse.getId().toString()
        navigationInfoView.text = callRecordDetailResponse.navInfo
        satisfactionView.text = callRecordDetailResponse.satisfactionStr
        // A missing user or an empty field shows "--" in the visitor rows.
        visitorNameView.text = if (TextUtils.isEmpty(callRecordDetailResponse.getUser()?.realname)) "--" else callRecordDetailResponse.getUser()?.realname
        // Whether the user's mobile is empty decides between "--" and a number. The number shown
        // is the record's mobile, masked under the same rule as the number rows.
        val str = if (TextUtils.isEmpty(callRecordDetailResponse.getUser()?.mobile)) {
            "--"
        } else {
            if (AccountSession.isPhoneUnmasked()) callRecordDetailResponse.getMobile() else TextUtil.maskMiddle(callRecordDetailResponse.getMobile())
        }
        visitorPhoneView.text = str
        visitorEmailView.text = if (TextUtils.isEmpty(callRecordDetailResponse.getUser()?.email)) "--" else callRecordDetailResponse.getUser()?.email
        // Any non-zero vipLevel shows 是. A level of 0 or a missing user shows "--".
        visitorIsVipView.setText(if ((callRecordDetailResponse.getUser()?.vipLevel ?: 0) != 0) "是" else "--")
        renderUserTags(callRecordDetailResponse.getUserTags())
    }

    /**
     * Removes the views from the last render, then shows the no-tag text for a null or empty list.
     * The first tag is always added, whatever its length. For example, names of length 6, 7 and 4
     * give totals of 6, 13 and 17, so the first two are added and the third turns the shadow on
     * and ends the render. Each tag must be non-null.
     */
    private fun renderUserTags(list: List<UserTagsBean?>?) {
        userTagViews.forEach { tagParent.removeView(it) }
        userTagViews.clear()
        if (list == null || list.isEmpty()) {
            noTagView.visibility = View.VISIBLE
            tagLabelImage.visibility = View.GONE
            return
        }
        noTagView.visibility = View.GONE
        tagShadowFrame.visibility = View.GONE
        tagLabelImage.visibility = View.VISIBLE
        // total tag name length shown; beyond 15 characters the shadow marks more tags
        var i = 0
        for (userTagsBean in list) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.item_shop_user_tags, null)
            userTagViews.add(inflate)
            val userTab = inflate.findViewById<TextView>(R.id.tv_label_name)
            userTab.setBackground(DrawableUtil.createTagBackground(userTagsBean!!.color))
            userTab.setText(userTagsBean.name)
            if (i == 0) {
                tagParent.addView(inflate)
                i += userTagsBean.name.length
            } else {
                i += userTagsBean.name.length
                if (i > 15) {
                    tagShadowFrame.visibility = View.VISIBLE
                    return
                }
                tagParent.addView(inflate)
            }
        }
    }

    /**
     * Non-OK results are dropped before any branch is checked, including the 10001 reload. Code 1
     * parses a CategoryBean from "data" and sets it on the record; bad JSON is printed and
     * ignored. Code 8 stores the returned remark as the description. Code 53 updates only the
     * visible name and email, not selectedUser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode != RESULT_OK) {
            return
        }
        if (intent != null) {
            if (requestCode == 1) {
                val stringExtra = intent.getStringExtra("data")
                if (TextUtils.isEmpty(stringExtra)) {
                    return
                }
                try {
                    this.callRecord.setCategory(Gson().fromJson(stringExtra, CategoryBean::class.java))
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            } else if (requestCode == 8) {
                this.callRecord.setDescription(intent.getStringExtra("MODIFY_REMARK_DATA_TAG"))
            } else if (requestCode == 53) {
                // The cast expects a UserBean under "data". A missing extra fails the cast.
                val userBean = intent.getSerializableExtra("data") as UserBean
                val realname = userBean.realname
                visitorNameView.text = if (TextUtils.isEmpty(realname)) "--" else realname
                val email = userBean.email
                visitorEmailView.text = if (!TextUtils.isEmpty(email)) email else "--"
            }
        }
        // This check sits outside the intent check, so an OK result for 10001 reloads the record
        // even without returned data.
        if (requestCode == 10001) {
            this.fetchCallRecordDetail()
        }
    }

    /**
     * Called on any failure of the detail request, so all three sections end up with one empty
     * view and no stale rows.
     */
    private fun resetViews() {
        this.callParentLayout.removeAllViews()
        this.addEmptyCallView()
        this.workSheetParentLayout.removeAllViews()
        this.addEmptyWorkSheetView()
        this.onlineParentLayout.removeAllViews()
        this.addEmptyOnlineView()
    }

    /**
     * Status 10 gives red_fd455c, 25 gives color_14BBBD, and any other status gives text_color_99.
     */
    private fun setStatusColor(view: TextView, status: Int) {
        if (status == 10) {
            view.setTextColor(resources.getColor(R.color.red_fd455c))
        } else if (status != 25) {
            view.setTextColor(this.resources.getColor(R.color.text_color_99))
        } else {
            view.setTextColor(this.resources.getColor(R.color.color_14BBBD))
        }
    }

    /**
     * The prompt shows the number masked unless unmasked display is on, but the unmasked number is
     * what goes to the permission check and to CallingActivity. Only button index 0 continues.
     * CallingActivity starts, with request code 17, only when requestCallPermission returns false.
     */
    private fun showCallConfirm(phoneNumber: String, taskId: Long) {
        val numberWihoutEncrypt = if (AccountSession.isPhoneUnmasked()) phoneNumber else TextUtil.maskMiddle(phoneNumber)
        DialogUtils.createTwoButtonDialog(this, null, "是否呼叫$numberWihoutEncrypt", "呼叫", "取消", true) { i ->
            if (i == 0 && !CloudCallManager.getInstance().requestCallPermission(this, phoneNumber)) {
                val intent = Intent(this, CallingActivity::class.java)
                intent.putExtra("CALL_NUMBER_TAG", phoneNumber)
                intent.putExtra("Call_TASK_ID_TAG", taskId)
                this.startActivityForResult(intent, 17)
            }
        }
    }
}
