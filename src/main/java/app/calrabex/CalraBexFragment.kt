package app.calrabex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.rpcinterface.response.calrabex.CalraBexHolderData

/**
 * One tab of the recommended replies (position 0: not yet sent, 1: sent): the rows of
 * CalraBexAdapter, or an empty note when there are none.
 */
class CalraBexFragment : BaseFragment() {

    /** What the unsent tab reports to its activity. */
    interface CalraBexListener {
        /** A row group was sent or ignored. */
        fun onItemRemoved(position: Int)

        /** Rows the agent chose to send; the activity returns them to the chat. */
        fun onResultSubmitted(result: ArrayList<CalraBexHolderData>)

        /** The rows left after a change. */
        fun onDataUpdated(list: List<CalraBexHolderData>)
    }

    companion object {
        fun create(position: Int, userId: Long): CalraBexFragment {
            val fragment = CalraBexFragment()
            fragment.arguments = Bundle().apply {
                putInt("MESSAGE_RECOMMEND_POSITION", position)
                putLong("MESSAGE_RECOMMEND_USER_ID", userId)
            }
            return fragment
        }
    }

    private val dataList = ArrayList<CalraBexHolderData>()
    private var listener: CalraBexListener? = null
    private var hideDivider = false
    private var listView: RecyclerView? = null
    private var emptyView: View? = null

    fun setRecommendListener(listener: CalraBexListener) {
        this.listener = listener
    }

    /** Replaces the rows; isWxMP (a mini-program session) drops the dividers between rows. */
    @JvmOverloads
    fun setData(list: List<CalraBexHolderData>, isWxMP: Boolean = hideDivider) {
        dataList.clear()
        dataList.addAll(list)
        hideDivider = isWxMP
        bindList()
    }

    fun appendData(list: List<CalraBexHolderData>) {
        dataList.addAll(list)
        bindList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_calrabex_list, container, false)
        listView = root.findViewById(R.id.calrabex_list)
        emptyView = root.findViewById(R.id.calrabex_empty)
        listView?.layoutManager = LinearLayoutManager(context)
        bindList()
        return root
    }

    private fun bindList() {
        val list = listView ?: return
        val userId = arguments?.getLong("MESSAGE_RECOMMEND_USER_ID") ?: 0L
        list.adapter = CalraBexAdapter(dataList, userId, listener, hideDivider)
        emptyView?.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
        list.visibility = if (dataList.isEmpty()) View.GONE else View.VISIBLE
    }
}
