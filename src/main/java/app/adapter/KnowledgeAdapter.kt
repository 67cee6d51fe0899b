/*
 * Shows knowledge search results in a RecyclerView, highlights the search keyword in each title
 * and body, and opens a detail screen when a row is tapped. updateData replaces the whole list and
 * stores the keyword and session id, which binding and the click handler read later.
 * onBindViewHolder reads each row through getItem, which returns only question and document
 * models, so a row holding any other kind is left showing whatever its recycled holder last
 * displayed. Images load through Glide with a crop and a rounded-corner transform. The context
 * must be a KnowledgeBaseActivity for the tap handler's cast to succeed.
 */
package app.adapter

import com.bumptech.glide.Glide
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.TextSpans
import app.util2.ImageUrlUtil
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.chat.activity.message.KnowledgeBaseActivity
import com.qiyukf.desk.ui.chat.activity.message.KnowledgeBaseDetailActivity
import com.qiyukf.desk.widget.imageview.RoundedCornerTransform
import com.qiyukf.rpcinterface.response.knowledge.DocumentModel
import com.qiyukf.rpcinterface.response.knowledge.IKnowledgeModel
import com.qiyukf.rpcinterface.response.knowledge.QuestionModel
import app.color.ColorResolver
import transform.CropTransform
import util2.ScreenUtil

class KnowledgeAdapter(context: Context) :
    RecyclerView.Adapter<KnowledgeAdapter.KnowledgeViewHolder>() {

    /**
     * Used to inflate layouts, resolve colors and strings, and start Glide requests, and it is
     * cast to KnowledgeBaseActivity when a row is clicked.
     */
    private val context: Context = context
    private val items: MutableList<IKnowledgeModel> = ArrayList()
    /**
     * Stays empty until updateData is called; every bind highlights this keyword in the title and
     * the body.
     */
    private var searchKey: String = ""
    /**
     * Passed unchanged to the detail screen when a row is tapped.
     */
    private var sessionId: Long = 0

    /**
     * Returns null for positions out of range and for models that are neither QuestionModel nor
     * DocumentModel; for example, with 3 items, both -1 and 3 give null.
     */
    fun getItem(position: Int): IKnowledgeModel? {
        if (position < 0 || position > items.size - 1) {
            return null
        }
        val item: IKnowledgeModel = items[position]
        if (item is QuestionModel || item is DocumentModel) {
            return item
        }
        return null
    }

    fun updateData(
        searchKey: String,
        data: List<IKnowledgeModel>,
        sessionId: Long
    ) {
        this.searchKey = searchKey
        this.sessionId = sessionId
        // The caller's elements are copied into the adapter's own list, so later changes to the
        // caller's list do not reach the rows until updateData is called again.
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KnowledgeViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.view_holder_knowledge_base_item, parent, false)
        return KnowledgeViewHolder(view)
    }

    override fun onBindViewHolder(holder: KnowledgeViewHolder, position: Int) {
        // A null model skips binding entirely, so text, image and click listener are not reset for
        // that holder.
        val model = getItem(position)
        if (model != null) {
            // Title and body both pass through ImageUrlUtil.toDisplayText before highlighting, and
            // both use the same highlight color.
            holder.titleView.setText(
                TextSpans.highlightKeyword(
                    ImageUrlUtil.toDisplayText(model.showTitle), this.searchKey,
                    ColorResolver.getColor(this.context, R.color.knowledge_keyword_highlight)
                )
            )
            holder.contentView.setText(
                TextSpans.highlightKeyword(
                    ImageUrlUtil.toDisplayText(model.showContent), this.searchKey,
                    ColorResolver.getColor(this.context, R.color.knowledge_keyword_highlight)
                )
            )
            holder.categoryView.setText(
                context.getString(
                    R.string.knowledge_item_category,
                    model.showCategory
                )
            )
            // INVISIBLE rather than GONE keeps the image's layout space, so rows without an image
            // keep the same text positions.
            if (!TextUtils.isEmpty(model.imageUrl)) {
                Glide.with(this.context).load(model.imageUrl).placeholder(
                    R.drawable.desk_ysf_image_placeholder_loading
                ).error(R.drawable.desk_ysf_image_placeholder_fail)
                    .transform(
                        CropTransform(this.context), RoundedCornerTransform(
                            this.context,
                            ScreenUtil.dpToPx(4f)
                        )
                    ).into(holder.imageView)
                holder.imageView.setVisibility(View.VISIBLE)
            } else {
                holder.imageView.setVisibility(View.INVISIBLE)
            }
            // The listener is replaced on every bind so that it captures the current row's model;
            // the context cast throws if the adapter was built with another kind of context.
            holder.itemView.setOnClickListener(View.OnClickListener {
                KnowledgeBaseDetailActivity.start(
                    context as KnowledgeBaseActivity,
                    model.getType(),
                    model.getId(),
                    sessionId,
                    50
                )
            })
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * findViewById runs once per holder; each !! throws if the inflated layout lacks that id.
     */
    class KnowledgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: TextView
        val categoryView: TextView
        val imageView: ImageView
        val titleView: TextView


        init {
            titleView = itemView.findViewById(R.id.knowledge_title)!!
            contentView = itemView.findViewById(R.id.knowledge_content)!!
            categoryView = itemView.findViewById(R.id.knowledge_category)!!
            imageView = itemView.findViewById(R.id.knowledge_image)!!
        }
    }
}
