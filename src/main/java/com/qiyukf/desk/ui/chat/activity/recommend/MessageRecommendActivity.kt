/*
 * Shows, as a bottom sheet, the recommended messages for one session and user in two tabs, unsent
 * and sent. onCreate reads the ids, finishing at once when the extras are missing, then shows a
 * loading dialog, wires the pager and asks MessageRecommendHelper for both lists. Each message is
 * flattened by appendHolderData into one row per content item plus a closing status row. The
 * pending rows go to the unsent fragment and the selected rows to the sent fragment.
 * remainingCount starts as the number of pending messages, drops by one on each removal and is
 * saved through the helper on removal and on close. A submitted selection is returned as the
 * activity result.
 */
package com.qiyukf.desk.ui.chat.activity.recommend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.chat.MessageRecommendHelper
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendHolderData
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendResponse
import app.binding.TabLayoutBinding
import app.ui.dialog.LoadingDialog
import app.session.SessionManager2
import util2.ScreenUtil

class MessageRecommendActivity : BaseActivity() {

    private lateinit var binding: TabLayoutBinding
    private var loadingDialog: LoadingDialog? = null
    private var sessionId: Long? = null
    private var userId: Long? = null
    /**
     * Counts pending messages, not rows: a message with two content items still counts as 1.
     */
    private var remainingCount = 0

    /**
     * True when the session platform is "wx_ma", compared ignoring case; passed to the unsent
     * fragment on every refresh.
     */
    private var isWxMP = false

    private var unsentFragment: MessageRecommendFragment? = null
    private var sentFragment: MessageRecommendFragment? = null

    private val tabTitles = arrayOf("未发送", "已发送")

    /**
     * Listener given to the unsent fragment only; it reaches back into the activity's fields to
     * keep the count, the result and the unsent list in step.
     */
    private class RecommendCallback(private val activity: MessageRecommendActivity) :
        MessageRecommendFragment.OnRecommendChangeListener {
        override fun onItemRemoved(position: Int) {
            // The new count is stored at once, so it is kept even if the screen is later left some
            // other way.
            activity.remainingCount--
            MessageRecommendHelper.setRecommendCount(activity.sessionId!!, activity.remainingCount)
        }

        override fun onResultSubmitted(result: ArrayList<MessageRecommendHolderData>) {
            val data = Intent()
            // The caller reads the chosen rows from this key after the request code 41 launch in
            // start.
            data.putExtra("MESSAGE_RECOMMEND_RESULT_DATA", result)
            activity.setResult(RESULT_OK, data)
            activity.finish()
        }

        override fun onDataUpdated(list: List<MessageRecommendHolderData>) {
            // Refreshes the unsent tab with a fresh ArrayList copy of the given list.
            activity.unsentFragment?.refreshData(ArrayList(list), activity.isWxMP)
        }

    }

