/*
 * Searches a knowledge base in two tabs, questions and documents, and hands a chosen result back
 * to the screen that started it. onCreate inflates the binding, builds the list and loading
 * dialog, wires the listeners, then requests the robot list. Each search copies the trimmed search
 * text into keyword, builds the shared query parameters and adds fields for the current tab. It
 * then calls the accurate or the fuzzy endpoint, depending on the checkbox. Responses refresh the
 * adapter and the empty state. When a child screen opened with request code 50 returns OK data,
 * that data is passed back and the activity finishes.
 */
package com.qiyukf.desk.ui.chat.activity.message

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.KnowledgeAdapter
import app.binding.ActivityKnowledgeBaseBinding
import app.session2.PrefsStore
import app.ui.dialog.LoadingDialog
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.menu.ItemSelectPopupView
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.ActivityCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.admin.RobotItem
import com.qiyukf.rpcinterface.response.admin.RobotListModel
import com.qiyukf.rpcinterface.response.knowledge.DocumentModel
import com.qiyukf.rpcinterface.response.knowledge.QuestionModel
import com.qiyukf.rpcinterface.services.QiyukfApi
import app.color.ColorResolver
import util2.KeyboardUtils

class KnowledgeBaseActivity : BaseActivity() {
    companion object {
        /**
         * The caller gets its result through the Intent forwarded in onActivityResult below.
         */
        fun startFromActivity(fromActivity: Activity, requestCode: Int) {
            fromActivity.startActivityForResult(Intent(fromActivity, KnowledgeBaseActivity::class.java), requestCode)
        }

        fun startFromFragment(fragment: Fragment, requestCode: Int) {
            // Launching through the fragment sends the result to that fragment's onActivityResult.
            fragment.startActivityForResult(Intent(fragment.context, KnowledgeBaseActivity::class.java), requestCode)
        }
    }

    private lateinit var binding: ActivityKnowledgeBaseBinding

    /**
     * These getters read binding, so they only work after onCreate has assigned it.
     */
    private val listView get() = binding.knowledgeBaseListView
    private val searchBar get() = binding.knowledgeBaseSearchBar
    private val searchCancelView get() = binding.knowledgeBaseSearchCancel
    private val questionBankView get() = binding.knowledgeBaseQuestionBank
    private val documentCentralView get() = binding.knowledgeBaseDocumentCentral
    private val accurateOnlyCheckBox get() = binding.knowledgeBaseAccurateOnly
    private val documentCountView get() = binding.knowledgeBaseDocumentCount
    private val searchResultView get() = binding.knowledgeBaseSearchResultView
    private val robotSelectView get() = binding.knowledgeBaseRobotSelect
    private val emptyView get() = binding.knowledgeBaseEmptyView
    private val TAG = "KnowledgeBaseActivity"
    /**
     * currentTab starts at 0, which equals questionTab, so the question bank is the tab that opens
     * first.
     */
    private val documentTab = 1
    private val questionTab = 0
    private var currentTab = 0
    /**
     * Mirrors the checkbox and selects the accurate search endpoints instead of the fuzzy ones.
     */
    private var accurateOnly: Boolean = false
    private lateinit var adapter: KnowledgeAdapter
    /**
     * Captured in search() and passed to the adapter together with each result list.
     */
    private var keyword: String = ""
    /**
     * Stays -1 until the robot list response sets it, so a question search made before then sends
     * -1.
     */
    private var robotId: Long = -1
    /**
     * Popup indexes map straight into this list, so its order must match the labels given to
     * robotSelectView.
     */
    private val robotItems = ArrayList<RobotItem>()
    private lateinit var loadingDialog: LoadingDialog

