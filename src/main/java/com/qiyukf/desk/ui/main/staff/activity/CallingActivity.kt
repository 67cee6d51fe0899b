/*
 * Runs an outgoing call screen. Once the record-audio permission is granted, it reads the number
 * and ids from the launching intent, wires the buttons and asks CurrentCallManager to start the
 * call. Call progress comes back through currentCallObserver, which stores the state, updates the
 * time and region text, and closes the screen on error or hang-up. A custom-notification observer
 * can replace taskId while the call runs, and the keypad echoes each key into the number text
 * while sending it to the cloud-call package. Back presses are swallowed, so finishCall is the
 * normal exit: it hangs up, logs out of cloud call and returns the final state and an id to the
 * caller.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import binding.CallingBinding
import app.crypto.TextUtil
import app.session.AccountSession
import app.util2.PermissionHelper
import com.qiyukf.desk.R
import com.qiyukf.desk.application.DeskApplication
import com.qiyukf.desk.callmanager.CloudCallManager
import com.qiyukf.desk.callmanager.CurrentCallManager
import com.qiyukf.desk.callmanager.CurrentCallObserver
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.Observer
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification
import com.qiyukf.desk.protocol.CommandAttachment
import com.qiyukf.desk.protocol.notification.SessionStartNotification
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.WaveView
import com.qiyukf.logmodule.Logger
import util2.TimeUtil
import util2.ToastUtil

class CallingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Inflated in onCreate before any view getter below is read, since every getter dereferences
     * it.
     */
    private lateinit var binding: CallingBinding

    /**
     * Starts as the intent's Call_TASK_ID_TAG, and a command-130 notification may replace it. Zero
     * counts as no task, which leaves the number unmasked in showPhoneNumber.
     */
    private var taskId: Long = 0
    /**
     * Set only in readIntentExtras, which runs after the permission is granted. showPhoneNumber
     * and startCall read it, so neither may run before that.
     */
    private lateinit var phoneNumber: String
    /**
     * Zero means the extra was absent. This field and callOutDetailId are both passed to
     * startCall, and both take precedence over taskId in finishCall's result.
     */
    private var callBackId: Long = 0
    private var callOutDetailId: Long = 0
    /**
     * Stays -1 until the first onCallStateChanged and is sent back as CALL_STATUS_TAG. In state 1
     * the wave view is hidden and stays hidden.
     */
    private var callStatus: Int = -1

    /**
     * Holds the keys pressed since the keypad was last opened; switchKeypad(true) clears it.
     */
    private val keypadBuffer = StringBuilder()

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CallingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The wave animates from the start, even while the permission prompt is open; onDestroy
        // stops it.
        waveView.setWaveStart(true)
        // Registered before the permission result and unregistered in onDestroy, so the observer
        // does not outlive the activity.
        observeCustomNotification(true)
        PermissionHelper.requestPermissionsWithResId(
            this,
            null,
            arrayOf<String>(Manifest.permission.RECORD_AUDIO),
            R.string.calling_record_audio,
            object : PermissionHelper.PermissionListener {
                public override fun onAllGranted() {
                    // Order matters: the extras must be read before bindClickListeners, whose
                    // showPhoneNumber reads phoneNumber and taskId, and before startCall dials the
                    // number.
                    readIntentExtras()
                    bindClickListeners()
                    startCall()
                }

                public override fun onDenied() {
                    // Without the microphone no call is started. The screen closes with no result
                    // set, so the caller gets the default cancelled result.
                    ToastUtil.showShortRes(R.string.need_record_audio_permission)
                    finish()
                }

                public override fun onOpenSettings() {
                    // Going to settings also closes the screen without starting a call.
                    finish()
                }
            })
    }

    protected override fun onDestroy() {
        super.onDestroy()
        waveView.setWaveStart(false)
        // Removing the observer here covers exits that bypass finishCall, such as the permission
        // paths.
        CurrentCallManager.getInstance().removeObserver(currentCallObserver)
        observeCustomNotification(false)
    }

    override fun useTitleBar(): Boolean {
        return false
    }

    private val detailButton: ImageView
        get() = binding!!.ivCallingDetail

    private val byeButton: ImageView
        get() = binding!!.ivCallingByeBtn

    private val handsFreeButton: ImageView
        get() = binding!!.ivCallingHandsFreeBtn

    private val keyboardButton: ImageView
        get() = binding!!.ivCallingKeyboard

    private val keyboardHideText: TextView
        get() = binding!!.ivCallingKeyboardHide

    private val dialEight: TextView
        get() = binding!!.ivDialNumberEight

    private val dialFive: TextView
        get() = binding!!.ivDialNumberFives

    private val dialFour: TextView
        get() = binding!!.ivDialNumberFour

    private val dialJing: TextView
        get() = binding!!.ivDialNumberJing

    private val dialNine: TextView
        get() = binding!!.ivDialNumberNine

    private val dialOne: TextView
        get() = binding!!.ivDialNumberOne

    private val dialSeven: TextView
        get() = binding!!.ivDialNumberSeven

    private val dialSix: TextView
        get() = binding!!.ivDialNumberSix

    private val dialStar: TextView
        get() = binding!!.ivDialNumberStar

    private val dialThree: TextView
        get() = binding!!.ivDialNumberThree

    private val dialTwo: TextView
        get() = binding!!.ivDialNumberTwo

    private val dialZero: TextView
        get() = binding!!.ivDialNumberZero

    private val keyboardLayout: LinearLayout
        get() = binding!!.llCallingKeyboard

    private val addressText: TextView
        get() = binding!!.tvCallingAddress

    private val numberText: TextView
        get() = binding!!.tvCallingNumber

    private val timeText: TextView
        get() = binding!!.tvCallingTime

    private val waveView: WaveView
        get() = binding!!.wvCallingWaveView

    /**
     * Listeners are attached only after the permission is granted, so no button, bye included,
     * responds before then.
     */
    private fun bindClickListeners() {
        this.detailButton.setOnClickListener(this)
        this.byeButton.setOnClickListener(this)
        this.handsFreeButton.setOnClickListener(this)
        this.keyboardButton.setOnClickListener(this)
        this.keyboardHideText.setOnClickListener(this)
        this.dialOne.setOnClickListener(this)
        this.dialTwo.setOnClickListener(this)
        this.dialThree.setOnClickListener(this)
        this.dialFour.setOnClickListener(this)
        this.dialFive.setOnClickListener(this)
        this.dialSix.setOnClickListener(this)
        this.dialSeven.setOnClickListener(this)
        this.dialEight.setOnClickListener(this)
        this.dialNine.setOnClickListener(this)
        this.dialStar.setOnClickListener(this)
        this.dialZero.setOnClickListener(this)
        this.dialJing.setOnClickListener(this)
        // Fills the number text with the dialled number, masked or not according to
        // showPhoneNumber.
        showPhoneNumber()
    }

    /**
     * The call observer is removed first, so callbacks raised while hanging up (onHangUpReason,
     * onError) cannot run finishCall a second time. The result returns the last call state and the
     * row the call was started for: CALL_OUT_DETAIL_ID or else CALL_BACK_ID when set, else the task
     * id, which a ringing notification may have replaced.
     */
    private fun finishCall() {
        CurrentCallManager.getInstance().removeObserver(currentCallObserver)
        Logger.info("CallingActivity", "bye is click")
        CurrentCallManager.getInstance().hangUp()
        CloudCallManager.getInstance().logoutCloudCall()
        val intent = Intent()
        intent.putExtra("CALL_STATUS_TAG", callStatus)
        // Example: with CALL_OUT_DETAIL_ID 0, CALL_BACK_ID 42 and taskId 7 the result carries 42;
        // if both of the first two are 0, it carries 7.
        intent.putExtra("Call_TASK_ID_TAG", if (callOutDetailId != 0L) callOutDetailId else if (callBackId != 0L) callBackId else taskId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun readIntentExtras() {
        this.phoneNumber = intent.getStringExtra("CALL_NUMBER_TAG") ?: ""
        // Each missing id defaults to 0, the value the rest of the class treats as unset.
        this.taskId = intent.getLongExtra("Call_TASK_ID_TAG", 0)
        this.callOutDetailId = intent.getLongExtra("CALL_OUT_DETAIL_ID", 0)
        this.callBackId = intent.getLongExtra("CALL_BACK_ID", 0)
    }

    private fun startCall() {
        // An empty number stops here with only a toast. No observer is added and the screen stays
        // open, leaving the bye button as the way out.
        if (TextUtils.isEmpty(this.phoneNumber)) {
            ToastUtil.showLong("外呼手机号错误")
            return
        }
        // The observer is added before startCall, so callbacks raised while the call starts reach
        // it.
        CurrentCallManager.getInstance().addObserver(currentCallObserver)
        CurrentCallManager.getInstance().startCall(this.phoneNumber, this.callBackId, this.callOutDetailId)
    }

    override fun onBackPressed() {
        // super is not called, so back never closes the screen. The screen ends only through
        // finishCall or the permission paths.
        ToastUtil.showLong("通话中不能退出")
    }

    /**
     * Each key press appends to keypadBuffer, shows the whole buffer and sends that single key to
     * the cloud-call package. For example, pressing 1 then # displays "1#" and sends "1" and then
     * "#".
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_dial_number_one -> {
                this.keypadBuffer.append("1")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("1")
            }

            R.id.iv_dial_number_two -> {
                this.keypadBuffer.append("2")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("2")
            }

            R.id.iv_dial_number_three -> {
                this.keypadBuffer.append("3")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("3")
            }

            R.id.iv_dial_number_four -> {
                this.keypadBuffer.append("4")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("4")
            }

            R.id.iv_dial_number_fives -> {
                this.keypadBuffer.append("5")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("5")
            }

            R.id.iv_dial_number_six -> {
                this.keypadBuffer.append("6")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("6")
            }

            R.id.iv_dial_number_seven -> {
                this.keypadBuffer.append("7")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("7")
            }

            R.id.iv_dial_number_eight -> {
                this.keypadBuffer.append("8")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("8")
            }

            R.id.iv_dial_number_nine -> {
                this.keypadBuffer.append("9")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("9")
            }

            R.id.iv_dial_number_star -> {
                this.keypadBuffer.append("*")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("*")
            }

            R.id.iv_dial_number_zero -> {
                this.keypadBuffer.append("0")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("0")
            }

            R.id.iv_dial_number_jing -> {
                this.keypadBuffer.append("#")
                this.numberText.text = this.keypadBuffer.toString()
                DeskApplication.getCloudcallPackage().digit("#")
            }

            R.id.iv_calling_keyboard -> switchKeypad(true)
            R.id.iv_calling_keyboard_hide -> switchKeypad(false)
            R.id.iv_calling_byeBtn -> finishCall()
            // Opens the details for the current taskId, which becomes the notification's session
            // id once command 130 has arrived.
            R.id.iv_calling_detail -> startCallRecordDetail(this, this.taskId, true)
            R.id.iv_calling_hands_free_btn -> toggleSpeaker()
        }
    }

    private fun toggleSpeaker() {
        // The button's selected state is read back from AudioManager after the write, so it
        // matches the state the system reports.
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.isSpeakerphoneOn = !audioManager.isSpeakerphoneOn
        this.handsFreeButton.isSelected = audioManager.isSpeakerphoneOn
    }

    /**
     * Only command 130 is handled. The log marks it as the other party ringing. The notification's
     * session id replaces taskId, so the details button, the masking rule and, for a call started
     * without CALL_OUT_DETAIL_ID or CALL_BACK_ID, the activity result all use it from then on.
     */
    private val customNotificationObserver = object : Observer<CustomNotification> {
        override fun onEvent(message: CustomNotification) {
            if (message.attachment is CommandAttachment) {
                val command = message.attachment as CommandAttachment
                if (command.cmdId == 130) {
                    Logger.info("CallingActivity", "对方响铃了")
                    val notification = message.attachment as SessionStartNotification
                    taskId = notification.sessionid.toLong()
                    (detailButton.parent as View).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun observeCustomNotification(enabled: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeCustomNotification(this.customNotificationObserver, enabled)
    }

    private fun showPhoneNumber() {
        // The full number is shown when the account has masking disabled or no task id is set. For
        // example, with taskId 0 the number is never masked; otherwise it goes through
        // TextUtil.maskMiddle.
        this.numberText.text = if (AccountSession.isMaskingDisabled() || this.taskId == 0L) {
            this.phoneNumber
        } else {
            TextUtil.maskMiddle(this.phoneNumber)
        }
    }

    /**
     * Opening the keypad clears the buffer for a fresh entry, and closing it puts the dialled
     * number back into the shared number text.
     */
    private fun switchKeypad(showKeypad: Boolean) {
        if (showKeypad) {
            this.keypadBuffer.clear()
        } else {
            showPhoneNumber()
        }
        // In state 1 the call observer has already hidden the wave, so toggling the keypad leaves
        // it hidden instead of restarting it.
        if (this.callStatus != 1 && this.waveView != null) {
            this.waveView.visibility = if (showKeypad) View.GONE else View.VISIBLE
            this.waveView.setWaveStart(!showKeypad)
        }
        this.keyboardButton.visibility = if (showKeypad) View.GONE else View.VISIBLE
        this.keyboardLayout.visibility = if (showKeypad) View.VISIBLE else View.GONE
        this.keyboardHideText.visibility = if (showKeypad) View.VISIBLE else View.GONE
    }

    /**
     * Added in startCall and removed in both finishCall and onDestroy. Its callbacks write to
     * views, so they depend on the binding inflated in onCreate.
     */
    private val currentCallObserver = object : CurrentCallObserver {
        public override fun onCallStateChanged(state: Int) {
            this@CallingActivity.callStatus = state
            // Once state 1 is reported the wave stops and hides, and switchKeypad then leaves it
            // alone.
            if (this@CallingActivity.callStatus == 1 && this@CallingActivity.waveView != null) {
                this@CallingActivity.waveView.setWaveStart(false)
                this@CallingActivity.waveView.visibility = View.GONE
            }
        }

        public override fun onDurationChanged(duration: Int) {
            // Replaces the shown time with the formatted duration on each change.
            this@CallingActivity.timeText.text = TimeUtil.formatMinutesSeconds(duration)
        }

        public override fun onError(error: Int, message: String) {
            // Whatever the error code, the message is shown, or a fallback text when it is empty.
            // finishCall then returns the result and closes the screen.
            if (error == 15120) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.showLong("呼叫失败，请重新启动 App")
                } else {
                    ToastUtil.showLong(message)
                }
                finishCall()
                return
            }
            if (TextUtils.isEmpty(message)) {
                ToastUtil.showLong("呼叫失败，请重新启动 App")
            } else {
                ToastUtil.showLong(message)
            }
            finishCall()
        }

        override fun onHangUpReason(reason: String) {
            // Any hang-up reason closes the screen through finishCall; the reason text itself is
            // not shown.
            finishCall()
        }

        public override fun onRegionChanged(region: String) {
            // The region text is shown exactly as given.
            this@CallingActivity.addressText.text = region
        }
    }
}
