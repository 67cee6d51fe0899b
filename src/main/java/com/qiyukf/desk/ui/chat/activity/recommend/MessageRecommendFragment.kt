/*
 * Shows recommended messages for one user in a recycler view, with an optional sort spinner and a
 * no-result panel. newInstance stores a position and a user id in the arguments, and onCreate
 * reads them back. refreshData replaces the shared dataList and rebuilds the adapter.
 * appendRecommendList adds to that same list, then either re-sorts and notifies the existing
 * adapter or builds the spinner and adapter the first time. Both need the view to exist, since
 * every view lookup is forced with !!.
 */
package com.qiyukf.desk.ui.chat.activity.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.desk.widget.spinnerpopwindow.SpinnerPopWindow
import app.recommend.MessageRecommendAdapter
import com.qiyukf.rpcinterface.response.recommend.MessageRecommendHolderData

class MessageRecommendFragment: BaseFragment() {

    companion object {
        /**
         * The values travel in the Bundle so that onCreate can read them again after the system
         * recreates the fragment.
         */
        fun newInstance(position: Int, userId: Long): MessageRecommendFragment {
            val fragment = MessageRecommendFragment()
            val bundle = Bundle()
            bundle.putInt("MESSAGE_RECOMMEND_POSITION", position)
            bundle.putLong("MESSAGE_RECOMMEND_USER_ID", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var position: Int = 0
    /**
     * Shared by the adapter, sorting and appends; refreshData assigns the caller's list here
     * rather than copying it.
     */
    private var dataList: ArrayList<MessageRecommendHolderData>? = ArrayList()
    private var userId: Long = 0
    private var listener: OnRecommendChangeListener? = null
    /**
     * Stays null until setupRecyclerView first runs, and appendRecommendList uses that to choose
     * between notifying and building.
     */
    private var adapter: MessageRecommendAdapter? = null
    /**
     * 0 sorts by msgCreateTime and any other value by kefuOpTime; it is set from the spinner's
     * selected index.
     */
    private var sortType: Int = 0
    /**
     * Read only when the adapter is built, so a later change takes effect only after another
     * setupRecyclerView.
     */
    private var loadMore = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt("MESSAGE_RECOMMEND_POSITION", 0)
            userId = it.getLong("MESSAGE_RECOMMEND_USER_ID", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_recommend, container, false)
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        view?.findViewById<RecyclerView>(R.id.rvtMessageRecommend)!!.layoutManager = linearLayoutManager
        // The adapter is built only if dataList is non-null, and apply also stores it in the field
        // so later appends can notify it.
        view?.findViewById<RecyclerView>(R.id.rvtMessageRecommend)!!.adapter = dataList?.let { MessageRecommendAdapter(it, userId, listener, loadMore) }?.apply {
            adapter = this
        }
    }

    private fun setupSpinner() {
        view?.findViewById<AppBarLayout>(R.id.appBarMessageRecommend)!!.visibility = View.VISIBLE
        // Picking an entry re-sorts the list in place and redraws every row, because one sort can
        // move many rows at once.
        view?.findViewById<SpinnerPopWindow>(R.id.spwMessageRecommend)!!.setData(arrayListOf<String>()) { position ->
            sortType = position
            sortRecommendList()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun showNoResult() {
        view?.findViewById<CoordinatorLayout>(R.id.llMessageRecommend)!!.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llMessageRecommendNoResult)!!.visibility = View.VISIBLE

    }

    // Newest first; items with the same time are ordered by type
    private fun sortRecommendList() {
        if (sortType == 0) {
            // Example: times 5 and 3 put 5 first; two items at time 4 with types 2 and 1 put type
            // 1 first.
            dataList?.sortWith(Comparator { first, second ->
                if (first.msgCreateTime == second.msgCreateTime) {
                    first.type - second.type
                } else {
                    if(first.msgCreateTime > second.msgCreateTime) -1 else 1
                }
            })
        } else {
            // Same ordering as above but keyed on kefuOpTime, newest first.
            dataList?.sortWith( Comparator { first, second ->
                if (first.kefuOpTime == second.kefuOpTime) {
                    first.type - second.type
                } else {
                    if (first.kefuOpTime > second.kefuOpTime) -1 else 1
                }
            })
        }
    }

    fun appendRecommendList(list: List<MessageRecommendHolderData>) {
        // At position 0 the incoming items are not added, and only the no-result panel is shown.
        if (position == 0) {
            showNoResult()
            return
        }
        dataList?.addAll(list)
        view?.findViewById<CoordinatorLayout>(R.id.llMessageRecommend)!!.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.llMessageRecommendNoResult)!!.visibility = View.GONE
        // Once an adapter exists, the combined list is re-sorted before redrawing; on the first
        // append the spinner and adapter are built without a sort.
        if (adapter != null) {
            sortRecommendList()
            adapter?.notifyDataSetChanged()
        } else {
            setupSpinner()
            setupRecyclerView()
        }
    }

    fun setOnRecommendChangeListener(listener: OnRecommendChangeListener) {
        this.listener = listener
    }
    interface OnRecommendChangeListener {
        fun onDataUpdated(dataList: List<MessageRecommendHolderData>)
        fun onItemRemoved(type: Int)
        fun onResultSubmitted(dataList: ArrayList<MessageRecommendHolderData>)
    }

    fun refreshData(dataList: ArrayList<MessageRecommendHolderData>, loadMore: Boolean = false) {
        this.dataList = dataList
        this.loadMore = loadMore
        // An empty list hides the content and shows the no-result panel instead of an empty
        // recycler view.
        if (dataList.isNotEmpty()) {
            // Only position 1 gets the sort spinner; other positions show the plain list.
            if(position == 1) {
                setupSpinner()
            }
            setupRecyclerView()
        } else {
            showNoResult()
        }
    }
}