    /**
     * The loading dialog is cancelled at the end of onResponse whatever the code is. A non-200
     * code leaves the list and empty state as they were.
     */
    private fun searchQuestions(params: HashMap<String, Any>) {
        loadingDialog.show()
        val callback = object : ActivityCallback<QiyukfApiBase<List<QuestionModel>>>(this@KnowledgeBaseActivity) {
            override fun onResponse(response: QiyukfApiBase<List<QuestionModel>>) {
                if (200 == response.code) {
                    if (response.result == null || response.result.isEmpty()) {
                        showEmptyState(true)
                    } else {
                        showEmptyState(false)
                        adapter.updateData(keyword, response.result, robotId)
                    }
                }
                loadingDialog.cancel()
            }
        }
        val api = createApi()
        if (accurateOnly) {
            api.searchKnowledgeQuestionAccurate(params).enqueue(callback)
        } else {
            api.searchKnowledgeQuestion(params).enqueue(callback)
        }
    }

    /**
     * Works like searchQuestions and also updates the count label. For example, 12 results format
     * the count string with 12, and an empty or null result formats it with 0.
     */
    private fun searchDocuments(params: HashMap<String, Any>) {
        loadingDialog.show()
        val callback = object : ActivityCallback<QiyukfApiBase<List<DocumentModel>>>(this@KnowledgeBaseActivity) {
            override fun onResponse(response: QiyukfApiBase<List<DocumentModel>>) {
                if (200 == response.code) {
                    if (response.result == null || response.result.isEmpty()) {
                        showEmptyState(true)
                        documentCountView.text = getString(R.string.knowledge_base_count, 0)
                    } else {
                        showEmptyState(false)
                        documentCountView.text = getString(R.string.knowledge_base_count, response.result.size)
                        adapter.updateData(keyword, response.result, robotId)
                    }
                }
                loadingDialog.cancel()
            }
        }
        val api = createApi()
        if (accurateOnly) {
            api.searchKnowledgeDocumentAccurate(params).enqueue(callback)
        } else {
            api.searchKnowledgeDocument(params).enqueue(callback)
        }
    }

