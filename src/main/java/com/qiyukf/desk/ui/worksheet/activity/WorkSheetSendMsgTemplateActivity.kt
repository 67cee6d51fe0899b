/*
 * Lets the user pick one message template for a work sheet and returns it to the caller as the
 * "result" extra with RESULT_OK. onCreate checks for a work sheet id, wires the views, then
 * fetches the template list. A good response fills filteredTemplates, and a separate copy is kept
 * in allTemplates. filteredTemplates is the list the adapter displays, so searching and the back
 * action refill it in place from allTemplates. updateSearchState then refreshes the adapter and
 * chooses between the error view, the empty-search view and the list. Item clicks read from
 * filteredTemplates, so a clicked position refers to the row currently shown.
 */
package com.qiyukf.desk.ui.worksheet.activity

import app.worksheet.adapter.MsgTemplateAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import databinding.ActivityWorkSheetSendMsgTemplateBinding
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.pulltorefresh.PullableListView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetMsgTemplate
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.ui.dialog.LoadingDialog
import retrofit2.Call
import app.session2.PrefsStore
import util2.ToastUtil
import app.util2.CollectionUtil

class WorkSheetSendMsgTemplateActivity : BaseActivity(), View.OnClickListener {

    private lateinit var progressDialog: LoadingDialog

    private lateinit var searchAdapter: MsgTemplateAdapter

    /**
     * A val shared with the adapter; every change is clear plus addAll, followed by
     * notifyDataSetChanged through updateSearchState.
     */
    private val filteredTemplates: MutableList<WorkSheetMsgTemplate.WorkSheetMsgTemplateItem> = ArrayList()

    /**
     * Full set from the last good load. It is replaced with a fresh copy rather than aliased, so
     * clearing filteredTemplates leaves it intact.
     */
    private var allTemplates: MutableList<WorkSheetMsgTemplate.WorkSheetMsgTemplateItem> = ArrayList()

    /**
     * -1 marks a missing id; onCreate closes the screen in that case.
     */
    private var workSheetId: Long = -1

