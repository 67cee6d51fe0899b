/*
 * Shows a row of labelled icon cells in a popup placed above or below an anchor view. The
 * constructor inflates the layout, adds one fixed-size cell per string and works out the popup's
 * size. showAtAnchor uses that size to centre the popup on the anchor and to choose the arrow
 * side. A tap on a cell passes its index to the listener, which is read at tap time, so it can be
 * set after construction; while it is null, taps do nothing.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.CollectionUtil
import app.color.ColorResolver
import com.qiyukf.desk.R
import util2.ScreenUtil

class ItemPopupWindow(
    private val context: Context,
    items: MutableList<String>,
    private val screenThreshold: Int
) : PopupWindow(context) {
    private lateinit var itemContainer: LinearLayout
    private lateinit var arrowTop: View
    private lateinit var arrowBottom: View

    private var listener: OnItemClickListener? = null
    /**
     * Sizes in pixels are computed from the item count rather than measured, and only showAtAnchor
     * uses them.
     */
    private var contentWidth = 0
    private var contentHeight = 0

    init {
        val content = LayoutInflater.from(context).inflate(R.layout.item_popup_window, null, false)
        itemContainer = content.findViewById(R.id.item_popup_container)
        arrowTop = content.findViewById(R.id.item_popup_arrow_top)
        arrowBottom = content.findViewById(R.id.item_popup_arrow_bottom)
        isOutsideTouchable = true
        width = RelativeLayout.LayoutParams.WRAP_CONTENT
        height = RelativeLayout.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(ColorResolver.getColor(context, android.R.color.transparent)))

        // Clears any children of the inflated layout so that childCount below counts only the item
        // cells.
        itemContainer.removeAllViews()
        val itemWidth = ScreenUtil.dpToPx(60F)
        val itemHeight = ScreenUtil.dpToPx(54F)
        if (!CollectionUtil.isNullOrEmpty(items)) {
            for (i in items.indices) {
                val itemView = createItemView(items[i])
                // Captures i, so each cell reports its own position in items.
                itemView.setOnClickListener { v ->
                    onItemClicked(
                        this,
                        i,
                        v
                    )
                }
                itemContainer.addView(
                    itemView,
                    LinearLayout.LayoutParams(itemWidth, itemHeight)
                )
            }
        }
        // E.g. three items give 3 × 60dp + 40dp = 220dp in pixels; an empty or null list gives
        // just 40dp.
        contentWidth = itemContainer.childCount * itemWidth + ScreenUtil.dpToPx(40F)
        contentHeight = ScreenUtil.dpToPx(72f)
        contentView = content
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun showAtAnchor(anchorView: View) {
        val anchorLoc = IntArray(2)
        anchorView.getLocationOnScreen(anchorLoc)
        val anchorWidth = anchorView.width
        val anchorHeight = anchorView.height
        // 计算popWindow显示的坐标位置
        val xPos = anchorLoc[0] - (contentWidth - anchorWidth) / 2
        // xPos centres the popup on the anchor: an anchor at x 100 with width 100 and a content
        // width of 220 gives 100 - 60 = 40; yPos puts the popup's top contentHeight above the
        // anchor, overlapping it by 3dp.
        var yPos = anchorLoc[1] - contentHeight + ScreenUtil.dpToPx(3F)
        // When that top would pass screenThreshold, the upward arrow is shown and the popup's top
        // moves to 3dp above the anchor's bottom edge.
        if (yPos < screenThreshold) {
            arrowTop.visibility = View.VISIBLE
            arrowBottom.visibility = View.GONE
            yPos = anchorLoc[1] + anchorHeight - ScreenUtil.dpToPx(3F)
        } else {
            arrowTop.visibility = View.GONE
            arrowBottom.visibility = View.VISIBLE
        }
        showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos)
    }

    /**
     * The icon is picked by comparing the label with localized strings, so a label must match a
     * resource exactly; copy and paste share an icon, and an unmatched label gets 0, which leaves
     * the icon view with no background.
     */
    private fun createItemView(item: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_popup_window_item, null, false)
        val imgView = view.findViewById<View>(R.id.item_popup_icon)
        val textView = view.findViewById<TextView>(R.id.item_popup_text)
        textView.text = item
        val iconId = when {
            item == context.getString(R.string.item_popup_copy) -> {
                R.drawable.ic_item_black_popup_copy
            }
            item == context.getString(R.string.item_popup_earphone) -> {
                R.drawable.ic_item_black_popup_earphone
            }
            item == context.getString(R.string.item_popup_loudspeaker) -> {
                R.drawable.ic_item_black_popup_loudspeaker
            }
            item == context.getString(R.string.item_popup_mute) -> {
                R.drawable.ic_item_black_popup_mute
            }
            item == context.getString(R.string.item_popup_save) -> {
                R.drawable.ic_item_black_popup_save
            }
            item == context.getString(R.string.item_popup_quote) -> {
                R.drawable.ic_item_black_popup_reply
            }
            item == context.getString(R.string.item_popup_paste) -> {
                R.drawable.ic_item_black_popup_copy
            }
            item == context.getString(R.string.item_popup_recall) -> {
                R.drawable.ic_item_black_popup_recall
            }
            item == context.getString(R.string.item_popup_translate) -> {
                R.drawable.ic_item_black_popup_translate
            }
            else -> 0
        }
        imgView.setBackgroundResource(iconId)
        return view
    }

    private fun onItemClicked(popWindow: ItemPopupWindow, position: Int, clickedView: View) {
        popWindow.listener?.onItemClick(position)
    }
}
