/*
 * Runs one outbound call at a time and relays its progress to registered CurrentCallObserver
 * instances. startCall first connects SIP through CloudCallManager; on success it subscribes to
 * custom notifications and asks the server to dial the account. Notifications with command ids
 * 130, 132 and 131 become region, call-state, timer and hang-up callbacks, and 131 finally runs
 * resetState, which unsubscribes, zeroes the duration, stops the timer and drops every observer.
 * Observers must be added before SIP connects, because an empty list makes the SIP success and the
 * ringing notification abort the call.
 */
package com.qiyukf.desk.callmanager

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.session.SessionManager2
import app.session2.PrefsStore
import com.qiyukf.desk.application.DeskApplication
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.Observer
import com.qiyukf.desk.nimlib.sdk.RequestCallback
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification
import com.qiyukf.desk.protocol.CommandAttachment
import com.qiyukf.desk.protocol.notification.SessionStartNotification
import com.qiyukf.desk.protocol.notification.SessionCloseNotification
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.BaseCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.logmodule.Logger
import retrofit2.Call
import retrofit2.Response
import util2.ToastUtil
import java.util.Random

class CurrentCallManager private constructor() {

    // Observers leave the list from their own callbacks (CallingActivity.finishCall), so it is iterated as a snapshot.
    private val observers = java.util.concurrent.CopyOnWriteArrayList<CurrentCallObserver>()
    /**
     * Set by startCall only after SIP connects, and set back to empty by resetState.
     */
    private var currentAccount: String = ""

    //电话接通时间
    private var duration = 0
    /**
     * Created lazily on the main looper by startTimer, so durationTask always runs on the main
     * thread; resetState removes the task but keeps the handler.
     */
    private var handler: Handler? = null

    /**
     * Reports the current value first and then increments, so observers see 0, 1, 2… one second
     * apart; a value given to setDuration beforehand becomes the first tick (30, 31, …). It
     * reposts itself until resetState removes it.
     */
    private val durationTask = object : Runnable {
        override fun run() {
            notifyDuration(duration)
            handler?.postDelayed(this, 1000)
            duration++
        }
    }

    private val notificationObserver: Observer<CustomNotification> =
        object : Observer<CustomNotification> {
            override fun onEvent(customNotification: CustomNotification) {
                // Notifications whose attachment is not a CommandAttachment are ignored.
                val attachment: CommandAttachment = customNotification.attachment as? CommandAttachment
                    ?: return

                // Any other command id is ignored.
                when (attachment.cmdId) {
                    131 -> {//会话结束通知
                        Logger.info(TAG, "通话挂断")
                        // The attachment is cast again to the concrete type for this id, so a
                        // different class here would throw ClassCastException.
                        val callStatusHangUpAttachment: SessionCloseNotification =
                            customNotification.attachment as SessionCloseNotification
                        notifyHangUpReason(callStatusHangUpAttachment.getReasonStr())
                        // Only reason 0 reports the call as done to CloudCallManager; observers
                        // get the reason text either way.
                        if (callStatusHangUpAttachment.getReason() == 0) {
                            releaseSession()
                        }
                        ToastUtil.showLong("通话结束")
                        // Runs last so observers still receive the hang-up reason before the list
                        // is cleared.
                        resetState()
                    }
                    130 -> {
                        // Ringing with no screen left to show it ends the call and logs out of
                        // cloud calling instead.
                        if (observers.isEmpty()) {
                            hangUp()
                            CloudCallManager.getInstance().logoutCloudCall()
                            Logger.info(TAG, "对方响铃了，但是界面不存在")
                        } else {
                            val callStatusBingAttachment: SessionStartNotification = customNotification.attachment as SessionStartNotification
                            Logger.info(TAG, "对方响铃了")
                            notifyRegion(callStatusBingAttachment.address)
                            notifyCallState(0)
                        }
                    }
                    132 -> {
                        if (observers.isEmpty()) {
                            Logger.info(TAG, "对方接起了, 但是界面已销毁")
                        } else {
                            // State 1 starts the duration timer; the ringing branch sends state 0
                            // and does not touch the timer.
                            notifyCallState(1)
                            startTimer()
                            Logger.info(TAG, "对方接起了")
                        }
                    }
                }
            }
        }

    private fun notifyRegion(region: String) {
        // An empty address is shown as the unknown-region text.
        val localRegion = if (TextUtils.isEmpty(region)) "未知地区" else region
        observers.forEach { it.onRegionChanged(localRegion) }
    }

    private fun notifyCallState(state: Int) {
        observers.forEach { it.onCallStateChanged(state) }
    }

    private fun notifyHangUpReason(reason: String) {
        observers.forEach { it.onHangUpReason(reason) }
    }

    private fun notifyDuration(duration: Int) {
        observers.forEach { it.onDurationChanged(duration) }
    }

    private fun notifyError(code: Int, message: String) {
        observers.forEach { it.onError(code, message) }
    }

    /**
     * true subscribes and false unsubscribes the same observer instance, so the pair must match.
     */
    private fun observeNotifications(observer: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeCustomNotification(notificationObserver, observer)
    }

