/*
 * Shows the staff call page: a tab header and ViewPager of call sub-pages, plus a status label in
 * the activity title bar for switching the cloud call status between offline and online.
 * initContent builds the pages from the call config, wires clicks and registers an IM
 * online-status observer, and the label is enabled once the client reports SYNC_DONE. Going online
 * needs a stored answer number and RECORD_AUDIO permission. A missing number opens a dialog whose
 * SMS flow runs checkVerifyCode, then postVerifyCode, then a 60-second countdown, all sharing one
 * progressDialog. Incoming custom notifications can set the tab badge, and onDestroy unregisters
 * both observers and any pending countdown tick.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import account.AdminPreferences
import app.binding.TabPagerHeaderBinding
import app.session.AccountSession
import app.session.SessionManager2
import app.session2.PrefsStore
import app.ui.dialog.IconListPopup
import app.ui.dialog.LoadingDialog
import app.util2.PermissionHelper
import adapter.TabPagerAdapter
import app.crypto.TextUtil
import com.alibaba.fastjson.JSON
import com.qiyukf.desk.R
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.callmanager.DialActivity
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.Observer
import com.qiyukf.desk.nimlib.sdk.RequestCallback
import com.qiyukf.desk.nimlib.sdk.StatusCode
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification
import com.qiyukf.desk.protocol.CommandAttachment
import com.qiyukf.desk.protocol.notification.SessionStartNotification
import com.qiyukf.desk.ui.main.TabPage
import com.qiyukf.desk.widget.SwitchTabView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CheckVerifyCodeResponse
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.logmodule.Logger
import retrofit2.Call
import util2.ToastUtil

class CallFragment : TabPage(), View.OnClickListener {
    private lateinit var tvTitleBarCallStatus: TextView
    private lateinit var callOutTaskFragment: CallStaffTabFragment
    private lateinit var reservationCallOutFragment: ReservationCallOutFragment
    private lateinit var callRecordFragment: CallRecordFragment
    private lateinit var callLossFragment: CallLossFragment
    private lateinit var fragmentAdapter: TabPagerAdapter
    private var callStatusPopup: IconListPopup? = null
    /**
     * Created only at the end of initViews, so showProgress, hideProgress and the verify calls
     * throw UninitializedPropertyAccessException if reached before initContent.
     */
    private lateinit var progressDialog: LoadingDialog

    /**
     * Seconds left before the verify button is enabled again; 0 means it is enabled.
     */
    private var verifyCountdown = 0
    /**
     * The single pending countdown runnable, kept so it can be removed before a new one is posted
     * and in onDestroy.
     */
    private var verifyTick: Runnable? = null
    /**
     * Indexed directly by status codes 0 and 1, and given to the popup, so a popup row index
     * equals the status code it requests.
     */
    private val statusTexts = arrayOf("离线", "在线")
    /**
     * Stays STATUS_UNKNOWN until waitForCallStatus answers or onClick/onCurrent copy the manager's
     * status.
     */
    private var callStatus = STATUS_UNKNOWN
    /**
     * Filled in initViews in the same order buildTabTitles assigns titles, so tab i and page i
     * match.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    /**
     * Returns without a request when the status is unchanged. Local status, label text and popup
     * selection change only in onSuccess, so a failure leaves the previous state shown. newStatus
     * must be 0 or 1 because it indexes statusTexts.
     */
    private fun switchCallStatus(newStatus: Int) {
        if (newStatus == callStatus) {
            return
        }
        showProgress("正在切换，请稍后...")
        CloudCallManager.getInstance().requestCallStatus(newStatus, object : RequestCallback<Int> {
            override fun onSuccess(o: Int) {
                callStatus = newStatus
                tvTitleBarCallStatus.text = statusTexts[newStatus]
                ToastUtil.showLong("切换成功")
                hideProgress()
                callStatusPopup?.setSelectedIndex(newStatus)
            }

            override fun onFailed(code: Int) {
                hideProgress()
                ToastUtil.showLong("切换状态失败，请稍后重试")
            }

            override fun onException(exception: Throwable) {}
        })
    }

    /**
     * First step of the SMS flow: asks the server with the token only whether more codes may be
     * sent, and only if no limit is reached does it call requestVerifyCode with the mobile number.
     */
    private fun verifyPhone(mobile: String, verifyButton: TextView) {
        progressDialog.setMessage("正在验证，请稍后... ")
        progressDialog.show()
        val callback = object : FragmentCallback<QiyukfApiBase<CheckVerifyCodeResponse>>(
            this
        ) {
            // Set when onResponse hands over to requestVerifyCode, which reuses progressDialog and
            // dismisses it in its own onFinish.
            private var codeRequested = false

            override fun onResponse(response: QiyukfApiBase<CheckVerifyCodeResponse>) {
                val code = response.code
                // Success needs a 2xx code and a non-null result. Any one of the three limit flags
                // blocks the send.
                if (code >= 200 && code < 300 && response.result != null) {
                    val codeResponse = response.result
                    if (codeResponse.isLimitReached() || codeResponse.isStaffTimesDayLimitReached() || codeResponse.isCorpTimesMonthLimitReached()) {
                        ToastUtil.showLong("已经达到发送限制")
                    } else {
                        codeRequested = true
                        requestVerifyCode(mobile, verifyButton)
                    }
                } else {
                    ToastUtil.showLong("获取验证码失败，请稍后重试")
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<CheckVerifyCodeResponse>>, t: Throwable) {
                super.onFail(call, t)
                ToastUtil.showLong("获取验证码失败，请稍后重试")
            }

            override fun onFinish(
                call: Call<QiyukfApiBase<CheckVerifyCodeResponse>>,
                hasError: Boolean
            ) {
                super.onFinish(call, hasError)
                // Dismisses only when no follow-up request was started, so the dialog stays on
                // screen through the second call.
                if (!codeRequested) {
                    progressDialog.dismiss()
                }
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java)
            .checkVerifyCode(PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Binds again on every access from the fragment view's first child, so this and the getters
     * built on it need a created view (view!! throws otherwise).
     */
    private val binding: TabPagerHeaderBinding
        get() = TabPagerHeaderBinding.bind((view!! as ViewGroup).getChildAt(0))

    private val flTabViewParent: FrameLayout
        get() = binding.container

    /**
     * Maps unknown to offline so the popup always gets a row index that exists.
     */
    private val currentStatusIndex: Int
        get() = if (callStatus == STATUS_UNKNOWN) STATUS_OFFLINE else callStatus

    /**
     * Unknown and any unlisted code show as offline. Unlike statusTexts, this also covers the
     * in-call code 3.
     */
    private fun getStatusText(status: Int): String {
        return when (status) {
            STATUS_OFFLINE -> "离线"
            STATUS_ONLINE -> "在线"
            STATUS_IN_CALL -> "通话中"
            else -> "离线"
        }
    }

    private val callTabView: SwitchTabView
        get() = binding.tabView

    /**
     * Puts each title in the first free slot, following the same conditions and order initViews
     * uses to add pages. Example: out-call tasks off and BACKCALL 1 gives call-back, record and
     * loss titles in slots 0 to 2 and null in slot 3. With both on, all four slots are filled. The
     * array always has length 4. setupTabs receives fragments.size as the count.
     */
    private fun buildTabTitles(): Array<String?> {
        val titles = arrayOfNulls<String>(4)
        if (isOutCallTaskEnabled) {
            titles[0] = "外呼任务"
        }
        if (SessionManager2.getCallConfig().BACKCALL == 1) {
            if (TextUtils.isEmpty(titles[0])) {
                titles[0] = "预约回呼"
            } else {
                titles[1] = "预约回呼"
            }
        }
        if (TextUtils.isEmpty(titles[0])) {
            titles[0] = "通话记录"
        } else {
            if (TextUtils.isEmpty(titles[1])) {
                titles[1] = "通话记录"
            } else {
                if (TextUtils.isEmpty(titles[2])) {
                    titles[2] = "通话记录"
                }
            }
        }
        if (TextUtils.isEmpty(titles[1])) {
            titles[1] = "呼损记录"
        } else {
            if (TextUtils.isEmpty(titles[2])) {
                titles[2] = "呼损记录"
            } else {
                if (TextUtils.isEmpty(titles[3])) {
                    titles[3] = "呼损记录"
                }
            }
        }
        return titles
    }

    private val bindGoCallHomeTV: TextView
        get() = binding.titleView

    /**
     * Second step of the SMS flow. The 60-second countdown starts for any response, 2xx or not,
     * but not when the call fails in onFail. The shared dialog is dismissed in onFinish either
     * way.
     */
    private fun requestVerifyCode(mobile: String, verifyButton: TextView) {
        progressDialog.setMessage("正在获取验证码，请稍后... ")
        progressDialog.show()
        val callback = object : FragmentCallback<QiyukfApiBase<String>>(this) {
            override fun onResponse(response: QiyukfApiBase<String>) {
                val code = response.code
                if (code >= 200 && code < 300) {
                    ToastUtil.showLong("验证码已发送")
                } else {
                    ToastUtil.showLong("获取验证码失败，请稍后重试")
                }
                verifyCountdown = 60
                updateVerifyButton(verifyButton)
            }

            override fun onFail(call: Call<QiyukfApiBase<String>>, t: Throwable) {
                super.onFail(call, t)
                ToastUtil.showLong("获取验证码失败，请稍后重试")
            }

            override fun onFinish(call: Call<QiyukfApiBase<String>>, hasError: Boolean) {
                super.onFinish(call, hasError)
                progressDialog.dismiss()
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java)
            .postVerifyCode(mobile, PrefsStore.getTokenValue()).enqueue(callback)
    }

    private val viewPager: ViewPager
        get() = binding.pager

    private fun initViews() {
        // The status label belongs to the activity, not this fragment's view, so initViews needs
        // an attached activity, and the label can outlive the fragment.
        tvTitleBarCallStatus = activity!!.findViewById<View>(R.id.tv_title_bar_call_status) as TextView
        // Fills callStatus and the label text asynchronously. Until it answers, callStatus stays
        // unknown.
        CloudCallManager.getInstance().waitForCallStatus(object : RequestCallback<Int> {
            fun onCallStatus(status: Int) {
                callStatus = status
                tvTitleBarCallStatus.text = getStatusText(callStatus)
            }

            override fun onSuccess(o: Int) {
                onCallStatus(o)
            }

            override fun onFailed(code: Int) {}
            override fun onException(exception: Throwable) {}
        })
        // All four pages are created, but only those allowed by the call config are added. Records
        // and loss are always present.
        callOutTaskFragment = CallStaffTabFragment()
        reservationCallOutFragment = ReservationCallOutFragment()
        callRecordFragment = CallRecordFragment()
        callLossFragment = CallLossFragment()
        if (isOutCallTaskEnabled) {
            fragments.add(callOutTaskFragment)
        }
        if (SessionManager2.getCallConfig().BACKCALL == 1) {
            fragments.add(reservationCallOutFragment)
        }
        fragments.add(callRecordFragment)
        fragments.add(callLossFragment)

        // 初始化tabView
        callTabView.setupTabs(
            fragments.size,
            *buildTabTitles()
        )

        if (fragments.size == 1) {
            flTabViewParent.visibility
        } else {
            flTabViewParent.visibility
        }

        // 初始化ViewPager
        fragmentAdapter = TabPagerAdapter(childFragmentManager, fragments)
        // Page i of the adapter corresponds to tab i from buildTabTitles.
        viewPager.adapter = fragmentAdapter
        viewPager.currentItem = 0
        // Keeps the tab indicator following swipes, and the tab select listener below moves the
        // pager when a tab is tapped.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                callTabView.scrollIndicator(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                callTabView.setPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // 选中页点击
        callTabView.setOnTabSelectListener(SwitchTabView.OnTabSelectListener { position -> viewPager.currentItem = position })
        // Created last, so anything in initViews that showed progress would fail.
        progressDialog = LoadingDialog(context)
    }

    /**
     * Read fresh from the call config on every access, both by buildTabTitles and by initViews.
     */
    private val isOutCallTaskEnabled: Boolean
        get() = SessionManager2.getCallConfig().OUTCALL_TASK == 1

    /**
     * 检测用户是否已设置用来回呼的电话号码. 如果未设置，将提示用户设置。
     * <br></br>
     * 返回一个布尔值用来标识用户是否已经设置过电话号码。true表示设置过
     *
     * @return 根据是否设置返回不同的布尔值
     */
    private fun checkIpccNumber(): Boolean {
        // Returns false right after opening the dialog. A successful submit later goes straight to
        // the permission request and online switch, whichever popup row first triggered the check.
        val qiyukfChildIpccExt = SessionManager2.getIpccExt()
        if (TextUtils.isEmpty(qiyukfChildIpccExt.getIpccMobileNumber())) {
            // 弹出设置对话框
            showPhoneNumberDialog()
            return false
        }
        return true
    }

    /**
     * 向云信注册事件监听
     */
    private fun observeOnlineStatus(register: Boolean) {
        // true registers and false unregisters. The calls are paired in initContent and onDestroy.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(statusObserver, register)
    }

    /**
     * The only route to switchCallStatus(1): the switch happens only after RECORD_AUDIO is
     * granted. A denial shows a toast and leaves the status unchanged.
     */
    private fun requestRecordPermission() {
        PermissionHelper.requestPermissionsWithResId(
            null,
            this,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            R.string.permission_request_record,
            object : PermissionHelper.PermissionListener {
                override fun onAllGranted() {
                    switchCallStatus(1)
                }

                override fun onDenied() {
                    ToastUtil.showShortRes(R.string.permission_denied_record)
                }

                override fun onOpenSettings() {}
            })
    }

    /**
     * cancel is called only while the dialog is visible, so extra calls do nothing.
     */
    private fun hideProgress() {
        if (progressDialog.isShowing) {
            progressDialog.cancel()
        }
    }

    /**
     * 提交应答号码设置
     * <br></br>
     * 提交用户输入的应答号码和验证码
     *
     * @param answerNumber 应答号码
     * @param code         验证码
     * @param dialog       对话框
     */
    private fun submitAnswerNumber(answerNumber: String, code: String, dialog: AlertDialog) {
        // Checked again here even though the dialog's positive button validates the number first.
        if (!TextUtil.isLengthInRange(answerNumber)) {
            ToastUtil.showLong("请输入5-12位的纯数字")
            return
        }
        val callback = object : FragmentCallback<QiyukfApiBase<String>>(this) {

            override fun onResponse(response: QiyukfApiBase<String>) {
                val code = response.code
                if (200 <= code && code <= 299) {
                    // 更新本地的信息
                    val staffObj = JSON.parseObject(PrefsStore.getStaff())
                    staffObj.put("ipccMobileNumber", answerNumber)
                    PrefsStore.setStaff(staffObj.toString())
                    val qiyukfChildIpccExt = SessionManager2.getIpccExt()
                    qiyukfChildIpccExt.setIpccMobileNumber(answerNumber)
                    ToastUtil.showLong("号码设置成功")
                    // After saving the number, continues into the online switch via the permission
                    // request.
                    requestRecordPermission()
                    // The dialog closes only on success. On error it stays open so the user can
                    // correct the input and retry.
                    dialog.dismiss()
                } else {
                    ToastUtil.showLong("号码设置失败")
                    Logger.warn("CallFragment", "set call in number is error code $code")
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<String>>, t: Throwable) {
                super.onFail(call, t)
                ToastUtil.showLong("修改手机接听号码失败，请稍后重试")
                Logger.error("CallFragment", "set call in number is error", t)
            }
        }

        // 提交请求
        RPCApiFactory.create(QiyukfApi::class.java)
            .setStaffAnswerNumber(answerNumber, code, PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Both views go to onClick, which dispatches on the view id. When dialing is disabled the dial
     * entry is hidden and gets no listener.
     */
    private fun bindClickListeners() {
        tvTitleBarCallStatus.setOnClickListener(this)
        if (AccountSession.isDialEnabled()) {
            bindGoCallHomeTV.visibility = View.VISIBLE
            bindGoCallHomeTV.setOnClickListener(this)
        } else {
            bindGoCallHomeTV.visibility = View.GONE
        }
    }

    /**
     * 更新验证码发送按钮状态
     * <br></br>
     * 此方法将负责按钮倒计时，还有状态的恢复
     *
     * @param verifyButton 验证码发送按钮
     */
    private fun updateVerifyButton(verifyButton: TextView) {
        // Each call renders the current count and disables the button. While the count is above 0
        // it posts one runnable 1000 ms later that decrements and calls this again. Starting from
        // 60, the button counts down to 0 in 60 ticks and then shows the enabled "get code" state.
        verifyButton.text = "重新发送(" + verifyCountdown + ")"
        verifyButton.setTextColor(resources.getColor(R.color.common_gray))
        verifyButton.isEnabled = false
        if (verifyCountdown > 0) {
            // Removes any earlier tick first, so only one countdown chain runs even if the method
            // is entered from several places.
            verifyTick?.let { tvTitleBarCallStatus.removeCallbacks(it) }
            val tick = Runnable {
                --verifyCountdown
                updateVerifyButton(verifyButton)
            }
            verifyTick = tick
            // The activity-owned status label serves as the handler for the delayed tick, and
            // onDestroy removes it from the same view.
            tvTitleBarCallStatus.postDelayed(tick, 1000)
        } else {
            verifyButton.setTextColor(resources.getColor(R.color.color_blue))
            verifyButton.text = "获取验证码"
            verifyButton.isEnabled = true
        }
    }

    /**
     * Also turns on the progress indicator, which verifyPhone and requestVerifyCode do not set
     * themselves.
     */
    private fun showProgress(message: String) {
        progressDialog.setProgressVisible(true)
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    private fun showPhoneNumberDialog() {
        val view = View.inflate(context, R.layout.layout_reset_phone_number, null)
        val etPhoneNumber = view.findViewById<View>(R.id.phone_number_et) as EditText
        val verifyButton = view.findViewById<View>(R.id.verify_button) as TextView
        val etVerifyCode = view.findViewById<View>(R.id.verify_code_et) as EditText
        // Syncs the new button with the shared countdown. At 0 it is enabled at once. If a
        // countdown from an earlier dialog is still running, the chain moves to this button and
        // shows the remaining seconds.
        updateVerifyButton(verifyButton)
        verifyButton.setOnClickListener {
            val mobile = etPhoneNumber.text.toString()
            if (!TextUtil.isLengthInRange(mobile)) {
                ToastUtil.showLong("请输入5-12位的纯数字")
                return@setOnClickListener
            }
            verifyPhone(mobile, verifyButton)
        }
        // The positive button is given a null listener here and a real one after show(), because
        // getButton returns the button only once the dialog is shown. The custom listener keeps
        // the dialog from closing on invalid input.
        val dialog = AlertDialog.Builder(context)
            .setTitle("请先设置呼入接听的手机号码")
            .setView(view)
            .setPositiveButton("确定", null)
            .setNegativeButton("取消") { dialog, which -> dialog.cancel() }.create()
        dialog.show()
        val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positive.setOnClickListener {
            val answerNumber = etPhoneNumber.text.toString()
            if (!TextUtil.isLengthInRange(answerNumber)) {
                ToastUtil.showLong("请输入5-12位的纯数字")
                return@setOnClickListener
            }
            val code = etVerifyCode.text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showLong("请输入验证码")
                return@setOnClickListener
            }
            // Both the number length and a non-empty code are checked before anything is sent.
            submitAnswerNumber(answerNumber, code, dialog)
        }
    }

    /**
     * Builds the popup once and reuses it, but sets its selection again on every show, because the
     * status may have changed elsewhere. Choosing row 1 goes through the permission request to
     * online. Any other row switches to offline. Both require a stored answer number first.
     */
    private fun showStatusPopup() {
        if (callStatusPopup == null) {
            callStatusPopup = IconListPopup(context, statusTexts, currentStatusIndex)
            callStatusPopup?.setListener(IconListPopup.IconSelectListener {
                if (checkIpccNumber()) {
                    if (it == 1) {
                        requestRecordPermission()
                    } else {
                        switchCallStatus(0)
                    }
                }
            })
            callStatusPopup?.setAnimationStyle(R.style.popup_menu_style)
        }
        callStatusPopup?.setSelectedIndex(currentStatusIndex)
        callStatusPopup?.showAsDropDown(tvTitleBarCallStatus)
    }

    /**
     * Any online-status event re-checks the client status rather than using the event's code.
     */
    private val statusObserver: Observer<StatusCode> = object : Observer<StatusCode> {
        override fun onEvent(code: StatusCode) {
            refreshCallEnabled()
        }
    }

    /**
     * Only enables the label, when the IM client reaches SYNC_DONE. Nothing here disables it
     * again.
     */
    private fun refreshCallEnabled() {
        val status = NIMClient.getStatus()
        if (status == StatusCode.SYNC_DONE) {
            tvTitleBarCallStatus.isEnabled = true
        }
    }

    /**
     * Sets the title only while this tab is the current page.
     */
    private fun updateTitle() {
        if (!isCurrent()) {
            return
        }
        setTitle(R.string.title_call)
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_call

    /**
     * initViews must run first because bindClickListeners and refreshCallEnabled use the label it
     * looks up. The status is checked after the observer is registered, so a SYNC_DONE reached
     * before registration is still applied.
     */
    override fun initContent() {
        initViews()
        bindClickListeners()
        observeOnlineStatus(true)
        refreshCallEnabled()
    }

    /**
     * Casts every attachment to CommandAttachment. For cmdId 130 with direction 1 it sets the tab
     * badge to 1, and onCurrent clears it.
     */
    private val notificationObserver: Observer<CustomNotification?> = object : Observer<CustomNotification?> {
        override fun onEvent(notification: CustomNotification?) {
            if (notification == null || notification.attachment == null) {
                return
            }
            val attachment = notification.attachment as CommandAttachment
            if (attachment.cmdId == 130) {
                // 会话开始
                val sessionStart = attachment as SessionStartNotification
                if (sessionStart.direction == 1) {
                    setTabBadgeCount(1)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered here and unregistered in onDestroy.
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(notificationObserver, true)
    }

    /**
     * The status label is refused while in a call. In the non-web dial path, callStatus is
     * refreshed from the manager, and DialActivity opens only for codes other than in-call,
     * offline and unknown.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_title_bar_call_status -> {
                if (callStatus == STATUS_IN_CALL) {
                    ToastUtil.showLongRes(R.string.in_call_cannot_close_call_callback)
                } else {
                    showStatusPopup()
                }
            }

            R.id.header_title_view -> {
                // The web path needs the stored answer number before the call permission request.
                // The other path depends only on the current call status.
                if (AdminPreferences.isCallWeb()) {
                    if (checkIpccNumber()) {
                        CloudCallManager.getInstance().requestCallPermission(activity, "")
                    }
                } else {
                    callStatus = CloudCallManager.getInstance().getCallStatus()
                    when (callStatus) {
                        STATUS_IN_CALL -> ToastUtil.showLongRes(R.string.call_is_into)
                        STATUS_OFFLINE, STATUS_UNKNOWN -> ToastUtil.showLongRes(R.string.is_off_line_by_pc)
                        else -> startActivity(Intent(context, DialActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * The activity-owned label is shown only while this tab is current and hidden again in
     * onLeave. Status is copied from the manager only when it is 0 or 1, the codes statusTexts can
     * index. Showing the tab clears the badge.
     */
    override fun onCurrent() {
        super.onCurrent()
        tvTitleBarCallStatus.visibility = View.VISIBLE
        headerView.visibility = if (AccountSession.isHeaderVisible()) View.VISIBLE else View.GONE
        updateTitle()
        if (CloudCallManager.getInstance().getCallStatus() == STATUS_ONLINE || CloudCallManager.getInstance()
                .getCallStatus() == STATUS_OFFLINE
        ) {
            tvTitleBarCallStatus.text = statusTexts[CloudCallManager.getInstance().getCallStatus()]
            callStatus = CloudCallManager.getInstance().getCallStatus()
        }
        setTabBadgeCount(0)
    }

    override fun onLeave() {
        super.onLeave()
        tvTitleBarCallStatus.visibility = View.GONE

    }

    /**
     * Unregisters both IM observers and removes any pending countdown tick from the label, which
     * outlives the fragment. The popup is dropped so it is not reused.
     */
    override fun onDestroy() {
        super.onDestroy()
        observeOnlineStatus(false)
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(notificationObserver, false)
        verifyTick?.let { tvTitleBarCallStatus.removeCallbacks(it) }
        verifyTick = null
        callStatusPopup = null
    }

    /**
     * Offline and online also serve as indexes into statusTexts and the popup rows. Unknown and
     * in-call do not, so they are mapped or checked before indexing.
     */
    companion object {
        private const val STATUS_UNKNOWN = -1
        private const val STATUS_OFFLINE = 0
        private const val STATUS_ONLINE = 1
        private const val STATUS_IN_CALL = 3
    }
}