    private val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        // Only toggles the clear button and hides the empty-search hint. It does not re-filter, so
        // the list keeps its last search result until the next search or a tap on back.
        override fun afterTextChanged(s: Editable) {
            if (searchEditText.text.isEmpty()) {
                clearButton.visibility = View.GONE
                searchEmptyParent.visibility = View.GONE
            } else {
                clearButton.visibility = View.VISIBLE
            }
        }
    }

    private val editorActionListener = TextView.OnEditorActionListener { textView, actionId, keyEvent ->
        onEditorAction(textView, actionId, keyEvent)
    }

    private fun dismissProgressDialog() {
        progressDialog.dismiss()
    }

    private fun loadTemplates() {
        showProgress()
        // Clearing first means a retry starts from an empty list. If that retry fails,
        // updateSearchState(true) sees nothing to show and brings up the error view.
        filteredTemplates.clear()
        val callback = object : ActivityCallback<QiyukfApiBase<WorkSheetMsgTemplate>>(this) {
            override fun onResponse(response: QiyukfApiBase<WorkSheetMsgTemplate>) {
                val result = response.result
                // A non-200 code, a missing result or missing data all count as an error.
                if (response.code != 200 || result == null || result.data == null) {
                    updateSearchState(true)
                } else {
                    filteredTemplates.addAll(result.data)
                    // Copy, not alias: if 5 items arrive and a search later narrows
                    // filteredTemplates to 2, allTemplates still holds all 5 for the back action.
                    allTemplates = filteredTemplates.toMutableList()
                    updateSearchState(false)
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<WorkSheetMsgTemplate>>, throwable: Throwable) {
                super.onFail(call, throwable)
                updateSearchState(true)
            }

            override fun onFinish(call: Call<QiyukfApiBase<WorkSheetMsgTemplate>>, b: Boolean) {
                super.onFinish(call, b)
                dismissProgressDialog()
            }
        }
        RPCApiFactory.create(QiyukfApi::class.java)
            .getWorkSheetMsgTemplateList(2000, 0, PrefsStore.getTokenValue())
            .enqueue(callback)
    }

    private fun initViews() {
        // Back presses and outside touches cannot close the dialog, so it stays up until
        // dismissProgressDialog runs from onFinish.
        progressDialog = LoadingDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        searchEditText.addTextChangedListener(searchTextWatcher)
        searchEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(view, hasFocus)
        }
        clearButton.setOnClickListener(this)
        goBackView.setOnClickListener(this)
        // Both pull gestures are off; a reload only happens through the error view's retry.
        listView.setPullEnabled(false, false)
        // The adapter holds filteredTemplates itself, which is why that list is never reassigned.
        searchAdapter = MsgTemplateAdapter(this, filteredTemplates)
        listView.adapter = searchAdapter
        searchEditText.setOnEditorActionListener(editorActionListener)
        listView.setOnItemClickListener { adapterView, view, index, id ->
            onItemClicked(adapterView, view, index, id)
        }
    }

    private fun onSearchFocusChanged(view: View?, hasFocus: Boolean) {
        // The back text is visible only while the search field has focus.
        goBackView.visibility = if (hasFocus) View.VISIBLE else View.GONE
    }

    private fun onItemClicked(adapterView: AdapterView<*>?, view: View?, index: Int, id: Long) {
        // The position indexes filteredTemplates, the same list the adapter renders.
        val intent = Intent().putExtra("result", filteredTemplates[index])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Trimming drops leading and trailing spaces and control characters, i.e. every char
            // at or below ' '.
            val query = searchEditText.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(query)) {
                // A blank query shows a toast and returns true to consume the action, leaving the
                // list as it was.
                ToastUtil.showLong("搜索项为空")
                return true
            }
            // Case-sensitive substring match on name, over the full set: the query "ref" matches
            // "refund notice" but not "Refund".
            val matches = allTemplates.filter { item -> item.name.contains(query) }
            filteredTemplates.clear()
            filteredTemplates.addAll(matches)
            // Passing false means zero matches show the empty-search view, not the error view.
            updateSearchState(false)
            return false
        }
        return false
    }

    private fun updateSearchState(isError: Boolean) {
        searchAdapter.notifyDataSetChanged()
        // The error view appears only when the load failed and there is nothing to show.
        if (isError && filteredTemplates.isEmpty()) {
            searchEmptyParent.visibility = View.GONE
            errorParent.visibility = View.VISIBLE
            // Tapping the error view runs a full reload.
            errorParent.setOnClickListener(::onRetryClicked)
        } else {
            errorParent.visibility = View.GONE
            searchEmptyParent.visibility = if (CollectionUtil.isNullOrEmpty(filteredTemplates)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun onRetryClicked(view: View) {
        loadTemplates()
    }

    private fun showProgress() {
        progressDialog.setProgressVisible(true)
        progressDialog.setMessage("正在加载...")
        progressDialog.show()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_search_clear_template -> {
                // The text watcher then hides the clear button and the empty hint, but the
                // filtered rows stay until a new search or back.
                searchEditText.setText("")
                searchEditText.requestFocus()
            }
            R.id.tv_search_go_back_template -> {
                // Clearing focus also hides this back text through the focus listener. The full
                // list is then restored from allTemplates.
                searchEditText.setText("")
                searchEditText.clearFocus()
                filteredTemplates.clear()
                filteredTemplates.addAll(allTemplates)
                updateSearchState(false)
            }
        }
    }

    private val listView: PullableListView
        get() = binding.plvSearchWorkSheetListTemplate

    private val searchEmptyParent: FrameLayout
        get() = binding.flSearchEmptyParentTemplate

    private val searchEditText: EditText
        get() = binding.etSearchWorkSheetTemplate

    private val clearButton: ImageView
        get() = binding.ivSearchClearTemplate

    private val goBackView: TextView
        get() = binding.tvSearchGoBackTemplate

    private val errorParent: FrameLayout
        get() = binding.flSearchWorkSheetErrorParentTemplate

    private lateinit var binding: ActivityWorkSheetSendMsgTemplateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWorkSheetSendMsgTemplateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra yields -1, and the screen closes before any view setup or network call.
        workSheetId = getIntent().getLongExtra(WORK_SHEET_ID_EXTRA, -1)
        if (workSheetId == -1L) {
            finish()
            return
        }
        initViews()
        loadTemplates()
    }

    companion object {
        val WORK_SHEET_ID_EXTRA = "work_sheet_id"

        fun start(activity: Activity, workSheetId: Long) {
            val intent = Intent(activity, WorkSheetSendMsgTemplateActivity::class.java)
            intent.putExtra(WORK_SHEET_ID_EXTRA, workSheetId)
            // The pick reaches the caller's onActivityResult under request code 52.
            activity.startActivityForResult(intent, 52)
        }
    }
}
