/*
 * Shows a flat list of quick replies as rows that read "keyword content", with the current search
 * keyword highlighted. setData replaces the list and the keyword together and then redraws every
 * row. Tapping a row's text or its send icon calls the listener with the reply and a flag: false
 * for the text and true for the icon. Nothing happens on a tap until setListener has been called.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.TextSpans
import app.model3.QuickReply
import app.color.ColorResolver
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.chat.activity.message.CommonPhrasesActivity
import util2.ScreenUtil

class CommonPhrasesAdapter(private val context: Context) :
    RecyclerView.Adapter<CommonPhrasesAdapter.PhraseViewHolder>() {
    /**
     * setData stores the caller's list as it is, so this adapter and the caller share one list.
     */
    private var phrases: List<QuickReply> = mutableListOf()
    private var listener: CommonPhrasesActivity.ReplyPickListener? = null
    /**
     * This is the text highlighted in every row; it stays empty until the first setData.
     */
    private var keyword = ""

    /**
     * Returns null for any position outside the list. For example, with 3 phrases, positions 0 to
     * 2 return a reply, while 3 and -1 return null.
     */
    fun getPhrase(position: Int): QuickReply? {
        if (position >= 0 && position <= phrases.size - 1) {
            return phrases.get(position)
        }
        return null
    }

    override fun getItemCount(): Int {
        return phrases.size
    }

    override fun onBindViewHolder(holder: PhraseViewHolder, position: Int) {
        val phrase = getPhrase(position)
        if (phrase != null) {
            // For a keyword "hi" and content "Hello there", the row text is "hi Hello there", and
            // every match of the search keyword in that text gets the selected-text color.
            val text = phrase.keyword + " " + phrase.contentSimple
            holder.phraseText.setText(
                TextSpans.highlightKeyword(
                    text,
                    this.keyword,
                    ColorResolver.resolveColor(context, R.attr.appSelectedText)
                )
            )
            // The listener is read when the tap happens, not when the row is bound, so a listener
            // set after binding still gets the tap.
            holder.phraseText.setOnClickListener { v: View? ->
                if (listener != null) {
                    listener!!.onReplyPicked(phrase, false)
                }
            }
            // The true flag marks a tap on the send icon rather than on the text.
            holder.sendButton.setOnClickListener { v: View? ->
                if (listener != null) {
                    listener!!.onReplyPicked(phrase, true)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhraseViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_common_phrases_reply, parent, false)
        // Sets the left padding to 20dp and the top, right and bottom padding to 0, replacing
        // whatever padding the layout declared.
        view.setPadding(ScreenUtil.dpToPx(20.0f), 0, 0, 0)
        return PhraseViewHolder(view)
    }

    /**
     * The keyword and the list change together so the highlights always match the rows now shown.
     */
    fun setData(key: String, data: List<QuickReply>) {
        this.keyword = key
        this.phrases = data
        notifyDataSetChanged()
    }

    fun setListener(listener: CommonPhrasesActivity.ReplyPickListener) {
        this.listener = listener
    }

    class PhraseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row layout must contain both ids; the !! operator throws when the holder is created
         * if either is missing.
         */
        val phraseText: TextView = itemView.findViewById<TextView>(R.id.phrase_text)!!
        val sendButton: ImageView = itemView.findViewById<ImageView>(R.id.phrase_send)!!
    }
}
