/*
 * Lets the user pick a quick reply from a personal or a public tab, either by browsing categories
 * in an expandable list or by typing a keyword, and returns the pick to the launching screen as an
 * activity result. On create it clears and refills the local quick reply store from the server
 * summary, then loads categories for the remembered tab. Clicking a group loads that group's
 * phrases and caches them by group position, separately for each reply type. Picks from both
 * adapters go through one listener, which sets RESULT_CONTENT and RESULT_CONTENT_SEND and
 * finishes. The tab index is saved when the activity is destroyed.
 */
package com.qiyukf.desk.ui.chat.activity.message

import app.adapter.CommonPhrasesAdapter
import app.adapter.CommonPhrasesExpandableAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qiyukf.desk.R
import com.qiyukf.desk.nimlib.sdk.NIMClient
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper
import com.qiyukf.desk.nimlib.sdk.msg.QuickReplyService
import com.qiyukf.desk.ui.BaseActivity
import com.qiyukf.desk.widget.tabview.SwitchTabLayout
import app.emoji.EmojiTextUtil
import app.http.HttpCallback
import com.qiyukf.logmodule.Logger
import app.model3.PhraseCategory
import app.model3.QuickReply
import app.chat.network.ChatApi
import app.session2.PrefsStore
import app.util2.CollectionUtil
import app.util2.ImageUrlUtil
import util2.KeyboardUtils
import util2.ToastUtil

class CommonPhrasesActivity : BaseActivity() {

    /**
     * Shared by the search adapter and the expandable adapter; send is passed back to the caller
     * as RESULT_CONTENT_SEND, and when it is false rich-content replies are refused.
     */
    interface ReplyPickListener {
        fun onReplyPicked(replyEntry: QuickReply, send: Boolean)
    }

    private val TAG = "CommonPhrasesActivity"
    /**
     * Reply type codes sent to ChatApi and QuickReplyService; their negatives, -1 and -2, also
     * serve as the ids of the leading pseudo-categories.
     */
    private val publicReplyType = 1L
    private val personalReplyType = 2L

    /**
     * Selected tab index: 0 maps to the personal type and any other value to the public type; it
     * is read from PrefsStore in initViews and written back in onDestroy.
     */
    private var tabType: Int = 0

    /**
     * Category caches include the leading pseudo-category. Child caches are keyed by group
     * position rather than category id, so a cached group is reused whenever the same position is
     * clicked again.
     */
    private var personalCategories: List<PhraseCategory> = ArrayList()
    private var personalChildrenData = SparseArray<List<QuickReply>>()
    private var publicCategories: List<PhraseCategory> = ArrayList()
    private var publicChildrenData = SparseArray<List<QuickReply>>()

    private lateinit var mSearchBar: EditText
    private lateinit var mSearchClose: ImageView
    private lateinit var mSearchListView: RecyclerView
    private lateinit var mExpandableListView: ExpandableListView
    private lateinit var mEmptyView: View
    private lateinit var mSwitchTabLayout: SwitchTabLayout

    private lateinit var mSearchAdapter: CommonPhrasesAdapter
    private lateinit var mExpandableAdapter: CommonPhrasesExpandableAdapter

