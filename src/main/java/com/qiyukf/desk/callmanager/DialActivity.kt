/*
 * Screen with a phone keypad that builds a number in dialBuffer and hands it to CallingActivity.
 * Every key click goes through onClick, which appends a character, removes the last one, closes
 * the screen or tries to place a call. Unless the busy check returns early, onClick then copies
 * the buffer into dialNumberView, so the buffer alone decides the shown text. A long press on the
 * number field opens a one-entry popup. That entry appends clipboard text to the buffer after
 * removing its spaces and characters in a CJK range. The view getters read the binding, so it must
 * be set in onCreate before setupKeyListeners runs.
 */
package com.qiyukf.desk.callmanager

import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.binding.ActivityDialBinding
import app.ui.dialog.ItemPopupWindow
import app.ui.dialog.OnItemClickListener
import account.AdminPreferences
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity
import com.qiyukf.desk.video.MeetingVideoManager
import util2.ToastUtil
import java.util.regex.Pattern

class DialActivity : BaseActivity(), View.OnClickListener, View.OnLongClickListener {
    /**
     * Characters typed so far; dialNumberView only mirrors this after each change.
     */
    private val dialBuffer = StringBuilder()
    private lateinit var binding: app.binding.ActivityDialBinding

    override fun useTitleBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated first, because setupKeyListeners reads views through it and an
        // unset lateinit would throw.
        binding = app.binding.ActivityDialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupKeyListeners()
    }

    private fun setupKeyListeners() {
        // Every key shares this activity as its listener, and onClick tells the keys apart by view
        // id.
        closeView.setOnClickListener(this)
        oneView.setOnClickListener(this)
        twoView.setOnClickListener(this)
        threeView.setOnClickListener(this)
        fourView.setOnClickListener(this)
        fiveView.setOnClickListener(this)
        sixView.setOnClickListener(this)
        sevenView.setOnClickListener(this)
        eightView.setOnClickListener(this)
        nineView.setOnClickListener(this)
        dialNumberStarView.setOnClickListener(this)
        dialNumberZeroView.setOnClickListener(this)
        dialNumberJingView.setOnClickListener(this)
        callView.setOnClickListener(this)
        clearView.setOnClickListener(this)
        dialNumberView.setOnLongClickListener(this)
    }

    /**
     * Each getter reads the binding again on every access instead of keeping its own reference.
     */
    private val dialNumberView: TextView
        get() = binding.evDialNumber

    private val closeView: ImageView
        get() = binding.ivDialActivityClose

    private val clearView: ImageView
        get() = binding.ivDialClear

    private val callView: ImageView
        get() = binding.ivDialGoCall

    private val oneView: TextView
        get() = binding.ivDialNumberOne

    private val twoView: TextView
        get() = binding.ivDialNumberTwo

    private val threeView: TextView
        get() = binding.ivDialNumberThree

    private val fourView: TextView
        get() = binding.ivDialNumberFour

    private val fiveView: TextView
        get() = binding.ivDialNumberFives

    private val sixView: TextView
        get() = binding.ivDialNumberSix

    private val sevenView: TextView
        get() = binding.ivDialNumberSeven

    private val eightView: TextView
        get() = binding.ivDialNumberEight

    private val nineView: TextView
        get() = binding.ivDialNumberNine

    private val dialNumberStarView: TextView
        get() = binding.ivDialNumberStar

    private val dialNumberZeroView: Button
        get() = binding.ivDialNumberZero

    private val dialNumberJingView: TextView
        get() = binding.ivDialNumberJing

    override fun onClick(v: View?) {
        // A null view matches no branch, so only the text refresh at the end runs.
        when (v?.id) {
            R.id.iv_dial_activity_close -> finish()
            R.id.iv_dial_number_one -> dialBuffer.append("1")
            R.id.iv_dial_number_two -> dialBuffer.append("2")
            R.id.iv_dial_number_three -> dialBuffer.append("3")
            R.id.iv_dial_number_four -> dialBuffer.append("4")
            R.id.iv_dial_number_fives -> dialBuffer.append("5")
            R.id.iv_dial_number_six -> dialBuffer.append("6")
            R.id.iv_dial_number_seven -> dialBuffer.append("7")
            R.id.iv_dial_number_eight -> dialBuffer.append("8")
            R.id.iv_dial_number_nine -> dialBuffer.append("9")
            R.id.iv_dial_number_star -> dialBuffer.append("*")
            R.id.iv_dial_number_zero -> dialBuffer.append("0")
            R.id.iv_dial_number_jing -> dialBuffer.append("#")
            // Removes just the last character; on an empty buffer nothing changes.
            R.id.iv_dial_clear -> if (dialBuffer.isNotEmpty()) {
                dialBuffer.delete(dialBuffer.length - 1, dialBuffer.length)
            }

            R.id.iv_dial_go_call -> {
                // The busy check comes before the length check. When it fails, a toast is shown
                // and the method returns before the refresh at the end.
                if (MeetingVideoManager.getInstance().isBusy()) {
                    ToastUtil.showShort("视频通话中,无法拨打电话")
                    return
                } else if (isDialNumberValid()) {
                    val intent = Intent(this, CallingActivity::class.java)
                    intent.putExtra("CALL_NUMBER_TAG", dialBuffer.toString())
                    startActivity(intent)
                    if (AdminPreferences.isClearDialPad()) {
                        dialBuffer.clear()
                        dialNumberView.text = dialBuffer.toString()
                    }
                } else if (dialBuffer.length < 3) {
                    ToastUtil.showLong("输入的号码过短")
                } else {
                    ToastUtil.showLong("输入的号码过长")
                }
            }
        }
        dialNumberView.text = dialBuffer.toString()
    }

    /**
     * Accepts 3 to 15 characters inclusive, counting * and # as well. For example "123" passes and
     * a 16-digit string fails.
     */
    private fun isDialNumberValid(): Boolean {
        val len = dialBuffer.length
        return len in 3..15
    }

    /**
     * Returns true for every view, which consumes the long press.
     */
    override fun onLongClick(view: View?): Boolean {
        when (view?.id) {
            R.id.ev_dial_number -> {
                showPasteMenu(dialNumberView)
            }

            else -> {}
        }
        return true
    }

    private fun showPasteMenu(view: View) {
        val content: MutableList<String> = ArrayList()
        val paste = getString(R.string.message_paste)
        content.add(paste)
        val location = IntArray(2)
        // location[1] is the view's y coordinate on screen, which is passed to the popup.
        view.getLocationOnScreen(location)
        val popup = ItemPopupWindow(this, content, location[1])
        popup.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = clipboard.primaryClip
                // A missing clip or a null text gives an empty string, which the check below then
                // ignores.
                val s = clipData?.getItemAt(0)?.text ?: ""
                var content = s.toString()
                content = content.replace(" ", "")
                content = stripChineseCharacters(content)
                // Pasted text that reduces to nothing, or to "null" in any letter case, closes the
                // popup and leaves the buffer unchanged.
                if (content.isEmpty() || "null".equals(content, ignoreCase = true)) {
                    popup.dismiss()
                    return
                }
                // Length is not checked here. For example, "138 0013 8000" is appended as
                // "13800138000", and the 3..15 rule applies only when a call is attempted.
                dialBuffer.append(content)
                dialNumberView.text = dialBuffer.toString()
                popup.dismiss()
            }
        })
        popup.showAtAnchor(view)
    }

    fun stripChineseCharacters(phone: String): String {
        // Removes runs of characters from U+4E00 to U+9FBF. Letters, dashes and other symbols pass
        // through, so "电话123-4" becomes "123-4". The pattern is compiled again on each call.
        val regex = Pattern.compile("[\\u4E00-\\u9FBF]+")
        val matcher = regex.matcher(phone)
        return matcher.replaceAll("")
    }
}
