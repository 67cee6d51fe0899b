/*
 * Shows a paged list of call records filtered by a date range and by scope, either the current
 * staff member's records or all records. The date range comes from AdminPreferences: either a
 * preset number of days back from today or a custom start and end day. Every load goes through
 * loadRecords, which computes the time bounds, then fetchRecords, which sends the request; the
 * reply passes through handleResponse and then appendRecords or refreshEmptyState. The records
 * list is shared with the adapter, and the loading flag stops overlapping unforced loads.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff

import account.AdminPreferences
import adapter.CallRecordAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ListRefreshBinding
import app.calendar.ui.DateRangeSelector
import app.util2.CollectionUtil
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.CallRecordItemEntry
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.ui.dialog.IconListPopup
import app.session2.PrefsStore
import retrofit2.Call
import app.session.SessionManager2
import util2.TimeUtil
import java.util.Calendar

class CallRecordFragment : BaseFragment() {

    /**
     * Built in initTimeFilter and released in onDestroyView.
     */
    private var timeFilter: DateRangeSelector? = null
    private var customDateMode = false
    /**
     * A stored value of 0 becomes 7 in initTimeFilter, but a later loadFilterPrefs can set it back
     * to 0; loadRecords then ends the range at the current time.
     */
    private var defaultDays = 7
    private var startDay = 0L
    private var endDay = 0L
    /**
     * Set after a request is enqueued and cleared in either callback or in onDestroy; canLoad uses
     * it to refuse unforced loads.
     */
    private var loading = false
    private var scopePopup: IconListPopup? = null
    /**
     * Index into scopeLabels and scopeOptions; 0 is the scope whose query passes the staff id.
     */
    private var selectedScope = 0

    private val pageSize = 15
    /**
     * The adapter holds this same list, so it is changed in place, and notifyDataSetChanged shows
     * each change.
     */
    private val records = mutableListOf<CallRecordItemEntry>()
    private val scopeLabels = arrayOf("我的", "所有")
    private val scopeOptions = arrayOf("我接待的", "所有记录")

    private lateinit var footText: View
    private lateinit var footerView: View
    private lateinit var callRecordAdapter: CallRecordAdapter

    /**
     * Binds again on every access, and view!! throws once the view is gone, so the accessors below
     * must only run while the view exists.
     */
    private val binding: ListRefreshBinding
        get() = ListRefreshBinding.bind(view!!)

    /**
     * Changes only the index; the label and the list are updated by onScopeSelected.
     */
    fun setSelectedScope(index: Int) {
        selectedScope = index
    }

    private fun getCallRecordEmptyParent(): FrameLayout {
        return binding.emptyLayout
    }

    private fun getCallRecordErrorParent(): FrameLayout {
        return binding.errorLayout
    }

    private fun getCallRecordListParent(): FrameLayout {
        return binding.loadingLayout
    }

    private fun getCallRecordListView(): PullableListView {
        return binding.listView
    }

    private fun getRefreshLayout(): PullToRefreshLayout {
        return binding.refreshLayout
    }

    private fun getCountView(): TextView {
        return binding.titleText
    }

    private fun getScopeView(): TextView {
        return binding.statusText
    }

    private fun getTimeView(): TextView {
        return binding.emptyText
    }

    private fun getTitleParent(): ConstraintLayout {
        return binding.contentLayout
    }

    /**
     * Must run before any response arrives, because handleResponse uses the lateinit footText.
     * Pull-up calls loadRecords(false, true) to append a page, and pull-down calls
     * loadRecords(true, true) to replace the list.
     */
    private fun initListView() {
        footerView = LayoutInflater.from(context).inflate(R.layout.work_sheet_list_view_no_more, getCallRecordListView(), false)
        footText = footerView.findViewById(R.id.tv_work_sheet_list_footer_no_more)
        getCallRecordListView().addFooterView(footerView, null, false)
        callRecordAdapter = CallRecordAdapter(this, records)
        getCallRecordListView().setAdapter(callRecordAdapter)
        getRefreshLayout().setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                loadRecords(false, true)
            }

            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                loadRecords(true, true)
            }
        })
        // handleResponse later toggles the second flag depending on whether more pages remain.
        getCallRecordListView().setPullEnabled(true, true)
    }

    /**
     * Reads the saved filter first so that the selector starts from the stored day count. Picking
     * a preset rereads the preferences before a forced reload, and picking the custom item opens
     * the calendar.
     */
    private fun initTimeFilter() {
        loadFilterPrefs()
        if (defaultDays == 0) {
            defaultDays = 7
        }
        timeFilter = DateRangeSelector(getTimeView(), getCallRecordListParent(), true, true, defaultDays)
        timeFilter?.setListener(object : DateRangeSelector.SelectionListener {
            override fun onCustomizeItemClick() {
                // Request code 10 is the one onActivityResult checks for.
                CalendarActivity.startWithStartDay(this@CallRecordFragment, 10, true)
            }

            override fun onNormalItemClick(index: Int) {
                loadFilterPrefs()
                loadRecords(true, true)
            }
        })
        timeFilter?.refresh()
    }

    private fun initScopePopup() {
        // Starts with index 0 selected, which matches the default selectedScope.
        scopePopup = IconListPopup(context, scopeOptions, 0)
        scopePopup?.setListener(object : IconListPopup.IconSelectListener {
            override fun onSelect(index: Int) {
                onScopeSelected(index)
            }
        })
        getScopeView().setOnClickListener { view -> onScopeClick(view) }
    }

    /**
     * The index, the popup selection and the label are updated before the reload, because
     * fetchRecords reads selectedScope when it builds the query.
     */
    private fun onScopeSelected(index: Int) {
        setSelectedScope(index)
        scopePopup?.setSelectedIndex(index)
        getScopeView().text = scopeLabels[index]
        loadRecords(true, true)
    }

    private fun onScopeClick(view: View) {
        scopePopup?.showAsDropDown(getTitleParent())
    }

    /**
     * A forced load skips every check. Otherwise the fragment must be visible, idle and have a
     * view, so the unforced load in onActivityCreated does nothing until setUserVisibleHint(true)
     * repeats it.
     */
    private fun canLoad(force: Boolean): Boolean {
        if (force) {
            return true
        }
        return if (!userVisibleHint || loading || view == null) {
            false
        } else {
            true
        }
    }

    /**
     * Shows the error layout only when an error is flagged and nothing is listed. A failed load
     * that still has rows keeps the list and hides both overlays.
     */
    private fun refreshEmptyState(showError: Boolean) {
        getCountView().text = getString(R.string.call_record_current_number, records.size)
        callRecordAdapter.notifyDataSetChanged()
        if (showError && records.isEmpty()) {
            getCallRecordEmptyParent().visibility = View.GONE
            getCallRecordErrorParent().visibility = View.VISIBLE
            getCallRecordErrorParent().setOnClickListener { view -> onEmptyClick(view) }
        } else {
            getCallRecordErrorParent().visibility = View.GONE
            getCallRecordEmptyParent().visibility = if (CollectionUtil.isNullOrEmpty(records)) View.VISIBLE else View.GONE
        }
    }

    private fun onEmptyClick(view: View) {
        getRefreshLayout().autoRefresh()
        loadRecords(true, true)
    }

    /**
     * getCalendarDays falls back to 0, which initTimeFilter and loadRecords treat specially.
     */
    private fun loadFilterPrefs() {
        customDateMode = AdminPreferences.isCalendarCustomizeType()
        defaultDays = AdminPreferences.getCalendarDays(0)
        startDay = AdminPreferences.getCalendarStartDay()
        endDay = AdminPreferences.getCalendarEndDay()
    }

    /**
     * When the load is refused but the view exists, the current rows are redrawn without an error.
     */
    private fun fetchRecords(force: Boolean, refresh: Boolean, beginTime: Long, endTime: Long, userId: Long) {
        if (canLoad(force)) {
            val callback: FragmentCallback<QiyukfApiBase<List<CallRecordItemEntry>>> = object : FragmentCallback<QiyukfApiBase<List<CallRecordItemEntry>>>(this) {
                override fun onResponse(response: QiyukfApiBase<List<CallRecordItemEntry>>) {
                    val code = response.getCode()
                    val result = response.getResult()
                    if (code == 200 && result != null) {
                        handleResponse(code, result, refresh)
                        appendRecords(result, refresh)
                    } else {
                        // With a failure code or a null result, this finishes the indicator with
                        // status 1 and leaves the footer and pull state alone.
                        handleResponse(code, result, refresh)
                        refreshEmptyState(true)
                    }
                    // Cleared only after the UI update, so an unforced load cannot start while the
                    // reply is still being applied.
                    loading = false
                }

                override fun onFail(call: Call<QiyukfApiBase<List<CallRecordItemEntry>>>, t: Throwable) {
                    super.onFail(call, t)
                    if (refresh) {
                        getRefreshLayout().finishRefresh(1)
                    } else {
                        getRefreshLayout().finishLoadMore(1)
                    }
                    refreshEmptyState(true)
                    loading = false
                }
            }
            val api = RPCApiFactory.create(QiyukfApi::class.java)
            // only the "mine" scope filters by the current user
            val queryUserId = if (selectedScope == 0) userId else null
            // A refresh starts at 0, and load-more continues after the rows already held; for
            // example, after two full pages the offset is 30.
            val offset = if (refresh) 0 else records.size
            val observable = api.selectCallRecordListApi(beginTime, endTime, queryUserId, offset, pageSize, PrefsStore.getTokenValue())
            observable.enqueue(callback)
            // Set after enqueue, so a reply must not arrive before this line runs.
            loading = true
        } else if (view != null) {
            refreshEmptyState(false)
        }
    }

    /**
     * A page shorter than pageSize marks the end. With 15 rows, pull-up stays enabled. With 9
     * rows, the footer shows and pull-up is disabled. With 0 rows, pull-up is disabled but the
     * footer stays hidden.
     */
    private fun handleResponse(code: Int, result: List<CallRecordItemEntry>?, refresh: Boolean) {
        val success = code == 200 && result != null
        if (refresh) {
            getRefreshLayout().finishRefresh(if (success) 0 else 1)
        } else {
            getRefreshLayout().finishLoadMore(if (success) 0 else 1)
        }
        if (success) {
            val noMore = result!!.size < pageSize
            footText.visibility = if (noMore && result.isNotEmpty()) View.VISIBLE else View.GONE
            getCallRecordListView().setPullEnabled(true, !noMore)
        }
    }

    /**
     * A refresh replaces the list and load-more appends to it; both then redraw without flagging
     * an error.
     */
    private fun appendRecords(result: List<CallRecordItemEntry>, refresh: Boolean) {
        if (refresh) {
            records.clear()
        }
        records.addAll(result)
        refreshEmptyState(false)
    }

    /**
     * In preset mode, the start is today's calendar from TimeUtil.clearTime moved back defaultDays
     * days, and the end is the same day unmoved; with 7 days, the start is seven days before the
     * end. In custom mode, the stored millisecond values are converted directly.
     */
    private fun getDate(isStart: Boolean): Calendar {
        val calendar = if (!customDateMode) {
            val today = TimeUtil.clearTime(Calendar.getInstance())
            today.add(Calendar.DAY_OF_MONTH, if (isStart) -defaultDays else 0)
            today
        } else {
            TimeUtil.toCalendar(if (isStart) startDay else endDay)
        }
        return calendar
    }

    /**
     * In custom mode, the end is pushed to the last millisecond of the end day: 86,400,000 − 1 =
     * 86,399,999 ms is added to endDay. In preset mode, a day count of 0 ends the range now
     * instead of at the start of today.
     */
    private fun loadRecords(refresh: Boolean, force: Boolean) {
        if (!customDateMode) {
            val beginDate = getDate(true)
            val endDate = getDate(false)
            val beginTime = beginDate.timeInMillis
            val endTime = if (defaultDays == 0) System.currentTimeMillis() else endDate.timeInMillis
            fetchRecords(force, refresh, beginTime, endTime, SessionManager2.getCurrentStaff().id)
        } else {
            // extend to the last millisecond of the end day
            val endTime = endDay + 24 * 60 * 60 * 1000 - 1
            fetchRecords(force, refresh, startDay, endTime, SessionManager2.getCurrentStaff().id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_call_record, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListView()
        initTimeFilter()
        initScopePopup()
        // Unforced, so it only loads if canLoad allows it at this point.
        loadRecords(true, false)
    }

    /**
     * Only a successful result for request code 10 is handled. timeFilter must exist, since !!
     * throws otherwise, and the reload is left to autoRefresh rather than a direct loadRecords
     * call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 10) {
            val changed = timeFilter?.restoreFromIntent(data)!!
            if (changed) {
                loadFilterPrefs()
                getRefreshLayout().autoRefresh()
            }
        }
    }

    /**
     * Each time the fragment becomes visible, an unforced refresh runs, which canLoad can still
     * skip if a load is in flight.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            loadRecords(true, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loading = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timeFilter?.release()
    }
}
