/*
 * Runs the agent's cloud-call (SIP) session. It fetches call credentials and DID numbers from the
 * server, logs the call SDK in with a 10-second timeout and retries, and sets the agent's call
 * status on the server. startCallManager must run first: it sets the main handler, registers the
 * SDK event observer and the custom-notification observer, and sends two requests; stopCallManager
 * undoes all of this. Shared state is callStatus (-1 unknown, 0 offline, 1 online, 3 in a call)
 * plus three one-shot callbacks, each cleared once it fires. Going online first connects SIP, and
 * only then posts the status to the server.
 */
package com.qiyukf.desk.callmanager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import account.AdminPreferences
import com.alibaba.fastjson.JSON
import com.netease.rn.cloudcall.entry.CloudCallLoginEntry
import com.netease.rn.cloudcall.observer.Observer as CloudCallObserver
import com.qiyukf.desk.R
import com.qiyukf.desk.application.DeskApplication
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.Observer
import com.qiyukf.desk.nimlib.sdk.RequestCallback
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification
import com.qiyukf.desk.protocol.CommandAttachment
import com.qiyukf.desk.protocol.notification.AppCredentialNotification
import com.qiyukf.desk.ui.main.BrowserActivity
import com.qiyukf.rpccommon.http.util.ApiHostUtil
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.BaseCallback
import com.qiyukf.rpcinterface.request.CallStatusChangeRequest
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallLoginResponse
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.common.config.EnvConfig
import app.thread.HandlerFactory
import com.qiyukf.unicorn.util.PermissionUtil
import app.http.PersistentCookieStore
import com.qiyukf.logmodule.Logger
import app.util2.PermissionHelper
import util2.ToastUtil
import app.session.SessionManager2
import retrofit2.Call
import retrofit2.Response
import app.session2.PrefsStore
import app.BaseApplication
import java.net.HttpCookie
import java.net.URI

class CloudCallManager private constructor() {

    /**
     * Permission listener for web calling. Once record-audio is granted, it finds the session
     * cookie and opens the mobile web page with that cookie and the number to dial.
     */
    class CallPermissionCallback(private val context: Context, private val phoneNumber: String?) : PermissionHelper.PermissionListener {

        override fun onAllGranted() {
            // Reads the cookies stored for the API base URL. If several are named
            // QIYUFIXED_SESSIONID, the last one in the list wins.
            val child: List<HttpCookie> = PersistentCookieStore.getInstance(BaseApplication.getInstance())[URI.create(ApiHostUtil.getBaseUrl())]
            var token = ""
            child.forEach {
                if (it.name == "QIYUFIXED_SESSIONID") {
                    token = it.value
                }
            }
            // Without the session cookie nothing opens, and the user sees no message.
            if (TextUtils.isEmpty(token)) return

            val entCode = PrefsStore.getLoginCode()
            val url = "https://$entCode.${ApiHostUtil.getApiHost()}/mobile"
            BrowserActivity.startWithToken(
                context, url, "QIYUFIXED_SESSIONID=$token", phoneNumber)
        }

        override fun onDenied() {
            ToastUtil.showShortRes(R.string.toast_record_permission_denied)
        }

        /**
         * Opening settings needs no further action here.
         */
        override fun onOpenSettings() {

        }
    }

    /**
     * Set in startCallManager. While it is null, posting and removing the login timeout are both
     * skipped silently.
     */
    private var mainHandler: Handler? = null

    /**
     * Only value 1 makes loginCloudCall send appSecret; any other value sends null.
     */
    private var sdkType: Int = 0
    private var appSecret: String? = null
    // 记录初始化状态 -1 初始状态 0 离线 1在线
    private var callStatus: Int = -1

    /**
     * One-shot callback for the caller of requestCallStatus. A later request replaces it, and
     * invokeChangeStatusCallback clears it after firing.
     */
    private var changeStatusCallback: RequestCallback<Int>? = null

    /**
     * Waiter registered by waitForCallStatus. It is resolved by initCallStatus or by a server
     * status change.
     */
    private var pendingStatusCallback: RequestCallback<Int>? = null

