/*
 * Shows a paged list of reservation call-out tasks, 15 per request, using pull-down to refresh and
 * pull-up to load more. requestRecords sends every query; its callback finishes the refresh
 * indicator, then either appends the page through handleResponse and appendRecords or shows the
 * error overlay. The records list is shared with the adapter. A result from request code 17 marks
 * matching tasks with status 3 in place. Unlike a guarded loader, each call to requestRecords
 * enqueues a new request, with no visibility or in-flight check.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff

import adapter.ReservationCallOutAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.binding.PullRefreshBinding
import app.util2.CollectionUtil
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.callstaff.ReservationCallTaskItemEntry
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.session2.PrefsStore
import retrofit2.Call

class ReservationCallOutFragment : BaseFragment() {

    private val pageSize = 15
    /**
     * The adapter holds this same list, so it is cleared and filled in place rather than
     * reassigned.
     */
    private var records = mutableListOf<ReservationCallTaskItemEntry>()
    private lateinit var footerView: View
    private lateinit var footText: TextView
    private lateinit var reservationCallOutAdapter: ReservationCallOutAdapter

    /**
     * Binds on every access; view!! throws once the view is gone.
     */
    private val binding: PullRefreshBinding
        get() = PullRefreshBinding.bind(view!!)

    /**
     * frameOne serves as the empty overlay and frameTwo as the error overlay.
     */
    private fun getEmptyParent(): FrameLayout {
        return binding.frameOne
    }

    private fun getErrorParent(): FrameLayout {
        return binding.frameTwo
    }

    private fun getListView(): PullableListView {
        return binding.listView
    }

    private fun getRefreshLayout(): PullToRefreshLayout {
        return binding.refreshLayout
    }

    /**
     * Must run before the first response, because handleResponse uses the lateinit footText.
     * Pull-up appends a page and pull-down replaces the list.
     */
    private fun initListView() {
        footerView = LayoutInflater.from(context).inflate(R.layout.work_sheet_list_view_no_more, getListView(), false)
        footText = footerView.findViewById(R.id.tv_work_sheet_list_footer_no_more)
        getListView().addFooterView(footerView, null, false)
        reservationCallOutAdapter = ReservationCallOutAdapter(this, records)
        getListView().setAdapter(reservationCallOutAdapter)
        getRefreshLayout().setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                requestRecords(false)
            }

            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                requestRecords(true)
            }
        })
        getListView().setPullEnabled(true, true)
    }

    /**
     * The error overlay appears only when an error is flagged and the list is empty; otherwise,
     * the empty overlay shows exactly when there are no tasks.
     */
    private fun refreshEmptyState(showError: Boolean) {
        reservationCallOutAdapter.notifyDataSetChanged()
        if (showError && records.isEmpty()) {
            getEmptyParent().visibility = View.GONE
            getErrorParent().visibility = View.VISIBLE
            getErrorParent().setOnClickListener { view -> onEmptyClick(view) }
        } else {
            getErrorParent().visibility = View.GONE
            getEmptyParent().visibility = if (CollectionUtil.isNullOrEmpty(records)) View.VISIBLE else View.GONE
        }
    }

    /**
     * Starts the refresh animation and also requests the first page directly.
     */
    private fun onEmptyClick(view: View) {
        getRefreshLayout().autoRefresh()
        requestRecords(true)
    }

    /**
     * refresh selects offset 0 and list replacement; otherwise, the request starts after the rows
     * already held.
     */
    private fun requestRecords(refresh: Boolean) {
        val callback: FragmentCallback<QiyukfApiBase<List<ReservationCallTaskItemEntry>>> = object : FragmentCallback<QiyukfApiBase<List<ReservationCallTaskItemEntry>>>(this) {
            override fun onResponse(response: QiyukfApiBase<List<ReservationCallTaskItemEntry>>) {
                val code = response.getCode()
                val result = response.getResult()
                if (code == 200 && result != null) {
                    handleResponse(code, result, refresh)
                    appendRecords(result, refresh)
                } else {
                    // On a failure code or a null result, the indicator is finished with status 1,
                    // and the footer and pull state keep their previous values.
                    if (refresh) getRefreshLayout().finishRefresh(1) else getRefreshLayout().finishLoadMore(1)
                    refreshEmptyState(true)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<List<ReservationCallTaskItemEntry>>>, t: Throwable) {
                super.onFail(call, t)
                if (refresh) getRefreshLayout().finishRefresh(1) else getRefreshLayout().finishLoadMore(1)
                refreshEmptyState(true)
            }
        }
        val api = RPCApiFactory.create(QiyukfApi::class.java)
        // For example, after one full page, load-more asks for offset 15.
        val offset = if (refresh) 0 else records.size
        // tasks from a fixed start time up to one year ahead
        val observable = api.selectReservationCallTaskListApi(offset, pageSize, 1501516800000L, System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L, "-1", PrefsStore.getTokenValue())
        // Retrofit's enqueue is asynchronous, so records is only changed later in the callback.
        observable.enqueue(callback)
    }

    /**
     * This is only called from the success branch, so success is true in every call shown here. A
     * page shorter than 15 rows disables pull-up, and the footer shows only if that page has rows.
     */
    private fun handleResponse(code: Int, result: List<ReservationCallTaskItemEntry>, refresh: Boolean) {
        val success = code == 200
        if (refresh) {
            getRefreshLayout().finishRefresh(if (success) 0 else 1)
        } else {
            getRefreshLayout().finishLoadMore(if (success) 0 else 1)
        }
        if (success) {
            val noMore = result.size < pageSize
            footText.visibility = if (noMore && result.isNotEmpty()) View.VISIBLE else View.GONE
            getListView().setPullEnabled(true, !noMore)
        }
    }

    /**
     * A refresh clears the list first; then the page is added and the overlays are updated without
     * flagging an error.
     */
    private fun appendRecords(result: List<ReservationCallTaskItemEntry>, refresh: Boolean) {
        if (refresh) {
            records.clear()
        }
        records.addAll(result)
        refreshEmptyState(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reservation_call_out, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListView()
        // Loads the first page as soon as the list is set up, whatever the visibility.
        requestRecords(true)
    }

    /**
     * For request code 17, every task whose id matches the returned id gets status 3, unless the
     * returned status is -1. For example, with id 42 and status 0, task 42 becomes 3; with status
     * -1, it is left alone. If data is null, nothing matches, but the adapter is still notified.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 17) {
            val callTaskId = data?.getLongExtra("Call_TASK_ID_TAG", 0L)
            val callStatus = data?.getIntExtra("CALL_STATUS_TAG", 0)
            for (record in records) {
                val id = record.getId()
                if (callTaskId != null && id == callTaskId) {
                    if (callStatus != null && callStatus == -1) {
                        continue
                    }
                    record.setStatus(3)
                }
            }
            reservationCallOutAdapter.notifyDataSetChanged()
        }
    }
}
