/*
 * Dropdown selector: a centered label with an arrow icon that, when clicked, shows an
 * IconListPopup of strings below itself. setItems must run first; it builds the popup with
 * mSelectIndex preselected and shows that entry in the label. A pick from the popup updates
 * mSelectIndex, the popup's highlight and the label, then forwards the index to the caller's
 * listener.
 */
package com.qiyukf.desk.widget.menu

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.qiyukf.desk.R
import app.ui.dialog.IconListPopup
import app.color.ColorResolver
import util2.ScreenUtil

class ItemSelectPopupView : FrameLayout {
    private val label: TextView
    private var listPopup: IconListPopup? = null
    lateinit var mData: Array<String>
    var mSelectIndex = 0
    private var itemListener: IconListPopup.IconSelectListener? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        label = TextView(context)
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_dropdown, 0)
        label.compoundDrawablePadding = ScreenUtil.dpToPx(5f)
        label.setTextColor(ColorResolver.resolveColor(context, R.color.normal_text))
        label.textSize = 14f
        label.gravity = Gravity.CENTER
        // -1 is MATCH_PARENT, so the label fills the whole frame in both directions.
        addView(label, LayoutParams(-1, -1))
        setOnClickListener { v: View? -> showPopup(v) }
    }

    private fun showPopup(v: View?) {
        // A click before setItems finds no popup and does nothing; a second click while the popup
        // is open is ignored.
        if (listPopup != null && listPopup!!.isShowing) {
            return
        }
        listPopup?.showAsDropDown(this)
    }

    private fun onItemPicked(index: Int) {
        mSelectIndex = index
        listPopup?.setSelectedIndex(index)
        label.text = mData[index]
        if (itemListener != null) {
            itemListener!!.onSelect(index)
        }
    }

    fun setItems(
        data: Array<String>?,
        listener: IconListPopup.IconSelectListener?
    ) {
        // Null data keeps the previous items and popup.
        if (data == null) {
            return
        }
        mData = data
        itemListener = listener
        listPopup = IconListPopup(context, mData, mSelectIndex)
        listPopup!!.setListener { index: Int -> onItemPicked(index) }
        // mSelectIndex must be a valid index into data, so an empty array or a stale index throws
        // here.
        label.text = mData[mSelectIndex]
    }

    fun setDropDownIcon(icon: Int) {
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
        requestLayout()
    }

    fun setTextGravity(gravity: Int) {
        label.gravity = gravity
        requestLayout()
    }
}