    /**
     * Resolved by SDK "ready"/"failed" events, by the permission or credential checks in
     * loginCloudCall, or when retries run out.
     */
    private var sipConnectCallback: RequestCallback<Int>? = null

    /**
     * Counts timeout-driven login retries. It resets to 0 on "ready" or after giving up.
     */
    private var retryCount: Int = 0

    /**
     * Posted 10 s after each SDK login call. It is removed only when "ready" arrives or in
     * stopCallManager.
     */
    private val timeoutRunnable = Runnable {

        retry(this@CloudCallManager)
    }

    /**
     * Writes the local value only; nothing is sent to the server.
     */
    fun setCallStatus(status: Int) {
        this.callStatus = status
    }

    fun setRetryCount(mRetryCount: Int) {
        this.retryCount = mRetryCount
    }

    //did 列表
    private val didNumberList: MutableList<String> = mutableListOf()

    /**
     * The literal "appid" marks credentials not loaded yet; stopCallManager restores it.
     */
    private var appId: String = "appid"


    /**
     * Returns true only when web calling is enabled and the context is an Activity, so the
     * permission flow has started. False means no permission was requested.
     */
    fun requestCallPermission(context: Context?, phoneNumber: String?): Boolean {
        if (AdminPreferences.isCallWeb() && context is Activity) {
            PermissionHelper.requestPermissionsWithResId(context, null, arrayOf(Manifest.permission.RECORD_AUDIO), R.string.msg_permission_message_record, CallPermissionCallback(context, phoneNumber))
            return true
        }
        return false
    }

    /**
     * The handler is set before observers and requests start, so the login timeout can be posted.
     */
    fun startCallManager() {
        mainHandler = HandlerFactory.mainHandler()
        observeCallEvents(true)
        fetchDidNumberList()

        // Brings back the credentials and the server-side status, which initCallStatus then
        // reconciles.
        fetchCallLoginData()
    }

    fun getDidNumberList(): MutableList<String> = didNumberList

