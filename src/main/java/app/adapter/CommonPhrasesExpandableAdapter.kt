/*
 * Shows phrase categories as expandable groups, each with its quick replies as children.
 * Categories come from setCategories. Each group's replies arrive separately through setPhrases
 * and are cached by group position. A group whose replies are not loaded yet reports no children,
 * so it expands to nothing. Row views are reused by storing a holder in the view's tag. Taps on a
 * child's text or send icon call the listener with false or true, the same way as the flat
 * adapter, but without keyword highlighting.
 */
package app.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import app.model3.PhraseCategory
import app.model3.QuickReply
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.chat.activity.message.CommonPhrasesActivity

class CommonPhrasesExpandableAdapter(private val context: Context) :
    BaseExpandableListAdapter() {
    private var categories: List<PhraseCategory> = mutableListOf()
    /**
     * The cache is keyed by group position, not by category id, so its entries only match the
     * category list they were loaded for; setCategories therefore empties it.
     */
    private val phrasesByGroup = SparseArray<List<QuickReply>>()
    private var listener: CommonPhrasesActivity.ReplyPickListener? = null

    /**
     * Returns null only when the group's replies have not been loaded. Otherwise it reads the
     * child straight from that group's list.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): QuickReply? {
        val phrase: List<QuickReply>? = phrasesByGroup.get(groupPosition)
        if (phrase == null) {
            return null
        }
        return phrase.get(childPosition)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // A child's id is its position within its group. Ids from different groups can repeat,
        // which fits hasStableIds returning false.
        return childPosition.toLong()
    }

    /**
     * Stays 0 until setPhrases has supplied a list for this group.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val phrase: List<QuickReply>? = phrasesByGroup.get(groupPosition)
        if (phrase == null) {
            return 0
        }
        return phrase.size
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean,
        convertView: View?, parent: ViewGroup?
    ): View {
        var convertView = convertView
        var holder: PhraseItemHolder
        // A new view is inflated only when there is no recycled one. The holder is stored in the
        // view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView =
                LayoutInflater.from(context).inflate(R.layout.item_common_phrases_reply, parent, false)
            holder = PhraseItemHolder()
            holder.phraseText = convertView.findViewById<TextView>(R.id.phrase_text)
            holder.sendButton = convertView.findViewById<ImageView>(R.id.phrase_send)
            convertView.tag = holder
        } else {
            // A recycled child view must already carry the PhraseItemHolder set in the branch
            // above.
            holder = convertView.tag as PhraseItemHolder
        }

        val quickReply: QuickReply? = getChild(groupPosition, childPosition)
        if (quickReply != null) {
            // Builds the same "keyword content" text as the flat adapter, but with no
            // highlighting.
            val text = StringBuilder(quickReply.keyword).append(" ").append(quickReply.contentSimple)
            holder.phraseText?.setText(text)
            // The click listeners are set again on every bind, so a recycled row always refers to
            // the reply it shows now.
            holder.phraseText?.setOnClickListener { v: View? ->
                if (listener != null) {
                    listener!!.onReplyPicked(quickReply, false)
                }
            }
            holder.sendButton?.setOnClickListener { v: View? ->
                if (listener != null) {
                    listener!!.onReplyPicked(quickReply, true)
                }
            }
        }
        // convertView is never null here, because the branch above inflated a view whenever none
        // was passed in.
        return convertView!!
    }

    override fun getGroup(groupPosition: Int): PhraseCategory? {
        // Returns null for any position outside the category list, and the title then shows null
        // text.
        if (groupPosition >= 0 && groupPosition <= categories.size - 1) {
            return categories.get(groupPosition)
        }
        return null
    }

    override fun getGroupCount(): Int {
        return categories.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        // A group's id is its category's own id, read without a bounds check.
        return categories.get(groupPosition).id
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        var holder: CategoryHolder
        if (convertView == null) {
            convertView =
                LayoutInflater.from(context).inflate(R.layout.item_common_phrases_category, parent, false)
            holder = CategoryHolder()
            holder.title = convertView.findViewById<TextView>(R.id.tv_phrase_title)
            holder.icon = convertView.findViewById<ImageView>(R.id.iv_phrase_title_icon)
            convertView.tag = holder
        } else {
            holder = convertView.tag as CategoryHolder
        }

        if (holder.title != null) {
            val category = getGroup(groupPosition)
            holder.title!!.setText(category?.name)
        }
        if (holder.icon != null) {
            // The arrow is set again on every bind, so it follows the group's current expanded
            // state.
            holder.icon!!.setBackgroundResource(if (isExpanded) R.drawable.up_arraw else R.drawable.down_arraw)
        }
        return convertView!!
    }

    override fun hasStableIds(): Boolean {
        // Ids are not stable because child ids are positions that change whenever a group's list
        // is replaced.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    class PhraseItemHolder {
        var phraseText: TextView? = null
        var sendButton: ImageView? = null
    }

    class CategoryHolder {
        var title: TextView? = null
        var icon: ImageView? = null
    }

    /**
     * Loaded replies are dropped because their position keys refer to the old category list. Each
     * group must then be filled again through setPhrases.
     */
    fun setCategories(categoryData: List<PhraseCategory>) {
        this.categories = categoryData
        phrasesByGroup.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces any list already cached for this position and redraws the whole list, expanded
     * groups included.
     */
    fun setPhrases(groupPosition: Int, phrasesData: List<QuickReply>) {
        phrasesByGroup.put(groupPosition, phrasesData)
        notifyDataSetChanged()
    }

    fun setListener(listener: CommonPhrasesActivity.ReplyPickListener) {
        this.listener = listener
    }
}
