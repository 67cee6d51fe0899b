/*
 * Runs a keyword search over work sheets and shows the results as a paged list that grows as the
 * user pulls up. The search field's watcher and keyboard action, the clear button and the error
 * view all lead into doSearch, which sends one page request. A successful reply goes through
 * handleSearchResult, which sets the footer and the pull-up state, and then appendResults, which
 * fills the list the adapter shares. A failure ends the pull indicator and shows the error view
 * instead. Separately from the search, the staff member's groups are fetched once on create and
 * stored in the session.
 */
package com.qiyukf.desk.ui.worksheet.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.worksheet.adapter.SearchWorkSheetAdapter
import app.util2.CollectionUtil
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import app.model3.StaffGroup
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem
import com.qiyukf.rpcinterface.services.QiyukfApi
import databinding.ActivitySearchWorkSheetBinding
import app.ui.dialog.LoadingDialog
import com.qiyukf.logmodule.Logger
import app.session2.PrefsStore
import retrofit2.Call
import retrofit2.Callback
import app.worksheet.WorkSheetService
import app.session.SessionManager2
import util2.ToastUtil

/**
 * 工单关键字搜索的展示页面
 */
class SearchWorkSheetActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivitySearchWorkSheetBinding
    private lateinit var controller: LoadingDialog
    private lateinit var adapter: SearchWorkSheetAdapter
    private lateinit var footerView: View

    private lateinit var footText: TextView
    /**
     * Page length sent with each request; handleSearchResult treats a page shorter than this as
     * the last one.
     */
    private val pageSize = 15
    /**
     * The same list instance is handed to the adapter, so every change must be followed by
     * notifyDataSetChanged; its size is also the offset for the next load-more request.
     */
    private val items = mutableListOf<WorkSheetItem>()

    /**
     * On a fresh create the search field is empty, so doSearch(true) returns at once without a
     * request; the staff group fetch runs regardless.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchWorkSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        doSearch(true)
        loadStaffGroups()
    }


    /**
     * Runs independently of the search and does not touch the list or the views.
     */
    private fun loadStaffGroups() {
        WorkSheetService.getMyGroups { code, result ->
            onStaffGroupsLoaded(code, result)
        }

    }

    private fun onStaffGroupsLoaded(code: Int, result: List<StaffGroup>?) {
        // The group list is stored only when the code is 200 and the list exists. The check below
        // only logs.
        if (code == 200 && result != null) SessionManager2.getStaff().setStaffGroupList(result)
        if (code != 200 || result == null) {
            Logger.error("SearchWorkSheetActivity", "fetch group list is error" + code)
        }
    }

    /**
     * Typing never starts a search; only the keyboard action does. Emptying the field clears the
     * shown results and hides the empty view, while any text shows the clear icon.
     */
    private val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            val searchText = searchEditText.text.toString()
            if (searchText.isEmpty()) {
                clearIcon.visibility = View.GONE
                emptyParent.visibility = View.GONE
                items.clear()
                adapter.notifyDataSetChanged()
            } else {
                clearIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * These getters read the binding each time, so they work only after onCreate has set binding.
     */
    private val searchEditText: EditText get() = binding.etSearchWorkSheet
    private val emptyParent: FrameLayout get() = binding.flSearchEmptyParent
    private val errorParent: FrameLayout get() = binding.flSearchWorkSheetErrorParent
    private val clearIcon: ImageView get() = binding.ivSearchClear
    private val resultList: PullableListView get() = binding.plvSearchWorkSheetList
    private val refreshLayout: PullToRefreshLayout get() = binding.ptrWorkSheetSearchParent
    private val goBackView: TextView get() = binding.tvSearchGoBack

    private fun initViews() {
        controller = LoadingDialog(this)
        // 搜索框
        searchEditText.addTextChangedListener(searchTextWatcher)
        // 清空按钮
        clearIcon.setOnClickListener(this)
        // 返回按钮
        goBackView.setOnClickListener(this)
        // Inflated with resultList as parent for its layout params but not attached; addFooterView
        // below adds it as a non-selectable row whose text stays hidden until a short final page
        // arrives.
        footerView = LayoutInflater.from(this).inflate(R.layout.work_sheet_list_view_no_more, resultList, false)
        footText = footerView.findViewById(R.id.tv_work_sheet_list_footer_no_more)
        // Pull-down stays off throughout, while pull-up starts on; handleSearchResult passes false
        // as the second argument once no more pages are expected.
        resultList.setPullEnabled(false, true)
        resultList.addFooterView(footerView, null, false)
        adapter = SearchWorkSheetAdapter(this, items)
        resultList.setAdapter(adapter)
        refreshLayout.setOnRefreshListener(object : PullToRefreshLayout.OnRefreshListener {
            override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
                doSearch(false)
            }

            override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
            }
        })

        searchEditText.setOnEditorActionListener(editorActionListener)

        // The row's WorkSheetItem is taken from the list view's own adapter and opened in the
        // detail screen.
        resultList.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, view, i, l ->
            val item = adapterView.adapter.getItem(i) as WorkSheetItem
            WorkSheetDetailActivity.start(this@SearchWorkSheetActivity, item, 34)
        })
    }

    /**
     * A new listener is built on each read of this property, but it is read only once, in
     * initViews.
     */
    private val editorActionListener: TextView.OnEditorActionListener
        get() = TextView.OnEditorActionListener { v, actionId, event -> //点击键盘的搜索按钮，进行工作搜索操作
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The trim treats every char at or below a space as blank. For "  12 " (length 5),
                // start skips to 2 on the leading spaces, then end drops from 4 to 3, giving "12".
                val stringBuilder = searchEditText.text.toString()
                //去除首尾空白字符
                var start = 0
                var end = stringBuilder.length - 1
                var flag = false
                while (start <= end) {
                    val index = if (flag) end else start
                    val match = stringBuilder[index] <= ' '
                    if (!flag) {
                        if (match) {
                            start++
                        } else {
                            flag = true
                        }
                    } else {
                        if (!match) {
                            break
                        } else {
                            end--
                        }
                    }
                }
                val s = stringBuilder.subSequence(start, end + 1).toString()
                // The trimmed text only decides whether to search; doSearch reads the untrimmed
                // field again. Returning true consumes the action when the query is blank.
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showLong("搜索项为空")
                    return@OnEditorActionListener true
                } else {
                    doSearch(true)
                    return@OnEditorActionListener false
                }
            }
            false
        }

    /**
     * Only the failure paths pass true. With no rows that shows the error view, while
     * appendResults passes false, so an empty successful result shows the empty view instead.
     */
    private fun updateEmptyState(refresh: Boolean) {
        adapter.notifyDataSetChanged()
        if (refresh && items.isEmpty()) {
            emptyParent.visibility = View.GONE
            errorParent.visibility = View.VISIBLE
            // Tapping the error view starts the refresh animation and asks for the first page
            // again.
            errorParent.setOnClickListener { v -> 
                refreshLayout.autoRefresh()
                doSearch(true)
            }
            return
        }
        errorParent.visibility = View.GONE
        emptyParent.visibility = if (!CollectionUtil.isNullOrEmpty(items)) View.GONE else View.VISIBLE
    }

    override fun useTitleBar(): Boolean = false

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_search_clear -> {
                //清空输入框
                binding.etSearchWorkSheet.setText("")
            }
            R.id.tv_search_go_back -> {
                finish()
            }
        }
    }

    /**
     * 模糊搜索接口调用
     */
    private fun doSearch(isRefresh: Boolean) {
        // An empty field leaves the list and the pull indicators untouched.
        val inputStr = searchEditText.text.toString()
        if (TextUtils.isEmpty(inputStr)) {
            return
        }
        // If the whole query parses as a Long, for example "1024", that number is sent as well;
        // otherwise 0 is sent with the text.
        var longValue: Long = 0
        try {
            longValue = inputStr.toLong()
        } catch (ignored: NumberFormatException) {
        }
        //执行搜索操作
        if (isRefresh) {
            // Clearing before the request removes stale rows while a new search is loading.
            items.clear()
            adapter.notifyDataSetChanged()
        }
        val listener: Callback<QiyukfApiBase<List<WorkSheetItem>>> =
            object : ActivityCallback<QiyukfApiBase<List<WorkSheetItem>>>(this@SearchWorkSheetActivity) {
                override fun onFail(call: Call<QiyukfApiBase<List<WorkSheetItem>>>?, t: Throwable?) {
                    super.onFail(call, t)
                    // Reports 1, the failure code, to the refresh or the load-more that failed.
                    if (isRefresh) refreshLayout.refreshFinish(1) else refreshLayout.loadMoreFinish(1)
                    updateEmptyState(true)
                }

                // On success the indicator and footer are settled before the rows are added.
                // Either way the keyboard is hidden afterwards.
                public override fun onResponse(result: QiyukfApiBase<List<WorkSheetItem>>) {
                    var items = result.getResult()
                    if (result != null && result.getCode() == 200 && items != null) {
                        handleSearchResult(result!!.getCode(), items, isRefresh)
                        appendResults(items, isRefresh)
                    } else {
                        if (isRefresh) refreshLayout.refreshFinish(1) else refreshLayout.loadMoreFinish(1)
                        updateEmptyState(true)
                    }
                    hideKeyboard(this@SearchWorkSheetActivity)
                }
            }

        // The offset is 0 for a new search and the current row count for load-more. After two full
        // pages of 15, for example, the next request starts at 30.
        RPCApiFactory.create(QiyukfApi::class.java).searchWorkSheet(
            inputStr,
            longValue,
            listOf(SessionManager2.getStaff().id),
            -1L,
            SessionManager2.getStaff().id,
            listOf<Int>(5, 10, 20, 15),
            if (isRefresh) 0 else items.size,
            pageSize,
            "ct",
            PrefsStore.getTokenValue(),
            "Android",
            "116",
            PrefsStore.getTokenValue()
        ).enqueue(listener)
    }

    /**
     * 操作实际展示的数据
     */
    private fun appendResults(result: List<WorkSheetItem>, refresh: Boolean) {
        // A refresh replaces all rows with this page, and a load-more appends it after the
        // existing ones.
        if (refresh) {
            items.clear()
        }
        items.addAll(result)
        updateEmptyState(false)
    }

    /**
     * 对搜索返回的结果进行解析和处理
     * refresh 为 true 表示刷新，否则为加载更多
     */
    private fun handleSearchResult(
        code: Int,
        result: List<WorkSheetItem>,
        refresh: Boolean,
    ) {
        // The value 0 reports success to the pull indicator and 1 reports failure.
        val success = if (code == 200) true else false
        if (refresh) {
            refreshLayout.refreshFinish(if (success) 0 else 1)
        } else {
            refreshLayout.loadMoreFinish(if (success) 0 else 1)
        }
        // With 15 results, load-more stays on and the footer is hidden. With 7, the footer shows
        // and load-more is switched off. With 0, both are off and appendResults then shows the
        // empty view.
        if (success) {
            //返回条数不足一页说明没有更多数据
            val hasMoreData = result.size >= pageSize
            //没有更多数据时显示底部提示
            footText.visibility = if (!hasMoreData && result.isNotEmpty()) View.VISIBLE else View.GONE
            resultList.setPullEnabled(false, hasMoreData)
        }
    }

    // 隐藏软键盘
    fun hideKeyboard(activity: Activity) {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        val curFocus = activity.currentFocus
        curFocus?.let {
            activity
                .getSystemService(Context.INPUT_METHOD_SERVICE)
                .let { it as InputMethodManager }
                .hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