    /**
     * Resets state to match a fresh start. Stored callbacks are dropped without being called.
     */
    fun stopCallManager() {
        observeCallEvents(false)
        logoutCloudCall()

        callStatus = -1
        appId = "appid"
        changeStatusCallback = null
        pendingStatusCallback = null
        sipConnectCallback = null
        mainHandler?.removeCallbacks(timeoutRunnable)
        didNumberList.clear()
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    private fun fetchDidNumberList() {
        val callback = object : BaseCallback<QiyukfApiBase<List<String>>>() {
            override fun onFailure(call: Call<QiyukfApiBase<List<String>>>, t: Throwable?) {
                super.onFailure(call, t)
                Logger.error("CloudCallManager", "获取 did Number List 失败", t)
            }

            override fun onResponse(call: Call<QiyukfApiBase<List<String>>>, response: Response<QiyukfApiBase<List<String>>>?) {
                super.onResponse(call, response)
                // Only a successful body with a non-null result replaces the list; a failure keeps
                // the old entries.
                if (response != null && response.isSuccessful && response.body() != null && response.body()?.result != null) {
                    didNumberList.clear()
                    Logger.info("CloudCallManager", "获取 did 列表成功")
                    didNumberList.addAll(response.body()!!.result!!)
                }
            }
        }

        RPCApiFactory.create(QiyukfApi::class.java).selectCallDidNumberListApi(PrefsStore.getTokenValue()).enqueue(callback)
    }

    fun logoutCloudCall() {
        DeskApplication.getCloudcallPackage().logout()
    }

    /**
     * Posts status 4 after a call. Any HTTP response, success or not, logs the SDK out. A
     * transport failure sets callStatus to -1 and skips the logout.
     */
    fun reportCallDone() {
        val callback = object : BaseCallback<QiyukfApiBase<String>>() {
            override fun onFailure(call: Call<QiyukfApiBase<String>>, t: Throwable?) {
                super.onFailure(call, t)
                callStatus = -1
                Logger.error("CloudCallManager", "完成通话修改状态失败", t)
                ToastUtil.showLong("完成通话修改状态失败")
            }

            override fun onResponse(call: Call<QiyukfApiBase<String>>, response: Response<QiyukfApiBase<String>>?) {
                super.onResponse(call, response)
                if (response != null && response.isSuccessful && response.body() != null && response.body()?.result != null && response.body()?.code == 200) {
                    Logger.info("CloudCallManager", "完成通话修改状态成功")
                }
                logoutCloudCall()
            }

        }
        RPCApiFactory.create(QiyukfApi::class.java).callDoneSetStatusApi(4, PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Status 1 needs a SIP login first: the server change runs only after SIP succeeds, and a SIP
     * failure code goes straight to the caller. Other statuses go to the server directly.
     */
    fun requestCallStatus(status: Int, callback: RequestCallback<Int>?) {

        if (status == 1) {
            changeStatusCallback = callback
            connectSip(object : RequestCallback<Int> {
                override fun onSuccess(t: Int?) {
                    changeCallStatus(status )
                }

                override fun onFailed(code: Int) {
                    invokeChangeStatusCallback(code)
                }

                // Exceptions are ignored, so changeStatusCallback stays set until a later result.
                override fun onException(exception: Throwable?) = Unit

            })
        } else {
            changeStatusCallback = callback
            changeCallStatus(status)
        }

    }

    /**
     * Any earlier SIP callback is overwritten without being called.
     */
    fun connectSip(callback: RequestCallback<Int>) {

        sipConnectCallback = callback
        loginCloudCall()

    }

    fun getCallStatus() = callStatus

    /**
     * Answers at once when the status is known. For 3 it also stays registered, so the next init
     * or change result reaches it a second time. While the status is -1 it only waits.
     */
    fun waitForCallStatus(callback: RequestCallback<Int>) {
        if (callStatus != -1) {
            if (callStatus != 3) {
                callback.onSuccess(callStatus)
            } else {
                callback.onSuccess(callStatus)
                pendingStatusCallback = callback
            }
        } else {
           pendingStatusCallback = callback
        }
    }

    /**
     * "ready" stops the timeout, resets retries and resolves the SIP callback with 200 (onSuccess
     * gets callStatus). "failed" resolves it with 400; other events are only logged.
     */
    private val cloudCallEventObserver = CloudCallObserver { eventName, data ->
        if ("ready" == eventName) {
            retryCount = 0
            Logger.info("CloudCallManager", "sip is connected")
            mainHandler?.removeCallbacks(timeoutRunnable)
            invokeSipCallback(200)
        } else if ("failed" == eventName) {
            invokeSipCallback(400)
        }
        Logger.info("CloudCallManager", "cloud call receive event" + eventName)
    }

    /**
     * Command 131 during a call (status 3) asks to go online, which reconnects SIP first. Command
     * 3000 replaces the credentials used by the next login.
     */
    private val customNotificationObserver = Observer<CustomNotification> {
        val attach = it.attachment
        if (attach is CommandAttachment) {
            when (attach.cmdId) {
                131 -> {
                    if (callStatus == 3) {
                        requestCallStatus(1, null)
                    }

                }
                3000 -> {
                    // A 3000 attachment of another class throws ClassCastException at this cast.
                    val appCredential = attach as AppCredentialNotification
                    appId = appCredential.appId
                    appSecret = appCredential.appSecret
                    sdkType = appCredential.sdk
                }
            }
        }
    }


    /**
     * One flag registers or unregisters both observers, so they stay paired.
     */
    private fun observeCallEvents(observe: Boolean) {
        if (observe) {
            DeskApplication.getCloudcallPackage().cloudcallManager.addCallEventObserver(cloudCallEventObserver)
        } else {
            DeskApplication.getCloudcallPackage().cloudcallManager.removeCallEventObserver(
                cloudCallEventObserver
            )
        }
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(customNotificationObserver, observe)

    }


    private fun fetchCallLoginData() {
        val callback = object : BaseCallback<QiyukfApiBase<CallLoginResponse>>() {
            override fun onFailure(call: Call<QiyukfApiBase<CallLoginResponse>>, t: Throwable?) {
                super.onFailure(call, t)
                Logger.error("CloudCallManager", "获取呼叫同步数据失败失败", t)
                ToastUtil.showLong("同步呼叫数据失败")
            }

            override fun onResponse(call: Call<QiyukfApiBase<CallLoginResponse>>, response: Response<QiyukfApiBase<CallLoginResponse>>?) {
                super.onResponse(call, response)
                Logger.info("CloudCallManager", "获取呼叫同步数据成功")
                // A usable body stores the credentials, then reconciles the status. If the fetch
                // fails, appId stays "appid", so every later SIP login fails with 400.
                if (response != null && response.isSuccessful && response.body() != null && response.body()?.result != null) {
                    val callLoginData = response.body()!!.result!!
                    appId = callLoginData.appId
                    appSecret = callLoginData.appSecret
                    sdkType = callLoginData.sdk
                    initCallStatus(callLoginData.status)
                }
            }
        }

        RPCApiFactory.create(QiyukfApi::class.java).selectCallLoginDataApi(PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Sets the server status. On code 200 it stores the status locally and in the staff JSON, then
     * resolves both the caller and the waiter. Every HTTP response ends with an SDK logout; a
     * transport failure sets callStatus to -1 and reports 500 to the caller only.
     */
    private fun changeCallStatus(status: Int) {


        val callback = object : BaseCallback<QiyukfApiBase<String>>() {
            override fun onFailure(call: Call<QiyukfApiBase<String>>, t: Throwable?) {
                super.onFailure(call, t)
                invokeChangeStatusCallback(500)
                callStatus = -1
                Logger.error("CloudCallManager", "修改状态失败", t)
            }

            override fun onResponse(call: Call<QiyukfApiBase<String>>, response: Response<QiyukfApiBase<String>>?) {
                super.onResponse(call, response)
                if (response != null && response.isSuccessful && response.body()?.code == 200) {
                    Logger.info("CloudCallManager", "修改状态成功")
                    callStatus = status
                    // Only 0 maps to model 0; for example, status 1 or 3 saves model 1.
                    saveIpccOnlineModel(if (status == 0) 0 else 1)
                    invokeChangeStatusCallback(200)
                    invokePendingStatusCallback(200)
                } else {
                    invokeChangeStatusCallback(400)
                    invokePendingStatusCallback(400)
                }
                logoutCloudCall()
            }

        }
        val request = CallStatusChangeRequest()
        request.status = status
        val call = RPCApiFactory.create(QiyukfApi::class.java).setCloudCallStatusApi(request, PrefsStore.getTokenValue())
        call.enqueue(callback)

    }


    private fun loginCloudCall() {
        // Without microphone permission no login is tried and no timer is posted; the SIP callback
        // gets 403.
        if (!PermissionUtil.isGranted(BaseApplication.getInstance(), Manifest.permission.RECORD_AUDIO)) {
            Logger.info("CloudCallManager", "microphone permission is not granted, skip cloud call sdk login")
            invokeSipCallback(403)
            return
        }
        // The "appid" value marks credentials not yet loaded from fetchCallLoginData or a 3000
        // notification, an empty one a 3000 without them. This return posts no timer and fails
        // sipConnectCallback with 400.
        if ("appid" == appId || TextUtils.isEmpty(appId) || TextUtils.isEmpty(SessionManager2.getInstance().ipccVoipAccount) || TextUtils.isEmpty(SessionManager2.getInstance().ipccVoipPwd)) {
            invokeSipCallback(400)
            ToastUtil.showLong("获取呼叫信息失败，请重新登陆")
            return
        }

        val cloudCallLogin = CloudCallLoginEntry()
        cloudCallLogin.account = SessionManager2.getInstance().ipccVoipAccount.toString()
        cloudCallLogin.password = SessionManager2.getInstance().ipccVoipPwd.toString()
        cloudCallLogin.appId = appId
        cloudCallLogin.domain = "@cc.example"
        cloudCallLogin.corpCode = PrefsStore.getLoginCode()
        cloudCallLogin.socketNLB = SocketNlbHelper.nlb()
        cloudCallLogin.forceLogin = true
        // The secret is sent only when the credentials came with sdk 1.
        cloudCallLogin.appSecret = if (sdkType == 1) appSecret else null
        // Production mode is on exactly when the build is not a debug build.
        cloudCallLogin.prod = !EnvConfig.isDebugBuild()

        DeskApplication.getCloudcallPackage().login(cloudCallLogin)
        // 加10秒连接超时定时器
        mainHandler?.postDelayed(timeoutRunnable, 10 * 1000L)

    }

    /**
     * Fires at most once. On 200 it reports the current callStatus, otherwise the code, then
     * clears the callback.
     */
    private fun invokeChangeStatusCallback(code: Int) {
        changeStatusCallback?.run {
            if (code == 200) {
                this.onSuccess(callStatus)
            } else {
                this.onFailed(code)
            }
        }
        changeStatusCallback = null
    }

    /**
     * Same contract as invokeChangeStatusCallback, but for the waiter from waitForCallStatus.
     */
    private fun invokePendingStatusCallback(code: Int) {
        pendingStatusCallback?.run {
            if (code == 200) {
                this.onSuccess(callStatus)
            } else {
                this.onFailed(code)
            }
        }
        pendingStatusCallback = null
    }

    /**
     * onSuccess gets callStatus, not the code, and both inner SIP callbacks ignore that value.
     */
    private fun invokeSipCallback(code: Int) {
        sipConnectCallback?.run {
            if (code == 200) {
                this.onSuccess(callStatus)
            } else {
                this.onFailed(code)
            }
        }
        sipConnectCallback = null
    }


    /**
     * Keeps the stored staff JSON and the session's ipccOnlineModel in step; initCallStatus reads
     * the session value.
     */
    private fun saveIpccOnlineModel(model: Int) {
        val jsonStaff = JSON.parseObject(PrefsStore.getStaff())
        jsonStaff["ipccOnlineModel"] = model
        PrefsStore.setStaff(jsonStaff.toString())
        SessionManager2.getInstance().ipccOnlineModel = model
    }

    /**
     * A retryCount of 0 through 4 triggers one more login each time, so up to five retries follow
     * the first attempt. At 5 the next timeout gives up: it resets the count and sends 408 to the
     * caller and the SIP callback. A retry that fails the credential check posts no timer, which
     * ends the chain.
     */
    private fun retry(context: CloudCallManager) {
        if (retryCount <= 4) {
            retryCount++
            context.loginCloudCall()
            Logger.info("CloudCallManager", "重连次数：$retryCount")
        } else {
            retryCount = 0
            invokeChangeStatusCallback(408)
            invokeSipCallback(408)
            Logger.info("CloudCallManager", "svip 长链接建立超时")
        }
    }

    /**
     * Keeps the server status when it matches the local online model (1/1 or 0/0); status 3 is
     * kept whatever the model. Any mismatch, such as server 1 with local model 0, connects SIP and
     * forces the server to offline. The waiter hears the result through changeCallStatus, or gets
     * the SIP failure code.
     */
    private fun initCallStatus(callStatus: Int) {
        val onlineMode = SessionManager2.getInstance().ipccOnlineModel

        if (onlineMode == 1 && callStatus == 1) {
            // 在线 在线
            this.callStatus = callStatus
            invokePendingStatusCallback(200)
            Logger.info("CloudCallManager", "init is success status $callStatus")
        } else if (callStatus == 3) {
            // 通话中状态只获取显示为通话中即可，不需要处理其他的
            this.callStatus = callStatus
            invokePendingStatusCallback(200)
            Logger.info("CloudCallManager", "init is success status $callStatus")
        } else if (onlineMode == 0 && callStatus == 0) {
            // 离线 离线
            this.callStatus = callStatus
            invokePendingStatusCallback(200)
        } else {
            // 全强制订正  全订正为 离线 && 断开 sip 连接
            connectSip(object : RequestCallback<Int> {
                override fun onSuccess(t: Int?) {
                    changeCallStatus(0)
                }

                override fun onFailed(code: Int) {
                    Logger.info("CloudCallManager", "订正状态出错，sip 连接失败")
                    invokePendingStatusCallback(code)
                }

                override fun onException(exception: Throwable?) = Unit

            })
        }
    }



    companion object {
        private var instance: CloudCallManager? = null
        /**
         * Created on the first getInstance call and reused afterwards.
         */
        private fun getOrCreateInstance(): CloudCallManager = instance ?: CloudCallManager().apply {
            instance = this
        }
        fun getInstance(): CloudCallManager = getOrCreateInstance()
    }

}
