/*
 * Searches pre-reply templates for one work sheet and hands the chosen template's content back to
 * the calling screen. onCreate reads the work sheet id, wires the views in initViews, then loads
 * the unfiltered list with searchPrereply(null). The keyboard search action trims the query and
 * searches again; tapping a result fetches that item's content in loadPrereplyContent, which sets
 * RESULT_OK with a "result" extra and finishes. searchResults is the adapter's backing list, so
 * every change to it is followed by notifyDataSetChanged. Each request shows the non-cancelable
 * progress dialog, and its onFinish hides it again.
 */
package com.qiyukf.desk.ui.worksheet.activity

import app.worksheet.adapter.PrereplyAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.qiyukf.desk.R
import databinding.ActivityWorkSheetPrereplyBinding
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItemPrereplyItem
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.ui.dialog.LoadingDialog
import retrofit2.Call
import app.session2.PrefsStore
import util2.ToastUtil
import app.util2.CollectionUtil

class WorkSheetPrereplyActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityWorkSheetPrereplyBinding

    /**
     * Stays -1 when the launching intent carries no id, and onCreate then finishes before any view
     * is set up.
     */
    private var workSheetId = -1L
    private lateinit var progressDialog: LoadingDialog
    /**
     * Mutated in place and never replaced, because PrereplyAdapter holds this same list and only
     * shows changes after notifyDataSetChanged.
     */
    private val searchResults: MutableList<WorkSheetItemPrereplyItem> = mutableListOf()

    private lateinit var searchAdapter: PrereplyAdapter

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // Emptying the field clears the list but starts no new request, so the list stays empty
        // until the next search or the go-back action.
        override fun afterTextChanged(s: Editable) {
            val key = searchEditText.text
            if (key.isEmpty()) {
                searchClearIcon?.visibility = View.GONE
                searchEmptyParent.visibility = View.GONE
                searchResults.clear()
                searchAdapter.notifyDataSetChanged()
            } else {
                searchClearIcon?.visibility = View.VISIBLE
            }
        }
    }

    private fun initViews() {
        progressDialog = LoadingDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        searchEditText.addTextChangedListener(searchTextWatcher)

        // Gaining focus switches into search mode by showing the go-back view and dropping the
        // current list. Losing focus, as clearFocus in onClick causes, brings the tip back.
        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                goBackView.visibility = View.VISIBLE
                searchResults.clear()
                searchAdapter.notifyDataSetChanged()
                prereplyTip.visibility = View.GONE
            } else {
                goBackView.visibility = View.GONE
                prereplyTip.visibility = View.VISIBLE
            }
        }

        searchClearIcon?.setOnClickListener(this)
        goBackView.setOnClickListener(this)

        searchListView.setPullEnabled(false, false)
        searchAdapter = PrereplyAdapter(this, searchResults)
        searchListView.adapter = searchAdapter

        searchEditText.setOnEditorActionListener(editorActionListener)
        searchListView.setOnItemClickListener { _, _, position, _ ->
            val noteItem = searchResults[position]
            loadPrereplyContent(noteItem.id)
        }
    }

    /**
     * Returns true only to consume an all-blank search; every other case returns false so the
     * keyboard keeps its default handling.
     */
    private val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 去除首尾空白字符
            val charSequence = searchEditText.text.toString()
            // The loop moves start forward past characters at or below ' ' until it meets content,
            // then moves end backward. For "  ab " start ends at 2 and end at 3, giving "ab". For
            // "   " start passes end at 3, the key is empty and a toast is shown instead of a
            // request.
            var start = 0
            var end = charSequence.length - 1
            var isContent = false

            while (start <= end) {
                val index = if (isContent) end else start
                val chatComplete = charSequence[index] <= ' '
                if (isContent) {
                    if (!chatComplete) {
                        break
                    }
                    end--
                } else if (chatComplete) {
                    start++
                } else {
                    isContent = true
                }
            }
            val key = charSequence.subSequence(start, end + 1).toString()
            if (TextUtils.isEmpty(key)) {
                ToastUtil.showLong("搜索项为空")
                return@OnEditorActionListener true
            } else {
                searchPrereply(key)
            }
        }
        false
    }

    /**
     * Only code 200 closes the screen. Any other code leaves it open with no message here, while
     * onFinish still hides the progress dialog.
     */
    private fun loadPrereplyContent(prereplyId: Long) {
        showProgress()
        val callback = object : ActivityCallback<QiyukfApiBase<String>>(this) {
            override fun onResponse(response: QiyukfApiBase<String>) {
                val result = response.result
                if (response.code == 200) {
                    // A null or empty result becomes "", so the caller always gets a non-null
                    // string extra.
                    val resultString = if (TextUtils.isEmpty(result)) "" else result
                    val intent = Intent()
                    intent.putExtra("result", resultString)
                    this@WorkSheetPrereplyActivity.setResult(Activity.RESULT_OK, intent)
                    this@WorkSheetPrereplyActivity.finish()
                }
            }

            override fun onFinish(call: Call<QiyukfApiBase<String>>, hasError: Boolean) {
                super.onFinish(call, hasError)
                this@WorkSheetPrereplyActivity.hideProgress()
            }
        }

        RPCApiFactory.create(QiyukfApi::class.java)
            .getWorkSheetPrereplyContent(workSheetId, prereplyId, PrefsStore.getTokenValue())
            .enqueue(callback)
    }


    /**
     * A null key is used for the unfiltered list on the first load and after go-back. The list is
     * cleared before the request so stale rows vanish while loading.
     */
    private fun searchPrereply(key: String?) {
        showProgress()
        searchResults.clear()
        searchAdapter.notifyDataSetChanged()
        val callback = object : ActivityCallback<QiyukfApiBase<List<WorkSheetItemPrereplyItem>>>(this) {

            override fun onResponse(response: QiyukfApiBase<List<WorkSheetItemPrereplyItem>>) {
                val result: List<WorkSheetItemPrereplyItem>? = response.result
                // A non-200 code, a null list or a network failure (onFail) all lead to the error
                // state, whose retry repeats this same key.
                if (response.code == 200 && result != null) {
                    searchResults.addAll(result)
                    updateSearchState(false, null)
                } else {
                    updateSearchState(true, key)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<List<WorkSheetItemPrereplyItem>>>, throwable: Throwable) {
                super.onFail(call, throwable)
                updateSearchState(true, key)
            }

            override fun onFinish(call: Call<QiyukfApiBase<List<WorkSheetItemPrereplyItem>>>, hasError: Boolean) {
                super.onFinish(call, hasError)
                this@WorkSheetPrereplyActivity.hideProgress()
            }
        }

        RPCApiFactory.create(QiyukfApi::class.java)
            .getWorkSheetPrereply(
                false,
                true,
                false,
                key,
                2000,
                0,
                PrefsStore.getTokenValue()
            )
            .enqueue(callback)
    }

    private fun hideProgress() {
        progressDialog.dismiss()
    }

    /**
     * These getters read through binding on every access, so they are usable only after onCreate
     * has inflated it.
     */
    private val searchEditText: EditText
        get() = binding.etSearchWorkSheetPre
    private val searchEmptyParent: FrameLayout
        get() = binding.flSearchEmptyParentPre
    private val searchErrorParent: FrameLayout
        get() = binding.flSearchWorkSheetErrorParentPre
    private val searchClearIcon: ImageView
        get() = binding.ivSearchClearPre
    private val searchListView: PullableListView
        get() = binding.plvSearchWorkSheetListPre
    private val prereplyTip: TextView
        get() = binding.tvPrereplyTip
    private val goBackView: TextView
        get() = binding.tvSearchGoBackPre


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWorkSheetPrereplyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The key is the one Launcher.start writes, so callers should launch through start or
        // getExtraKey.
        workSheetId = intent.getLongExtra(workSheetIdKey, -1L)
        if (workSheetId == -1L) {
            finish()
            return
        }

        initViews()

        searchPrereply(null)
    }

    /**
     * The clear icon only empties the text and leaves the list update to the text watcher. Go-back
     * also drops focus, which restores the tip through the focus listener, and reloads the full
     * list.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // 清除按钮，清除搜索栏关键字
            R.id.iv_search_clear_pre -> {
                searchEditText.setText("")
            }
            // 返回
            R.id.tv_search_go_back_pre -> {
                searchEditText.setText("")
                searchEditText.clearFocus()
                searchPrereply(null)
            }
        }
    }

    private fun showProgress() {
        progressDialog.setProgressVisible(true)
        progressDialog.setMessage("正在加载...")
        progressDialog.show()
    }

    /**
     * 修改数据为空时候的数据显示状态
     * @param showError true或false
     * @param key 关键字
     */
    private fun updateSearchState(showError: Boolean, key: String?) {
        // The error panel appears only when a request failed and nothing is listed. Otherwise the
        // empty panel shows exactly when the list is empty. The retry listener is replaced on each
        // call, so it always uses the latest key.
        searchAdapter.notifyDataSetChanged()
        if (showError && searchResults.isEmpty()) {
            searchEmptyParent.visibility = View.GONE
            searchErrorParent.visibility = View.VISIBLE
            searchErrorParent.setOnClickListener {
                searchPrereply(key)
            }
        } else {
            searchErrorParent.visibility = View.GONE
            searchEmptyParent.visibility = if (CollectionUtil.isNullOrEmpty(searchResults)) View.VISIBLE else View.GONE
        }
    }

    /**
     * start opens the screen for a result with request code 51. The caller reads the chosen
     * content from the "result" extra.
     */
    companion object Launcher {
        private val workSheetIdKey = "work_sheet_id"

        fun getExtraKey(): String {
            return workSheetIdKey
        }

        fun start(activity: Activity, requestId: Long) {
            val intent = Intent(activity, WorkSheetPrereplyActivity::class.java)
            intent.putExtra(getExtraKey(), requestId)
            activity.startActivityForResult(intent, 51)
        }
    }
}