    companion object {
        /**
         * The caller reads RESULT_CONTENT and RESULT_CONTENT_SEND in its onActivityResult for the
         * given requestCode.
         */
        fun startFromActivity(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CommonPhrasesActivity::class.java), requestCode)
        }

        fun startFromFragment(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, CommonPhrasesActivity::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_message_quickreply)
        // Views must exist before setupListeners attaches to them, and the adapters must exist
        // before loadData can fill them.
        initViews()
        setupListeners()
        loadData()
    }

    private fun initViews() {
        // Read before setTabs so the initially highlighted tab matches the type used by the first
        // fetch.
        tabType = PrefsStore.getCommonPhrasesTab()

        mSearchBar = findViewById(R.id.common_phrases_search_bar)!!
        mSearchClose = findViewById(R.id.common_phrases_search_close)!!
        mEmptyView = findViewById(R.id.common_phrases_empty_view)!!
        mSearchListView = findViewById(R.id.common_phrases_search_list)!!
        mSearchListView.layoutManager = LinearLayoutManager(this)
        mSearchAdapter = CommonPhrasesAdapter(this)
        mSearchListView.adapter = mSearchAdapter

        mExpandableListView = findViewById(R.id.common_phrases_list)!!
        mExpandableAdapter = CommonPhrasesExpandableAdapter(this)
        mExpandableListView.setAdapter(mExpandableAdapter)

        mSwitchTabLayout = findViewById<SwitchTabLayout>(R.id.common_phrases_switch_tab)!!
        // Title order must match getCurrentReplyType: index 0 is personal, index 1 is public.
        val titles = arrayOf(getString(R.string.common_phrases_personal), getString(R.string.common_phrases_public))
        mSwitchTabLayout.setTabs(tabType, *titles)
    }

    private fun setupListeners() {
        mSwitchTabLayout.setOnButtonSwitchClickListener(object : SwitchTabLayout.OnTabSwitchListener {
            override fun onTabSelected(index: Int) {
                tabType = index
                // Served from the cache when this type's categories are already loaded; otherwise
                // a network request is made.
                fetchCategories(getCurrentReplyType())
            }
        })

        mSearchBar.addTextChangedListener(object : TextWatcher {
            // The range captured before each edit is handed to EmojiTextUtil after the edit, so
            // only that part of the text is processed.
            private var start: Int = 0
            private var count: Int = 0

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                this.start = start
                this.count = count
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                EmojiTextUtil.applyEmoji(this@CommonPhrasesActivity, editable, start, count)
                // Runs on every edit, including clearing; an empty or blank query hides the search
                // results.
                searchPhrases(editable.toString())
            }
        })

        mSearchClose.setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides this button and the search
            // list.
            mSearchBar.setText("")
        }

        mExpandableListView.setOnScrollListener(ScrollListener())
        mExpandableListView.setOnGroupClickListener(ExpandableListView.OnGroupClickListener { parent, v, groupPosition, id ->
            loadChildren(groupPosition, id, getCurrentReplyType())
            // Returning false lets the list still expand or collapse the group; loadChildren runs
            // on every click, and the cache avoids a second request.
            false
        })

        val pickListener = object : ReplyPickListener {
            override fun onReplyPicked(replyEntry: QuickReply, send: Boolean) {
                // Rich content can only be picked when it will be sent; inserting without sending
                // is allowed for text-only replies.
                if (!send && replyEntry.isContentRich()) {
                    ToastUtil.showShort(getString(R.string.zd_text_only))
                    return
                }
                val intent = Intent()
                // QuickReply is passed as an extra, so it has to match one of the Parcelable or
                // Serializable putExtra overloads.
                intent.putExtra("RESULT_CONTENT", replyEntry)
                intent.putExtra("RESULT_CONTENT_SEND", send)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        mExpandableAdapter.setListener(pickListener)
        mSearchAdapter.setListener(pickListener)
    }

    private fun loadData() {
        syncQuickReplies()
        fetchCategories(getCurrentReplyType())
    }

    /**
     * For example, tabType 0 gives 2 (personal), and tabType 1 gives 1 (public).
     */
    private fun getCurrentReplyType(): Long =
        if (tabType == 0) personalReplyType else publicReplyType

    private fun fetchCategories(replyType: Long) {
        // Only non-empty lists are cached, so a type whose server response was empty is fetched
        // again on every switch to it.
        if (replyType == publicReplyType && !CollectionUtil.isNullOrEmpty(publicCategories)) {
            showEmptyState(false)
            mExpandableAdapter.setCategories(publicCategories)
            return
        } else if (replyType == personalReplyType && !CollectionUtil.isNullOrEmpty(personalCategories)) {
            showEmptyState(false)
            mExpandableAdapter.setCategories(personalCategories)
            return
        }

        Logger.d(TAG, " -->> fetchCategories replyType:" + replyType)
        // The response may arrive after the tab has changed; each view update checks replyType
        // against the current type, so a late response only fills the cache.
        ChatApi.getReplyCategories(replyType) { resCode, v ->
            if (resCode == 200) {
                if (v == null || v.size == 0) {
                    if (replyType == getCurrentReplyType()) showEmptyState(true)
                } else {
                    if (replyType == getCurrentReplyType()) showEmptyState(false)
                    // Leading pseudo-category; its negative id selects the collected replies
                    val pc = PhraseCategory()
                    pc.setName(getString(R.string.zd_recent))
                    // Public gets id -1 and personal gets -2; loadChildren treats any negative
                    // group id as this pseudo-category.
                    pc.setId(-replyType)
                    // Inserted at index 0, so group position 0 is always the recent group for a
                    // loaded list.
                    v.add(0, pc)
                    when (replyType) {
                        publicReplyType -> publicCategories = v
                        personalReplyType -> personalCategories = v
                    }
                    if (replyType == getCurrentReplyType()) mExpandableAdapter.setCategories(v)
                }
            }
        }
    }

    private fun loadChildren(groupPosition: Int, groupId: Long, replyType: Long) {
        // The cache is checked by position; empty results are never stored, so they are
        // re-requested on the next click.
        if (replyType == personalReplyType && personalChildrenData.get(groupPosition) != null) {
            mExpandableAdapter.setPhrases(groupPosition, personalChildrenData[groupPosition])
            return
        }
        if (replyType == publicReplyType && publicChildrenData.get(groupPosition) != null) {
            mExpandableAdapter.setPhrases(groupPosition, publicChildrenData[groupPosition])
            return
        }

        // Fills contentSimple for each item: rich content goes through
        // ImageUrlUtil.toSimpleContent, while plain content is copied as is.
        val callback = HttpCallback<List<QuickReply>> { resCode, result ->
            if (resCode == 200 && !CollectionUtil.isNullOrEmpty(result)) {
                for (item in result) {
                    if (item.isContentRich()) {
                        item.setContentSimple(ImageUrlUtil.toSimpleContent(item.getContent()))
                    } else {
                        item.setContentSimple(item.getContent())
                    }
                }
                when (replyType) {
                    // The result is cached even if the tab changed meanwhile, but the adapter is
                    // updated only for the current type.
                    personalReplyType -> personalChildrenData.put(groupPosition, result)
                    publicReplyType -> publicChildrenData.put(groupPosition, result)
                }
                if (replyType == getCurrentReplyType()) mExpandableAdapter.setPhrases(groupPosition, result)
            }
        }

        // A negative id, as given to the leading pseudo-category, requests the collected replies;
        // any other id requests that category's list.
        if (groupId < 0) {
            ChatApi.getCollectedReplies(replyType, callback)
        } else {
            ChatApi.getReplyList(groupId, replyType, callback)
        }
    }

    private fun searchPhrases(keyword: String) {
        // Trimming makes a whitespace-only query count as empty, which hides the search list
        // instead of querying.
        val kwd = keyword.trim()
        if (TextUtils.isEmpty(kwd)) {
            mSearchClose.visibility = View.GONE
            mSearchListView.visibility = View.GONE
        } else {
            mSearchClose.visibility = View.VISIBLE
            mSearchListView.visibility = View.VISIBLE
            NIMClient.getService(QuickReplyService::class.java)
                .queryCommonPhrasesByType(kwd, getCurrentReplyType())
                .setCallback(object : RequestCallbackWrapper<List<QuickReply>>() {
                    override fun onResult(code: Int, result: List<QuickReply>, exception: Throwable?) {
                        if (code == 200) {
                            // The trimmed keyword is handed to the adapter together with the
                            // results; the results are applied only when the code is 200.
                            mSearchAdapter.setData(kwd, result)
                        }
                    }
                })
        }
    }

    private fun syncQuickReplies() {
        // Clears the local store before the request, so a failed or null summary leaves it empty
        // until the next sync.
        NIMClient.getService(QuickReplyService::class.java).clearQuickReply()
        ChatApi.getReplySummary { resCode, v ->
            if (resCode == 200 && v != null) {
                // Search reads from the same QuickReplyService that this call fills.
                NIMClient.getService(QuickReplyService::class.java).saveQuickReplyList(v.getList())
            }
        }
    }

    private fun showEmptyState(empty: Boolean) {
        // Exactly one of the list and the empty view is visible at a time.
        mExpandableListView.visibility = if (empty) View.GONE else View.VISIBLE
        mEmptyView.visibility = if (empty) View.VISIBLE else View.GONE
    }

    internal class ScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(absListView: AbsListView?, scrollState: Int) {
            // Fires on every scroll state change, so the keyboard hides as soon as a drag starts.
            KeyboardUtils.hideKeyboard(absListView)
        }

        override fun onScroll(absListView: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
    }

    override fun onDestroy() {
        // Saved here so the next launch reopens on the same tab.
        PrefsStore.setCommonPhrasesTab(tabType)
        super.onDestroy()
    }
}