    private fun startTimer() {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        handler?.post(durationTask)
    }

    fun addObserver(observer: CurrentCallObserver) {
        Logger.info(TAG, "add observer")
        observers.add(observer)
    }

    fun removeObserver(observer: CurrentCallObserver) {
        Logger.info(TAG, "remove observer")
        observers.remove(observer)
    }

    fun getDuration(): Int {
        return duration
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    /**
     * A null account returns silently without any error callback; a callbackId of 0 means none.
     */
    fun startCall(
        account: String?, callbackId: Long, taskDetailId: Long) {
        if (account == null) {
            return
        }
        CloudCallManager.getInstance().connectSip(object : RequestCallback<Int> {
            override fun onSuccess(param: Int?) {
                //如果已经销毁了
                if (observers.isEmpty()) {
                    return
                }
                currentAccount = account
                observeNotifications(true)
                requestCallUser(currentAccount, taskDetailId, callbackId)
            }

            override fun onFailed(code: Int) {
                // SIP failures and exceptions are both reported with code 15120, the same code the
                // server uses for an offline seat.
                notifyError(15120, "sip 连接失败，请稍后重试")
            }

            override fun onException(exception: Throwable?) {
                notifyError(15120, "sip 连接失败，请稍后重试")
            }
        })
    }

    private fun requestCallUser(account: String?, taskDetailId: Long, callbackId: Long) {
        val callback = object : BaseCallback<QiyukfApiBase<String>>() {
            override fun onFailure(call: Call<QiyukfApiBase<String>>, t: Throwable) {
                super.onFailure(call, t)
                Logger.error(TAG, "call user http is error", t)
                notifyError(500, "网络出错，请稍后重试")
            }

            override fun onResponse(call: Call<QiyukfApiBase<String>>, response: Response<QiyukfApiBase<String>>?) {
                super.onResponse(call, response)
                val body = response?.body()
                // Code 200 only logs; the call's progress then comes through the notifications.
                if (body != null && body.code == 200) {
                    Logger.info(TAG, "call user http is success $body")
                } else if (body != null && body.code == 15120) { //sip 坐席不在线
                    Logger.info(TAG, "useHttpCall return sip 坐席不在线 code：15120")
                    notifyError(15120, body.message)
                } else if (null != body && null != body.message) {
                    notifyError(500, body.message)
                } else {
                    notifyError(500, "")
                }
            }
        }
        val outBoundId: String = selectDid()

        // With ipccOutcallRandom 1 an empty outbound id is allowed and sent as is; with 0 it stops
        // the request with error 501.
        if (TextUtils.isEmpty(outBoundId) && SessionManager2.getConfig().ipccOutcallRandom == 0) {
            notifyError(501, "获取中继号失败，请重新登录 App")
            return
        }
        val qiyukfApi = RPCApiFactory.create(
            QiyukfApi::class.java
        )
        qiyukfApi.callOutUserApi(account, outBoundId, taskDetailId,
            if (callbackId == 0L) {
                null
            } else {
                callbackId
            }, PrefsStore.getTokenValue(), PrefsStore.getTokenValue()).enqueue(callback)
    }

    private fun releaseSession() {
        CloudCallManager.getInstance().reportCallDone()
    }

    /**
     * Also used as the end of a call, so every observer is dropped without removeObserver.
     */
    private fun resetState() {
        currentAccount = ""
        observeNotifications(false)
        duration = 0
        observers.clear()
        handler?.removeCallbacks(durationTask)
    }

    /**
     * Only sends bye; the state is cleared later, when the 131 close notification arrives.
     */
    fun hangUp() {
        DeskApplication.getCloudcallPackage().bye()
    }

    /**
     * Returns empty when ipccOutcallRandom is 1; otherwise it starts from the first DID in
     * CloudCallManager's list and stays empty when that list is empty or its first entry is blank.
     */
    private fun selectDid(): String {
        var returnDid = ""
        if (SessionManager2.getConfig().ipccOutcallRandom == 1) {
            return returnDid
        }
        val dids =
            CloudCallManager.getInstance().getDidNumberList()
        if (dids.isNotEmpty() && !TextUtils.isEmpty(dids[0])) {
            returnDid = dids[0]
            try {
                val random = Random()
                if (observers.size == 0) {
                    return "000000000000"
                }
                val index = random.nextInt(observers.size)
                if (index > 0 && index < dids.size) {
                    returnDid = dids[random.nextInt(index)]
                }
            } catch (e: Exception) {
                Logger.error(TAG, "获取 did index 失败", e)
            }
        }
        return returnDid
    }

    companion object {
        val TAG = "CurrentCallManager"
        /**
         * The getter creates the instance on first read, so getInstance's !! always finds a value.
         */
        private var current: CurrentCallManager? = null
            get() {
                if (field == null) {
                    field = CurrentCallManager()
                }
                return field
            }

        fun getInstance(): CurrentCallManager {
            return current!!
        }
    }
}
