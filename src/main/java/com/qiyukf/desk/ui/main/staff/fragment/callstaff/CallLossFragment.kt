/*
 * Lists the current staff member's lost calls in a paged, pull-to-refresh list, filtered by a date
 * window held in admin preferences. reloadPrefs copies the window settings into fields, and
 * loadData turns them into start and end milliseconds. requestCallLoss then fetches one page at a
 * time into callLossList, which is the list the adapter shows. handleResult settles the refresh
 * indicator, the no-more footer and load-more availability. appendItems and updateViews update the
 * data, the count, and the empty or error views. The loading flag makes non-forced loads, such as
 * those from visibility changes, skip while a request is in flight. Pull gestures and date changes
 * force their loads through.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff

import account.AdminPreferences
import adapter.CallLossAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.binding.CallLossMainFragmentBinding
import app.calendar.ui.DateRangeSelector
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallLossItemEntry
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.util2.CollectionUtil
import app.session2.PrefsStore
import retrofit2.Call
import app.session.SessionManager2
import util2.TimeUtil
import java.util.ArrayList
import java.util.Calendar

class CallLossFragment : BaseFragment() {
    /**
     * When true, the custom startDay/endDay range applies; otherwise the window is the last `days`
     * days.
     */
    private var useDateRange = false
    private var days = 7
    private val pageSize = 15
    private var startDay: Long = 0
    private var endDay: Long = 0
    /**
     * This is the same list instance handed to the adapter, so changes to it show only after
     * notifyDataSetChanged.
     */
    private val callLossList = ArrayList<CallLossItemEntry>()
    /**
     * Set after a request is enqueued and cleared in both callbacks. It blocks only non-forced
     * loads.
     */
    private var loading = false
    private lateinit var footerView: View
    private lateinit var footText: View
    private var datePicker: DateRangeSelector? = null
    private lateinit var callLossAdapter: CallLossAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.call_loss_main_fragment, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initList()
        initDatePicker()
        // A non-forced load. It also skips unless the tab is visible and no request is in flight.
        loadData(isReset = true, force = false)
    }

    /**
     * This can be called before the view exists. The guard in requestCallLoss then returns without
     * touching any views.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            loadData(isReset = true, force = false)
        }
    }

    private fun initList() {
        footerView = LayoutInflater.from(context).inflate(R.layout.work_sheet_list_view_no_more, getListView(), false)
        footText = footerView.findViewById(R.id.tv_work_sheet_list_footer_no_more)
        // The footer is not selectable. Its visibility is switched in handleResult to mark the
        // last page.
        getListView().addFooterView(footerView, null, false)
        callLossAdapter = CallLossAdapter(this@CallLossFragment, callLossList)
        getListView().setAdapter(callLossAdapter)
        getRefreshLayout().setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            // Load-more keeps existing rows and asks for the next offset. Refresh restarts from
            // offset zero and clears the list on success.
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                loadData(isReset = false, force = true)
            }

            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                loadData(isReset = true, force = true)
            }
        })
        // Both pull directions start enabled; handleResult turns pull-up off once a short page
        // arrives.
        getListView().setPullEnabled(true, true)
    }

    private fun getListView(): PullableListView {
        return getBinding().listView
    }

    private fun getRefreshLayout(): PullToRefreshLayout {
        return getBinding().refreshLayout
    }

    private fun getBinding(): CallLossMainFragmentBinding {
        return CallLossMainFragmentBinding.bind(view!!)
    }

    private fun getEmptyParent(): FrameLayout {
        return getBinding().topContainer
    }

    private fun getErrorParent(): FrameLayout {
        return getBinding().middleContainer
    }

    private fun getCountView(): TextView {
        return getBinding().firstText
    }

    private fun getSelectTimeView(): TextView {
        return getBinding().secondText
    }

    private fun getListParent(): FrameLayout {
        return getBinding().bottomContainer
    }

    private fun initDatePicker() {
        reloadPrefs()
        // A stored value of 0 is replaced by 7 for the selector. This also changes the days field
        // that loadData uses until reloadPrefs runs again.
        if (days == 0) {
            days = 7
        }
        datePicker = DateRangeSelector(
            getSelectTimeView(),
            getListParent(),
            true,
            true,
            days
        )
        datePicker!!.setListener(object : DateRangeSelector.SelectionListener {
            override fun onCustomizeItemClick() {
                // Request code 10 is matched in onActivityResult to apply the chosen range.
                CalendarActivity.startWithStartDay(this@CallLossFragment, 10, true)
            }

            override fun onNormalItemClick(selection: Int) {
                // Preferences are reread before loading so that the new selection shapes the
                // request.
                reloadPrefs()
                loadData(isReset = true, force = true)
            }
        })
        datePicker?.refresh()
    }

    private fun loadData(
        isReset: Boolean,
        force: Boolean
    ) {
        if (!useDateRange) {
            val start = getDateCalendar(true).time.time
            // With days == 0 the start is today's cleared-time calendar moved back zero days, and
            // the end is the current time. With days == 7 the start moves back seven days and the
            // end stays at today's cleared-time point, so today itself is excluded.
            val end = if (days == 0) {
                System.currentTimeMillis()
            } else {
                getDateCalendar(false).time.time
            }
            requestCallLoss(force, isReset, start, end, SessionManager2.getCurrentStaff().id)
        } else {
            // end of the selected end day
            val end = endDay + 60 * 60 * 1000 * 24 - 1
            requestCallLoss(force, isReset, startDay, end, SessionManager2.getCurrentStaff().id)
        }
    }

    /**
     * For the relative window the begin calendar is shifted back by `days` and the end calendar is
     * not shifted. For a custom range it converts the stored startDay or endDay.
     */
    private fun getDateCalendar(isBegin: Boolean): Calendar {
        val calendar: Calendar
        if (!useDateRange) {
            calendar = TimeUtil.clearTime(Calendar.getInstance())
            calendar.add(Calendar.DATE, if (isBegin) -days else 0)
        } else {
            calendar =
                TimeUtil.toCalendar(if (isBegin) startDay else endDay)
        }
        return calendar
    }

    private fun reloadPrefs() {
        useDateRange = AdminPreferences.isCalendarCustomizeType()
        // The days setting defaults to 0 when nothing is stored; loadData treats 0 as a window
        // ending now.
        days = AdminPreferences.getCalendarDays(0)
        startDay = AdminPreferences.getCalendarStartDay()
        endDay = AdminPreferences.getCalendarEndDay()
    }

    private fun requestCallLoss(
        force: Boolean,
        isReset: Boolean,
        startTime: Long,
        endTime: Long,
        agentId: Long
    ) {
        // Non-forced loads stop here if the tab is hidden, a request is running, or there is no
        // view. If a view exists, the current list state is still redrawn.
        if (!force && (!userVisibleHint || loading || (view == null))) {
            if (view != null) {
                updateViews(false)
            }
            return
        }
        // Paging is by item count. With 30 rows loaded, a load-more asks for offset 30 and up to
        // 15 rows.
        val offset = if (isReset) 0 else callLossList.size
        RPCApiFactory.create(
            QiyukfApi::class.java
        ).selectCallLossListApi(
            startTime,
            endTime,
            "desc",
            "",
            offset,
            pageSize,
            PrefsStore.getTokenValue()
        ).enqueue(object :
            FragmentCallback<QiyukfApiBase<List<CallLossItemEntry>>>(this@CallLossFragment) {
            override fun onResponse(response: QiyukfApiBase<List<CallLossItemEntry>>) {
                val code = response.getCode()
                val list = response.getResult()
                // Only code 200 with a non-null list changes the data. Any other response finishes
                // the indicator as a failure and may show the error view when the list is empty.
                if (code == 200 && list != null) {
                    handleResult(code, list, isReset)
                    appendItems(list, isReset)
                } else {
                    handleResult(code, list, isReset)
                    updateViews(true)
                }
                loading = false
            }

            override fun onFail(call: Call<QiyukfApiBase<List<CallLossItemEntry>>>, t: Throwable) {
                super.onFail(call, t)
                // The failure path finishes the indicator that matches the request type.
                if (isReset) {
                    getRefreshLayout().refreshFinish(1)
                } else {
                    getRefreshLayout().loadMoreFinish(1)
                }
                updateViews(true)
                loading = false
            }
        })
        // Set after enqueue and cleared in both callbacks, so non-forced loads are blocked until
        // this request finishes.
        loading = true
    }

    /**
     * Finishes the pull indicator with 0 on success and 1 on failure. On success it also decides
     * whether more pages exist.
     */
    private fun handleResult(
        code: Int,
        list: List<CallLossItemEntry>?,
        isReset: Boolean
    ) {
        val isSuccess = code == 200 && list != null
        if (isReset) {
            getRefreshLayout().refreshFinish(if (isSuccess) 0 else 1)
        } else {
            getRefreshLayout().loadMoreFinish(if (isSuccess) 0 else 1)
        }
        var hasMore = false
        if (isSuccess) {
            // A page shorter than pageSize is the last one. For example, 9 rows show the footer (0
            // is View.VISIBLE) and disable pull-up. Exactly 15 rows keep pull-up on, and an empty
            // page hides the footer (8 is View.GONE).
            val isLast = list!!.size < pageSize
            footText.visibility = if (isLast && list.isNotEmpty()) 0 else 8
            hasMore = !isLast
            getListView().setPullEnabled(true, hasMore)
        }
    }

    private fun appendItems(list: List<CallLossItemEntry>, isReset: Boolean) {
        if (isReset) {
            // The list is cleared only once a reset request succeeds, so a failed refresh keeps
            // the old rows.
            callLossList.clear()
        }
        callLossList.addAll(list)
        updateViews(false)
    }

    private fun updateViews(isNetworkError: Boolean) {
        getCountView().text = this.getString(R.string.filter_count, callLossList.size)
        callLossAdapter.notifyDataSetChanged()
        // The error view appears only for a failure with nothing to show. Tapping it starts the
        // refresh animation and a forced reset load.
        if (isNetworkError && callLossList.isEmpty()) {
            getEmptyParent().visibility = View.GONE
            getErrorParent().visibility = View.VISIBLE
            getErrorParent().setOnClickListener {
                getRefreshLayout().autoRefresh()
                loadData(true, true)
            }
        } else {
            getErrorParent().visibility = View.GONE
            getEmptyParent().visibility = if (CollectionUtil.isNullOrEmpty(callLossList)) View.VISIBLE else View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The result is applied only for request code 10 and only if the selector accepts
                // the returned intent. autoRefresh is then called on the refresh layout.
                10 -> if (datePicker?.restoreFromIntent(data)!!) {
                    reloadPrefs()
                    getRefreshLayout().autoRefresh()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag so that a request cut off by destruction does not leave later non-forced
        // loads blocked.
        loading = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the date selector together with the view it was built on.
        if (datePicker != null) {
            datePicker!!.release()
        }
    }
}
