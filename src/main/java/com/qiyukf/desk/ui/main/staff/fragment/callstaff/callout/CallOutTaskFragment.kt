/*
 * Shows a paged, pull-to-refresh list of call-out tasks for a task type given by a subclass,
 * filtered by a date range kept in AdminPreferences. onActivityCreated sets up the list, footer
 * and DateRangeSelector, then loads the first page. A selector pick, a calendar result or
 * onCurrent re-reads the stored range and reloads from offset 0. The response handlers finish the
 * refresh indicator, decide whether more pages remain and replace or extend tasks, which the
 * adapter shares. The view fields are getters over a binding made from view on each read.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout

import account.AdminPreferences
import adapter.CallOutTaskAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.binding.RefreshListSimpleBinding
import app.calendar.ui.DateRangeSelector
import app.session2.PrefsStore
import app.util2.CollectionUtil
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity
import com.qiyukf.desk.ui.pager.TabFragment
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallOutTaskItemEntry
import com.qiyukf.rpcinterface.services.QiyukfApi
import java.util.Calendar
import retrofit2.Call
import util2.TimeUtil

// 呼出任务列表
abstract class CallOutTaskFragment : TabFragment() {
    private val timePickParent get() = binding.bottomContainer
    private val plvCallOutTaskList get() = binding.listView
    private val refreshLayout get() = binding.refreshLayout
    private lateinit var footerView: View
    private val selectTimeView get() = binding.firstText
    private lateinit var footText: TextView
    private val countView get() = binding.secondText
    private lateinit var callOutTaskAdapter: CallOutTaskAdapter
    private lateinit var menuHelper: DateRangeSelector
    /**
     * Set once a request is enqueued and cleared when it answers or fails; shouldLoad consults it
     * only when forceReload is false.
     */
    private var loading = false
    private var customRange = false
    private var days = 0 // 时间跨度，0表示今日
    /**
     * These are the request bounds only when customRange is true; endDay is extended to the last
     * millisecond of its day.
     */
    private var startDay = 0L
    private var endDay = 0L
    private val pageSize = 15
    /**
     * The adapter holds this same list object, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private val tasks = ArrayList<CallOutTaskItemEntry>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.call_out_task_list_fragment, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListView()
        countView.text = "共0条外务任务"
        initMenuHelper()
        loadTasks(true, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // 自定义时间段的日历页面
            10 -> if (menuHelper.restoreFromIntent(data)) {
                initDateRange()
                refreshLayout.autoRefresh()
            }
        }
    }

    abstract fun getTaskType(): Int

    private fun initListView() {
        footerView = LayoutInflater.from(context).inflate(R.layout.call_out_task_list_footer, plvCallOutTaskList, false)
        footText = footerView.findViewById<View>(R.id.call_out_task_footer_text) as TextView
        // The footer is added as not selectable; its text shows only when a final page arrives
        // with rows in it.
        plvCallOutTaskList.addFooterView(footerView, null, false)
        callOutTaskAdapter = CallOutTaskAdapter(context, tasks)
        plvCallOutTaskList.adapter = callOutTaskAdapter
        refreshLayout.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                loadTasks(true, true)
            }

            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                loadTasks(false, true)
            }
        })
        plvCallOutTaskList.setPullEnabled(true, true)
    }

    /**
     * 初始化菜单视图ui逻辑
     */
    private fun initMenuHelper() {
        // Built with the current days (0 on first use); initDateRange then reads the stored range,
        // and setDefaultType applies it to the selector.
        menuHelper = DateRangeSelector(selectTimeView, timePickParent, true, true, days)
        menuHelper.setListener(object : DateRangeSelector.SelectionListener {
            override fun onNormalItemClick(index: Int) {
                initDateRange()
                loadTasks(true, true)
            }

            override fun onCustomizeItemClick() {
                CalendarActivity.startWithRange(this@CallOutTaskFragment, 10, true, true)
            }
        })
        initDateRange()
        menuHelper.setDefaultType(days)
    }

    // forceReload: 强制刷新列表
    private fun loadTasks(reset: Boolean, forceReload: Boolean) {
        var startTime = startDay
        var endTime = endDay
        // For a preset range, the start is the current Calendar passed through TimeUtil.clearTime
        // and moved back days days (e.g. 7 days for days 7). The end is the current time when days
        // is 0; otherwise it is the cleared value, not moved.
        if (!customRange) {
            startTime = getRangeCalendar(true).timeInMillis
            endTime = if (days == 0) {
                System.currentTimeMillis()
            } else {
                getRangeCalendar(false).timeInMillis
            }
        }
        if (shouldLoad(forceReload)) {
            // The offset is 0 on reset and otherwise the number already loaded, e.g. 30 after two
            // full pages of 15; results are sorted by startTime, descending.
            RPCApiFactory.create(QiyukfApi::class.java).selectCallOutTaskListApi(
                0,
                if (reset) 0 else tasks.size,
                pageSize,
                "startTime",
                "desc",
                getTaskType(),
                startTime,
                endTime,
                PrefsStore.getTokenValue()
            )
                .enqueue(object : FragmentCallback<QiyukfApiBase<List<CallOutTaskItemEntry>>>(this) {
                    override fun onResponse(response: QiyukfApiBase<List<CallOutTaskItemEntry>>) {
                        val code = response.code
                        val list = response.result
                        // Success needs code 200 and a non-null list; otherwise the indicator
                        // shows failure, and the error view appears only if no rows have been
                        // loaded.
                        if (code == 200 && list != null) {
                            // processResult runs before appendTasks, so the footer and pull-up
                            // state depend on this page alone.
                            processResult(code, list, reset)
                            appendTasks(list, reset)
                            // This counts the rows loaded so far, not a total from the server.
                            countView.text = "共" + tasks.size + "条外务任务"
                        } else {
                            if (reset) refreshLayout.refreshFinish(1) else refreshLayout.loadMoreFinish(1)
                            refreshList(true)
                        }
                        loading = false
                    }

                    override fun onFail(call: Call<QiyukfApiBase<List<CallOutTaskItemEntry>>>, t: Throwable) {
                        super.onFail(call, t)
                        if (reset) refreshLayout.refreshFinish(1) else refreshLayout.loadMoreFinish(1)
                        refreshList(true)
                        loading = false
                    }
                })
            loading = true
        }
    }

    /**
     * With forceReload true the request goes out whatever the visibility or any request in flight;
     * every call in this fragment passes true.
     */
    private fun shouldLoad(forceReload: Boolean): Boolean {
        return if (forceReload) {
            true
        } else {
            userVisibleHint && !loading && view != null
        }
    }

    private fun refreshList(showError: Boolean) {
        callOutTaskAdapter.notifyDataSetChanged()
        // A failed load-more keeps the existing rows, since the error view replaces the list only
        // when it is empty; tapping it starts a fresh load from offset 0.
        if (showError && tasks.isEmpty()) {
            errorParent.visibility = View.VISIBLE
            noTaskParent.visibility = View.GONE
            errorParent.setOnClickListener {
                refreshLayout.autoRefresh()
                loadTasks(true, true)
            }
        } else {
            errorParent.visibility = View.GONE
            noTaskParent.visibility = if (CollectionUtil.isNullOrEmpty(tasks)) View.VISIBLE else View.GONE
        }
    }

    private fun processResult(code: Int, list: List<CallOutTaskItemEntry>, reset: Boolean) {
        val success = code == 200
        // 0: 成功, 1: 失败
        if (reset) {
            refreshLayout.refreshFinish(if (success) 0 else 1)
        } else {
            refreshLayout.loadMoreFinish(if (success) 0 else 1)
        }
        if (success) {
            // E.g. a page of 15 rows leaves pull-up on; a page of 7 ends the list and shows the
            // footer; a page of 0 ends it with the footer hidden.
            val finish = list.size < pageSize
            footText.visibility = if (finish && list.isNotEmpty()) View.VISIBLE else View.GONE
            plvCallOutTaskList.setPullEnabled(true, !finish)
        }
    }

    private fun appendTasks(list: List<CallOutTaskItemEntry>, reset: Boolean) {
        if (reset) {
            tasks.clear()
        }
        tasks.addAll(list)
        refreshList(false)
    }

    private fun initDateRange() {
        customRange = AdminPreferences.isCalendarCustomizeType()
        days = AdminPreferences.getCalendarDays(0)
        startDay = AdminPreferences.getCalendarStartDay()
        // 结束日加一天减一毫秒，覆盖整天
        endDay = AdminPreferences.getCalendarEndDay() + 86400000L - 1
    }

    private fun getRangeCalendar(isStart: Boolean): Calendar {
        return if (!customRange) {
            TimeUtil.clearTime(Calendar.getInstance()).also { calendar ->
                calendar.add(Calendar.DAY_OF_MONTH, if (isStart) -days else 0)
            }
        } else TimeUtil.toCalendar(if (isStart) startDay else endDay)
    }

    /**
     * A binding is made from view on every read; view!! throws once the view is gone, so none of
     * the view getters can be used after that.
     */
    private val binding:RefreshListSimpleBinding
        get() = RefreshListSimpleBinding.bind(view!!)

    private val noTaskParent get() = binding.middleContainer

    private val errorParent get() = binding.topContainer

    /**
     * Resets the count, re-reads the stored range and reloads from offset 0; nothing runs while
     * the fragment is not added.
     */
    override fun onCurrent() {
        super.onCurrent()
        if (isAdded) {
            countView.text = "共0条外务任务"
            initDateRange()
            menuHelper.setDefaultType(days)
            loadTasks(true, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loading = false
        menuHelper.release()
    }
}
