/*
 * Shows a paged, pull-to-refresh list of the numbers in one outbound-call task, filtered by a
 * call-status scope picked from a popup. onCreate reads the task from the intent, builds the list
 * and popup, and requests the first page. Each request's callback either calls handleResponse to
 * settle the refresh or load-more state and the footer and then appendEntries to merge the rows,
 * or calls updateView(true) to show the error pane. callOutTaskDetailList is the list shown by the
 * adapter, and every change copies showRemark onto each entry before notifying it. A result
 * returned from the call screen changes the callResult of matching entries in place.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.RefreshListBinding
import app.session2.PrefsStore
import adapter.CallOutTaskDetailAdapter
import app.ui.dialog.IconListPopup
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallOutTaskDetailItemEntry
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.logmodule.Logger
import retrofit2.Call

class CallOutTaskDetailActivity : BaseActivity() {

    private lateinit var binding: RefreshListBinding
    private lateinit var footerView: View
    private lateinit var footText: TextView
    /**
     * A value of 0 means the intent carried no task id; onCreate then stops before the list,
     * adapter and popup are set up.
     */
    private var callOutTaskId: Long = 0
    private var callOutStatus = 0
    private lateinit var callOutName: String
    private var selectPop: IconListPopup? = null
    /**
     * Index into scopeDes and scopeTitles, from 0 to 4; scopeId turns it into the status value
     * sent to the server.
     */
    private var scope = 0
    /**
     * Copied onto every entry before each adapter refresh, so newly loaded rows follow the current
     * expand or collapse choice.
     */
    private var showRemark: Boolean = false

    /**
     * These getters give the generic binding views their roles: frameOne is the error pane,
     * frameTwo the list pane and frameThree the empty pane.
     */
    private val errorParent: FrameLayout get() = binding.frameOne
    private val listParent: FrameLayout get() = binding.frameTwo
    private val noUserParent: FrameLayout get() = binding.frameThree
    private val remarkStatusView: TextView get() = binding.subtitleText
    private val scopeView: TextView get() = binding.titleText
    private val titleParent: ConstraintLayout get() = binding.emptyLayout
    private val listView: PullableListView get() = binding.listView
    private val refreshLayout: PullToRefreshLayout get() = binding.refreshLayout

    /**
     * Also used to detect the end of the data: a page with fewer than 15 rows means there is
     * nothing more to load.
     */
    private val pageSize = 15
    private val callOutTaskDetailList = ArrayList<CallOutTaskDetailItemEntry>()
    private lateinit var callOutTaskDetailAdapter: CallOutTaskDetailAdapter
    private val scopeDes = arrayOf("所有状态", "未呼叫", "未接通", "已接通", "标记完结")
    private val scopeTitles = arrayOf("所有状态", "未呼叫", "未接通", "已接通", "标记完结")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RefreshListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleIntentData()
        // Returning here leaves the lateinit adapter and footer unset, so nothing after this point
        // may run.
        if (callOutTaskId == 0L) {
            Logger.e("CallOutTaskDetailActivity", "外呼任务 ID 错误")
            return
        }
        initList()
        fetchDetails(true)
        initPopWindow()

        remarkStatusView.setOnClickListener {
            // The state is read from the label text, so any other starting text counts as expanded
            // and the first tap switches to collapsed.
            if (remarkStatusView.text == "展开备注") {
                remarkStatusView.text = "收起备注"
                showRemark = true
                remarkStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0)
            } else {
                remarkStatusView.text = "展开备注"
                showRemark = false
                remarkStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0)
            }
            // The flag is applied to every loaded row, not just the visible ones.
            for (entry in callOutTaskDetailList) {
                entry.isShowRemark = showRemark
            }
            callOutTaskDetailAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == 17 && data != null) {
            // 更新当前列表中的对应任务的呼出状态
            if (requestCode == 17) {
                // 获取该任务号码信息的 ID 与对应呼出状态
                val callOutTaskNumberId = data.getLongExtra("Call_TASK_ID_TAG", 0)
                // A status of -1 means no change. Otherwise, for entries whose id matches, 0 is
                // stored as 1, 1 is stored as 2, and any other value is stored unchanged.
                var callTaskStatus = data.getIntExtra("CALL_STATUS_TAG", 0)
                // 遍历当前列表找到对应的要更新的任务
                for (entry in callOutTaskDetailList) {
                    if (entry.id == callOutTaskNumberId && callTaskStatus != -1) {
                        callTaskStatus = when (callTaskStatus) {
                            0 -> 1
                            1 -> 2
                            else -> callTaskStatus
                        }
                        entry.callResult = callTaskStatus
                    }
                }
                // The flag is applied again so the refresh keeps the current remark display.
                for (entry in callOutTaskDetailList) {
                    entry.isShowRemark = showRemark
                }
                callOutTaskDetailAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun handleIntentData() {
        // Missing extras default to 0. A task id of 0 makes onCreate stop.
        callOutTaskId = intent.getLongExtra("CALL_OUT_TASK_ID_TAG", 0)
        callOutStatus = intent.getIntExtra("CALL_OUT_STATUS_TAG", 0)
        // A null or empty name falls back to the generic title.
        callOutName = intent.getStringExtra("CALL_OUT_TASK_NAME") ?: ""
        if (TextUtils.isEmpty(callOutName)) {
            setTitle("任务详情")
        } else {
            setTitle(callOutName)
        }
    }

    private fun initPopWindow() {
        // The popup opens with the current scope already selected.
        selectPop = IconListPopup(this, scopeDes, scope)
        // Choosing a scope updates the heading and reloads from offset 0, which replaces the rows
        // of the previous filter.
        selectPop?.setListener { position: Int ->
            scope = position
            selectPop?.setSelectedIndex(scope)
            // 状态，0：所有状态 1：未呼叫 2：未接通 3：已接通 4:标记完结
            scopeView.text = scopeTitles[scope]
            fetchDetails(true)
        }
        selectPop?.animationStyle = R.style.PopupTitleAnim
        scopeView.setOnClickListener {
            selectPop?.showAsDropDown(titleParent)
        }
    }

    private fun initList() {
        //初始化FootView
        footerView = LayoutInflater.from(this).inflate(R.layout.work_sheet_list_view_no_more, listView, false)
        footText = footerView.findViewById(R.id.tv_work_sheet_list_footer_no_more)
        // The footer cannot be selected and is added before setAdapter. Its text stays hidden
        // until a short page arrives.
        listView.addFooterView(footerView, null, false)

        // The adapter gets the same list instance, so the clear and addAll calls below show up
        // after notifyDataSetChanged.
        callOutTaskDetailAdapter = CallOutTaskDetailAdapter(this, callOutTaskDetailList, callOutStatus)
        listView.setAdapter(callOutTaskDetailAdapter)
        refreshLayout.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                fetchDetails(true)
            }

            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                fetchDetails(false)
            }
        })
        // Both directions start enabled. handleResponse later turns off load-more once a short
        // page arrives.
        listView.setPullEnabled(true, true)
    }

    private fun handleResponse(code: Int, remoteCallOutTaskList: List<CallOutTaskDetailItemEntry>, reset: Boolean) {
        // The refresh layout gets 0 for success and 1 for failure.
        val isOK = (code == 200)
        if (reset) {
            refreshLayout.refreshFinish(if (isOK) 0 else 1)
        } else {
            refreshLayout.loadMoreFinish(if (isOK) 0 else 1)
        }
        if (isOK) {
            // 小于 pageSize 时，认为没数据可加载
            val noMore = remoteCallOutTaskList.size < pageSize
            val noData = remoteCallOutTaskList.isEmpty()
            if (noMore && noData) {
                footText.visibility = View.GONE
            } else if (noMore) {
                footText.visibility = View.VISIBLE
            } else {
                footText.visibility = View.GONE
            }
            // Pull-to-refresh always stays enabled; only load-more depends on the page size.
            listView.setPullEnabled(true, !noMore)
        }
    }

    private fun appendEntries(remoteCallOutTaskList: List<CallOutTaskDetailItemEntry>, reset: Boolean) {
        // On a reset the new page replaces the list. On a load-more it is added after the rows
        // already there.
        if (reset) {
            callOutTaskDetailList.clear()
        }
        callOutTaskDetailList.addAll(remoteCallOutTaskList)
        // Called with false so that updateView chooses between the list pane and the empty pane.
        updateView(false)
    }

    private fun updateView(error: Boolean) {
        for (entry in callOutTaskDetailList) {
            entry.isShowRemark = showRemark
        }
        callOutTaskDetailAdapter.notifyDataSetChanged()
        // A new click listener is set on every error. Tapping the pane shows the refresh animation
        // and reloads from offset 0.
        if (error) {
            noUserParent.visibility = View.GONE
            errorParent.visibility = View.VISIBLE
            listParent.visibility = View.GONE
            errorParent.setOnClickListener {
                refreshLayout.autoRefresh()
                fetchDetails(true)
            }
        } else {
            // After a successful load, an empty list shows the empty pane instead of the list.
            if (callOutTaskDetailList.isEmpty()) {
                errorParent.visibility = View.GONE
                listParent.visibility = View.GONE
                noUserParent.visibility = View.VISIBLE
            } else {
                noUserParent.visibility = View.GONE
                errorParent.visibility = View.GONE
                listParent.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The offset is 0 on a reset and the current row count on load-more. For example, with 30 rows
     * loaded the next request asks for rows starting at 30.
     */
    private fun fetchDetails(reset: Boolean) {
        val callback = object : ActivityCallback<QiyukfApiBase<List<CallOutTaskDetailItemEntry>>>(this@CallOutTaskDetailActivity) {
            override fun onResponse(response: QiyukfApiBase<List<CallOutTaskDetailItemEntry>>) {
                val code = response.code
                val result = response.result
                if (code == 200) {
                    // A 200 response with no result is treated as an empty page: a reset empties
                    // the list, a load-more keeps the rows already loaded.
                    if (result == null) {
                        handleResponse(code, emptyList(), reset)
                        appendEntries(emptyList(), reset)
                        return
                    }
                    handleResponse(code, result, reset)
                    appendEntries(result, reset)
                } else {
                    // Errors end the spinner and show the error pane. The loaded rows and the
                    // footer and pull state are left as they were.
                    if (reset) refreshLayout.refreshFinish(1) else refreshLayout.loadMoreFinish(1)
                    updateView(true)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<List<CallOutTaskDetailItemEntry>>>, t: Throwable) {
                // The base callback handles the failure first, then the spinner is stopped and the
                // error pane is shown.
                super.onFail(call, t)
                if (reset) refreshLayout.refreshFinish(1) else refreshLayout.loadMoreFinish(1)
                updateView(true)
            }
        }
        // 获取外呼任务详情列表
        RPCApiFactory.create(QiyukfApi::class.java).selectCallOutTaskDetailListApi(
            callOutTaskId, scopeId(), if (reset) 0 else callOutTaskDetailList.size, pageSize,
            "startTime", "desc",
            PrefsStore.getTokenValue()
        ).enqueue(callback)
    }

    // 状态，0：所有状态 1：未呼叫 2：未接通 3：已接通 4:标记完结
    private fun scopeId(): Int {
        // Scope index 0 maps to -1 (all statuses), indexes 1 to 3 map to 0 to 2, and 4 maps to -2.
        // Any other value also sends -1.
        return when (scope) {
            0 -> // 所有状态
                -1
            1 -> // 未呼叫
                0
            2 -> // 未接通
                1
            3 -> // 已接通
                2
            4 -> // 标记完结
                -2
            else -> -1
        }
    }

}