    private fun showLoading() {
        // The dialog is made once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this).also { it.setMessage("正在加载…") }
        }
        loadingDialog?.show()
    }

    private fun hideLoading() {
        // Dismisses only while showing, so a second call is a no-op.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    private fun getCloseButton() = binding.imageView

    private fun getTabLayout() = binding.tabLayout
    private fun getViewPager() = binding.viewPager

    private fun initPager() {
        getTabLayout().setupWithViewPager(getViewPager())
        getViewPager().adapter = pagerAdapter

        getCloseButton().setOnClickListener(this::onCloseClicked)
    }

    /**
     * Fragments are created lazily by the pager. Until getItem runs, unsentFragment and sentFragment
     * stay null, which is why the fetch callbacks use ?. on them. Only the unsent tab gets the
     * listener.
     */
    private val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            if (position == 0) {
                unsentFragment = MessageRecommendFragment.newInstance(position, userId!!)
                unsentFragment?.setOnRecommendChangeListener(RecommendCallback(this@MessageRecommendActivity))
                return unsentFragment!!
            } else {
                sentFragment = MessageRecommendFragment.newInstance(position, userId!!)
                return sentFragment!!
            }
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }
    }

    /**
     * Turns one recommended message into rows appended to result. msgType 1 to 4 map to holder
     * types 0 to 3, and each row copies the message's two time fields. Any other msgType adds no
     * row, yet the closing type 4 row is still added.
     */
    private fun appendHolderData(
        msgData: MessageRecommendResponse.RecommendMessage,
        result: ArrayList<MessageRecommendHolderData>
    ) {
        for (content in msgData.msgContent) {
            when (content.msgType) {
                1 -> {
                    val holderData = MessageRecommendHolderData()
                    holderData.type = 0
                    holderData.topContent = content.content
                    holderData.msgCreateTime = msgData.msgCreateTime
                    holderData.kefuOpTime = msgData.kefuOpTime
                    result.add(holderData)
                }
                2 -> {
                    val holderData = MessageRecommendHolderData()
                    holderData.type = 1
                    holderData.picUrl = content.picUrl
                    holderData.msgCreateTime = msgData.msgCreateTime
                    holderData.kefuOpTime = msgData.kefuOpTime
                    result.add(holderData)
                }
                3 -> {
                    val holderData = MessageRecommendHolderData()
                    holderData.type = 2
                    holderData.title = content.title
                    holderData.picUrl = content.picUrl
                    holderData.url = content.url
                    holderData.desc = content.desc
                    holderData.msgCreateTime = msgData.msgCreateTime
                    holderData.kefuOpTime = msgData.kefuOpTime
                    result.add(holderData)
                }
                4 -> {
                    val holderData = MessageRecommendHolderData()
                    holderData.type = 3
                    holderData.title = content.title
                    holderData.picUrl = content.picUrl
                    holderData.msgCreateTime = msgData.msgCreateTime
                    holderData.kefuOpTime = msgData.kefuOpTime
                    holderData.appid = content.appid
                    holderData.page = content.page
                    holderData.msgId = msgData.msgId
                    holderData.thumbMediaId = content.thumbMediaId
                    result.add(holderData)
                }
            }
        }

        // Closing row of the message group, carrying its status and ids
        val holderData = MessageRecommendHolderData()
        holderData.type = 4
        holderData.msgCreateTime = msgData.msgCreateTime
        holderData.kefuOpTime = msgData.kefuOpTime
        holderData.uid = msgData.uid
        holderData.msgId = msgData.msgId
        holderData.status = msgData.status
        // One content item gives 2, and any other count, including none, gives 3.
        holderData.removeItemCount = if (msgData.msgContent.size == 1) {
            2
        } else {
            3
        }
        result.add(holderData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = TabLayoutBinding.inflate(layoutInflater)
        setContentView(this.binding.getRoot())

        // Bundle.getLong returns 0 for a missing key, so these are null only when the intent has
        // no extras at all.
        userId = intent?.extras?.getLong("MESSAGE_RECOMMEND_USER_ID")
        sessionId = intent?.extras?.getLong("MESSAGE_RECOMMEND_SESSION_ID")
        if (userId == null || sessionId == null) {
            finish()
            return
        }

        showLoading()
        initPager()

        // The sessionId!! here cannot fail, because a null id already ended onCreate above.
        val session = SessionManager2.getInstance().getSession(sessionId!!)
        isWxMP = session.platform.equals("wx_ma", true)

        MessageRecommendHelper.fetchRecommend(
            this,
            sessionId!!,
            userId!!,
            object : MessageRecommendHelper.RecommendResultListener {
                override fun onPendingList(list: List<MessageRecommendResponse.RecommendMessage>?) {
                    hideLoading()

                    // A null list is treated as empty, giving a count of 0.
                    remainingCount = list?.size ?: 0
                    val holderList = ArrayList<MessageRecommendHolderData>()
                    (list ?: emptyList()).forEach {
                        appendHolderData(it, holderList)
                    }
                    unsentFragment?.refreshData(holderList, isWxMP)
                }

                override fun onSelectedList(list: List<MessageRecommendResponse.RecommendMessage>?) {
                    hideLoading()

                    val holderList = ArrayList<MessageRecommendHolderData>()
                    hideLoading()
                    (list ?: emptyList()).forEach {
                        appendHolderData(it, holderList)
                    }
                    // Sent rows are appended to the sent fragment rather than replacing its data.
                    sentFragment?.appendRecommendList(holderList)
                }

            })
    }


    /**
     * Sizes the window to full width and 0.8 of the screen height minus a top dimension, anchored
     * at the bottom. For example, heightPixels 2000 and a 40 px dimension give 0.8 × 1960 = 1568
     * px.
     */
    override fun onStart() {
        super.onStart()
        val window = window
        val dm = resources.displayMetrics
        val wlp = window.attributes
        wlp.width = dm.widthPixels
        wlp.height =
            (0.8 * (dm.heightPixels - resources.getDimension(R.dimen.qy_desk_top_text_size))).toInt()
        window.attributes = wlp

        window.setGravity(Gravity.BOTTOM)
    }

    companion object {
        fun start(activity: Activity, userId: Long, sessionId: Long) {
            val intent = Intent(activity, MessageRecommendActivity::class.java)
            intent.putExtra("MESSAGE_RECOMMEND_USER_ID", userId)
            intent.putExtra("MESSAGE_RECOMMEND_SESSION_ID", sessionId)
            // The fixed request code 41 is what the caller matches in onActivityResult.
            activity.startActivityForResult(intent, 41)
        }
    }

    /**
     * Saves the remaining count before closing; no result is set, so the caller gets
     * RESULT_CANCELED.
     */
    private fun onCloseClicked(ignored: View) {
        MessageRecommendHelper.setRecommendCount(sessionId!!, this.remainingCount)
        finish()
    }

    /**
     * Returns false to leave out the title bar, since the tab layout's own close button is used
     * instead.
     */
    override fun useTitleBar(): Boolean {
        return false
    }
}
