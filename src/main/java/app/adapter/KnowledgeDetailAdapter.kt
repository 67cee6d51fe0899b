/*
 * Renders a knowledge entry's detail as a RecyclerView of header rows and content rows, choosing
 * the row kind from each item's type. Type 0 becomes a header; any other type, and any position
 * without an item, becomes a content row. setData replaces the whole list, and the listener set by
 * setOnSendClickListener is called with a row's content when that row's send button is pressed.
 * onBindViewHolder casts each item according to getItemViewType, so every type 0 item must be a
 * KnowledgeDetailHead and every other item a KnowledgeDetailItem.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.LinkTouchListener
import app.chat.TextSpans
import app.util2.ImageUrlUtil
import com.qiyukf.desk.R
import com.qiyukf.desk.widget.textview.TagItem
import com.qiyukf.desk.widget.textview.TagTextView
import com.qiyukf.rpcinterface.response.knowledge.IKnowledgeDetailItem
import com.qiyukf.rpcinterface.response.knowledge.KnowledgeDetailHead
import com.qiyukf.rpcinterface.response.knowledge.KnowledgeDetailItem
import util2.ScreenUtil

class KnowledgeDetailAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = context
    private val items: MutableList<IKnowledgeDetailItem> = ArrayList()
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private val TYPE_HEADER = 0
    private val TYPE_ITEM = 1
    /**
     * Stays null until a listener is set; send clicks made before then do nothing.
     */
    private var listener: OnSendClickListener? = null

    /**
     * Returns null for out-of-range positions, for example -1, or 2 in a two-item list.
     */
    fun getItem(position: Int): IKnowledgeDetailItem? {
        if (position < 0 || position > items.size - 1) {
            return null
        }
        return items[position]
    }

    /**
     * Copies the elements into the adapter's own list and redraws every row.
     */
    fun setData(data: List<IKnowledgeDetailItem>) {
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnSendClickListener(onSendClickListener: OnSendClickListener) {
        this.listener = onSendClickListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any view type other than TYPE_HEADER gets the content layout.
        if (viewType == TYPE_HEADER) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.view_holder_knowledge_detail_header, parent, false)
            holder = HeaderViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.view_holder_knowledge_detail_item, parent, false)
            holder = ItemViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_HEADER) {
            // The cast is to a nullable type, so a missing item passes and binding is skipped; the
            // holder cast relies on onCreateViewHolder having built a HeaderViewHolder for the
            // same view type.
            val header = getItem(position) as KnowledgeDetailHead?
            if (header != null) {
                val headerHolder = holder as HeaderViewHolder
                // The right-aligned tag label depends on isForever, the same flag that decides
                // below whether the time range is shown.
                headerHolder.titleView.bindTag(
                    header.title,
                    TagItem(
                        if (header.isForever) "永久有效" else "有效"
                    )
                        .setTextSize(11)
                        .setPadding(ScreenUtil.dpToPx(4f))
                        .setTextColor(Color.WHITE)
                        .setBackgroundRes(R.drawable.btn_corner_337eff_bg)
                        .alignRight()
                )
                if (header.isForever) {
                    // GONE removes the time range's space entirely for entries whose isForever
                    // flag is set.
                    headerHolder.timeRangeView.setVisibility(View.GONE)
                } else {
                    headerHolder.timeRangeView.setText(header.timeRange)
                    headerHolder.timeRangeView.setVisibility(View.VISIBLE)
                }
                // The category is shown as a tag span with the document icon.
                headerHolder.categoryView.setText(
                    TextSpans.createTagSpan(
                        context, header.category, R.drawable.ic_knowledge_document
                    )
                )
            }
        } else {
            val item = getItem(position) as KnowledgeDetailItem?
            if (item != null) {
                // Rich text is laid out 32dp narrower than the screen; for example, if dpToPx(32f)
                // returns 96 on a screen 1080 pixels wide, the width is 984.
                val screenWidth: Int = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(32f)
                val itemHolder = holder as ItemViewHolder
                ImageUrlUtil.setRichText(itemHolder.contentView, item.content, screenWidth)
                // Type 4 rows show only their content: the header with title, tag and send button,
                // and the bottom divider, are hidden.
                if (item.type == 4) {
                    itemHolder.headerView.setVisibility(View.GONE)
                    itemHolder.bottomDivider.setVisibility(View.GONE)
                } else {
                    itemHolder.headerView.setVisibility(View.VISIBLE)
                    itemHolder.bottomDivider.setVisibility(View.VISIBLE)
                    itemHolder.titleView.bindTag(
                        item.title,
                        TagItem(item.tag)
                            .setTextSize(11)
                            .setTextColor(Color.WHITE)
                            .setPadding(ScreenUtil.dpToPx(4f))
                            .setBackgroundRes(R.drawable.btn_corner_ffaa00_bg)
                            .alignLeft()
                    )
                    // The send listener is set or cleared on every bind so that a recycled holder
                    // never sends the previous row's content. The click reads listener when the
                    // button is pressed, so a listener set after binding still receives the click.
                    if (item.showSend) {
                        itemHolder.sendButton.setVisibility(View.VISIBLE)
                        itemHolder.sendButton.setOnClickListener(
                            View.OnClickListener { v ->
                                if (listener != null) {
                                    listener!!.onSend(item.content)
                                }
                            })
                    } else {
                        itemHolder.sendButton.setVisibility(View.GONE)
                        itemHolder.sendButton.setOnClickListener(null)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null item maps to TYPE_ITEM, so onCreateViewHolder and onBindViewHolder agree for any
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item != null && item.type == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: TextView
        val sendButton: Button
        val titleView: TagTextView
        val headerView: View

        val bottomDivider: View



        init {
            headerView = itemView.findViewById(R.id.item_header)!!
            titleView = itemView.findViewById(R.id.item_title)!!
            sendButton = itemView.findViewById(R.id.item_send)!!
            contentView = itemView.findViewById(R.id.item_content)!!
            bottomDivider = itemView.findViewById(R.id.item_bottom_divider)!!
            // The content view's touch listener is installed once per holder, not on each bind.
            contentView.setOnTouchListener(LinkTouchListener.create())
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeRangeView: TextView
        val titleView: TagTextView
        val categoryView: TextView

        init {
            titleView = itemView.findViewById(R.id.header_title)!!
            timeRangeView = itemView.findViewById(R.id.header_time_range)!!
            categoryView = itemView.findViewById(R.id.header_category)!!
        }
    }

    /**
     * kw receives the full content string of the row whose send button was pressed.
     */
    interface OnSendClickListener {
        fun onSend(kw: String)
    }
}