    /**
     * Builds the parameters shared by both tabs: one page of at most 50 items from offset 0, with
     * the newest update first. search() then adds the keys for each tab.
     */
    private fun buildSearchParams(): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        params["limit"] = 50
        params["offset"] = 0
        params["categoryId"] = -1L
        params["includeCategoryPath"] = 1
        params["order"] = "desc"
        params["sortBy"] = "updateTime"
        params["keyword"] = keyword
        params["token"] = PrefsStore.getTokenValue()
        return params
    }

    /**
     * The checkbox becomes INVISIBLE, keeping its space, only when the list is empty and accurate
     * mode is off. With accurateOnly true and an empty result it stays visible, so the user can
     * uncheck it and search again.
     */
    private fun showEmptyState(empty: Boolean) {
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        listView.visibility = if (empty) View.GONE else View.VISIBLE
        accurateOnlyCheckBox.visibility = if (!accurateOnly && empty) View.INVISIBLE else View.VISIBLE
    }

    private fun createApi(): QiyukfApi {
        return RPCApiFactory.create(QiyukfApi::class.java)
    }

    private fun loadRobots() {
        // 获取机器人列表
        val callback = object : ActivityCallback<QiyukfApiBase<RobotListModel>>(this@KnowledgeBaseActivity) {
            override fun onResponse(response: QiyukfApiBase<RobotListModel>) {
                // A failed or empty response leaves the previous robotItems and robotId untouched.
                if (200 != response.code || response.result == null) return
                robotItems.clear()
                robotItems.addAll(response.result.list)
                if (robotItems.isEmpty()) {
                    robotSelectView.visibility = View.GONE
                    return
                }
                // robotId takes the server's current robot once at least one robot exists. The
                // selector stays hidden for a single robot because there is nothing to choose.
                robotId = response.result.current
                if (robotItems.size == 1) {
                    robotSelectView.visibility = View.GONE
                    return
                }
                if (robotItems.size > 1) {
                    val items = robotItems.map { it.label }.toTypedArray()
                    // Picking an entry switches robotId to that robot and reruns the search for
                    // the current tab.
                    robotSelectView.setItems(items) { index ->
                        robotId = robotItems[index].value
                        search()
                    }
                    robotSelectView.visibility = View.VISIBLE
                }
            }
        }

        createApi().getRobotList(PrefsStore.getTokenValue()).enqueue(callback)
    }

    /**
     * Must run before any search, since searches use the lateinit loadingDialog and adapter.
     */
    private fun initViews() {
        loadingDialog = LoadingDialog(this)
        adapter = KnowledgeAdapter(this)
        // 初始化列表
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        robotSelectView.setTextGravity(Gravity.RIGHT or Gravity.CENTER_VERTICAL)
        robotSelectView.setDropDownIcon(R.drawable.ic_chevron_down_small)
    }

    private fun bindListeners() {
        val context = this
        // The cancel button is shown only while the search bar has focus.
        searchBar.setOnFocusChangeListener { _, hasFocus ->
            searchCancelView.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
        searchBar.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) { // 点击键盘搜索按钮
                searchResultView.visibility = View.VISIBLE
                search()
                // 隐藏软键盘并清除焦点
                KeyboardUtils.hideKeyboard(v)
                searchBar.clearFocus()
                true
            } else {
                false
            }
        }
        // Clears the text and hides the results without searching again. keyword keeps its old
        // value until the next search.
        searchCancelView.setOnClickListener {
            searchBar.setText("")
            searchBar.clearFocus()
            searchResultView.visibility = View.GONE
            KeyboardUtils.hideKeyboard(it)
        }

        questionBankView.setOnClickListener {
            // The guard skips restyling and reloading when the tab is already active.
            if (currentTab != questionTab) {
                currentTab = questionTab
                it.setBackgroundResource(R.drawable.bg_corner_tab_left)
                (it as TextView).setTextColor(Color.WHITE)
                documentCentralView.setBackgroundResource(android.R.color.transparent)
                documentCentralView.setTextColor(ColorResolver.getColor(context, R.color.text_black))
                documentCountView.visibility = View.GONE
                // The robot selector comes back only when there is more than one robot to choose
                // from.
                robotSelectView.visibility = if (robotItems.size > 1) View.VISIBLE else View.GONE

                search()
            }
        }

        documentCentralView.setOnClickListener {
            if (currentTab != documentTab) {
                currentTab = documentTab
                it.setBackgroundResource(R.drawable.bg_corner_tab_right)
                (it as TextView).setTextColor(Color.WHITE)
                questionBankView.setBackgroundResource(android.R.color.transparent)
                questionBankView.setTextColor(ColorResolver.getColor(context, R.color.text_black))
                documentCountView.visibility = View.VISIBLE
                // Document searches never send robotId, so the selector is hidden on this tab.
                robotSelectView.visibility = View.GONE

                search()
            }
        }

        accurateOnlyCheckBox.setOnClickListener {
            // The click fires after the toggle, so isChecked already holds the new state.
            accurateOnly = (it as CheckBox).isChecked
            search()
        }

        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change in scroll state hides the keyboard, including the start of a drag.
                KeyboardUtils.hideKeyboard(listView)
            }
        })
    }

    /**
     * Reads the text fresh on every call, so tab switches and robot changes search with whatever
     * is typed now. For example, "  refund " becomes "refund".
     */
    private fun search() {
        keyword = searchBar.text.toString().trim()
        val params = buildSearchParams()
        // Only the question tab sends robotId, which is -1 if no robot has been loaded.
        if (currentTab == questionTab) {
            params["robotId"] = robotId
            params["questionStatus"] = 6
            searchQuestions(params)
        } else if (currentTab == documentTab) { // 文档大全
            params["pointStatus"] = 6
            searchDocuments(params)
        }
    }

    private fun loadInitialData() {
        loadRobots()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result with data from request code 50 is forwarded to the caller; any other
        // result falls through to super. super is still called after finish().
        if (resultCode == Activity.RESULT_OK && requestCode == 50 && data != null) {
            // 将获取到的数据直接返回给调用方
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to exist before initViews and bindListeners, because every view getter
        // reads it.
        binding = ActivityKnowledgeBaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        bindListeners()
        loadInitialData()
    }
}
