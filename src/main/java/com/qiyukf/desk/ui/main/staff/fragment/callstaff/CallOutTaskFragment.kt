/*
 * Loads call-out tasks from the RPC service page by page into a pull-to-refresh list and switches
 * between the list, an empty panel and an error panel. loadTasks asks shouldLoad whether to send a
 * request, then enqueues it. On success, onTasksLoaded settles the pull indicator and footer
 * before applyTasks merges the page into tasks. The tasks list is shared with the adapter, and the
 * requested flag stops automatic loads from repeating until the fragment is destroyed.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.qiyukf.common.AppConfig
import com.qiyukf.desk.R
import com.qiyukf.desk.util.ListUtils
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.desk.ui.main.call.adapter.CallOutTaskAdapter
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RpcClient
import com.qiyukf.rpccommonlib.callback.RpcCallback
import com.qiyukf.rpcinterface.model.ApiResponse
import com.qiyukf.rpcinterface.model.call.CallOutTask
import com.qiyukf.rpcinterface.services.QiyukfApi
import retrofit2.Call

/**
 * 外呼任务
 */
class CallOutTaskFragment : BaseFragment() {

    private lateinit var footerView: View
    private lateinit var footText: TextView
    private lateinit var callOutTaskAdapter: CallOutTaskAdapter
    /**
     * Set as soon as a request is enqueued, whatever its outcome, and cleared in onDestroy; while
     * true, only forced loads go out.
     */
    private var requested = false

    //一页的大小
    private val pageSize = 15

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val tasks = ArrayList<CallOutTask>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_call_out_task, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // Not forced: shouldLoad also needs userVisibleHint and a view, so this call and the one
        // in setUserVisibleHint together send at most one automatic request.
        loadTasks(true, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        requested = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            loadTasks(true, false)
        }
    }

    private fun initViews() {
        val inflator = LayoutInflater.from(context)
        // The list is passed as the parent only so the footer gets matching layout params;
        // attachToRoot is false because addFooterView attaches it.
        footerView = inflator.inflate(R.layout.work_sheet_list_view_no_more, requireView().findViewById(R.id.plvCallOutTaskList), false)
        footText = footerView.findViewById(R.id.tv_work_sheet_list_footer_no_more)
        // The footer is added before the adapter is set, which older Android ListView versions
        // require; false makes it unselectable.
        requireView().findViewById<PullableListView>(R.id.plvCallOutTaskList).addFooterView(footerView, null, false)
        callOutTaskAdapter = CallOutTaskAdapter(context, tasks)
        requireView().findViewById<PullableListView>(R.id.plvCallOutTaskList).adapter = callOutTaskAdapter
        requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                loadTasks(false, true)
            }

            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
                loadTasks(true, true)
            }
        })
        // Enables both pull directions at first; onTasksLoaded later turns pull-up loading off
        // when a page comes back short.
        requireView().findViewById<PullableListView>(R.id.plvCallOutTaskList).setPullMode(true, true)
    }

    /**
     * refresh chooses offset 0 and replacing the list, otherwise the current count and appending;
     * force skips the visibility and requested checks.
     */
    private fun loadTasks(refresh: Boolean, force: Boolean) {
        if (shouldLoad(force)) {
            val callback: RpcCallback<ApiResponse<List<CallOutTask>>> = object : RpcCallback<ApiResponse<List<CallOutTask>>>(this) {
                override fun onFailure(call: Call<ApiResponse<List<CallOutTask>>>, t: Throwable) {
                    super.onFailure(call, t)
                    // 1 表示失败
                    if (refresh) {
                        requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).refreshComplete(1)
                    } else {
                        requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).loadMoreComplete(1)
                    }
                    // Passing true shows the error panel only when nothing is loaded; tasks that
                    // are already listed stay visible after a failed load-more.
                    updateEmptyState(true)
                }

                override fun onSuccess(response: ApiResponse<List<CallOutTask>>) {
                    val code: Int = response.code
                    val result: List<CallOutTask>? = response.result
                    if (code == 200 && result != null) {
                        onTasksLoaded(code, result, refresh)
                        applyTasks(result, refresh)
                    } else {
                        // 1 表示失败
                        if (refresh) {
                            requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).refreshComplete(1)
                        } else {
                            requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).loadMoreComplete(1)
                        }
                        updateEmptyState(true)
                    }
                }
            }
            // Offset-based paging: with 30 tasks shown, a load-more asks for 15 tasks starting at
            // offset 30, sorted by startTime descending.
            RpcClient.create(QiyukfApi::class.java).selectCallOutTaskListApi(
                    0,
                    if (refresh) 0 else tasks.size,
                    pageSize,
                    "startTime",
                    "desc",
                    AppConfig.token()).enqueue(callback)
            // Because this is set before any response arrives, a failed automatic load is not
            // retried on the next visibility change; only a pull or a tap on the error panel
            // retries.
            requested = true
        }
    }

    /**
     * Despite its name, the flag is true only on failure paths; success passes false, which hides
     * the error panel and shows the no-task panel if the list is empty.
     */
    private fun updateEmptyState(refresh: Boolean) {
        callOutTaskAdapter.notifyDataSetChanged()
        if (refresh && tasks.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.flCallOutTaskNoTaskParent).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flCallOutTaskErrorParent).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.flCallOutTaskErrorParent).setOnClickListener { onErrorClick(it) }
        } else {
            requireView().findViewById<FrameLayout>(R.id.flCallOutTaskErrorParent).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.flCallOutTaskNoTaskParent).visibility = if (ListUtils.isEmpty(tasks)) View.VISIBLE else View.GONE
        }
    }

    private fun onErrorClick(v: View) {
        // Shows the refresh indicator first so the forced reload looks like a pull-down.
        requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).startRefresh()
        loadTasks(true, true)
    }

    private fun shouldLoad(force: Boolean): Boolean {
        return if (force) {
            true
        } else userVisibleHint && !requested && view != null
    }

    /**
     * Reached only after the caller has checked code 200, so here the completion mode is always 0.
     */
    private fun onTasksLoaded(code: Int, result: List<CallOutTask>, refresh: Boolean) {
        val success = code == 200
        // 0 表示成功, 1 表示失败
        val refreshMode = if (success) 0 else 1
        if (refresh) {
            requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).refreshComplete(refreshMode)
        } else {
            requireView().findViewById<PullToRefreshLayout>(R.id.ptrCallOutTaskParent).loadMoreComplete(refreshMode)
        }
        if (success) {
            // A full page suggests more exist: 15 results keep pull-up on and hide the footer; 7
            // disable pull-up and show the no-more footer; 0 hide the footer too, so the empty
            // panel is left to speak.
            val hasMore = result.size >= pageSize
            footText.visibility = if (hasMore || result.isEmpty()) View.GONE else View.VISIBLE
            requireView().findViewById<PullableListView>(R.id.plvCallOutTaskList).setPullMode(true, hasMore)
        }
    }

    private fun applyTasks(result: List<CallOutTask>, refresh: Boolean) {
        // On refresh the fresh first page replaces everything; otherwise the page is appended
        // after the tasks at the offset it was requested from.
        if (refresh) {
            tasks.clear()
        }
        tasks.addAll(result)
        updateEmptyState(false)
    }
}
