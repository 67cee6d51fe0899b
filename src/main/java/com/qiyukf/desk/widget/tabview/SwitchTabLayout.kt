/*
 * Vertical tab strip in which at most one radio-styled row is checked at a time. setTabs rebuilds
 * every row from a string list, and each row's button stores its index in its tag. A tap on a row
 * goes through selectButton, which unchecks the previous button, checks the new one and reports
 * the tag index to the listener.
 */
package com.qiyukf.desk.widget.tabview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.qiyukf.desk.R

class SwitchTabLayout : LinearLayout {
    private val inflater: LayoutInflater
    private var tabCount = 0
    private val tabContainer: LinearLayout
    private var textSize = 0f
    private var checkedButton: RadioButton? = null
    private var listener: OnTabSwitchListener? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflater = LayoutInflater.from(context)
        textSize = 14f
        inflater.inflate(R.layout.layout_switch_tab_container, this)
        orientation = VERTICAL
        tabContainer = findViewById(R.id.switch_tabs)
    }

    private fun addTab(tabName: String, isChecked: Boolean) {
        // Inflated with this as parent only for layout params, then added to tabContainer.
        val tab: View = inflater.inflate(R.layout.layout_switch_tab_item, this, false)
        val button: RadioButton = tab.findViewById(R.id.switch_tab_item_button)
        button.text = tabName
        button.textSize = textSize
        button.isChecked = isChecked
        // The row, not the button, handles taps, so the check state changes only through
        // selectButton.
        button.isClickable = false
        button.tag = tabCount

        if (isChecked) {
            checkedButton = button
        }
        tab.setOnClickListener { v -> onTabClick(button, v) }
        tabContainer.addView(tab)
        tabCount++
    }

    private fun onTabClick(button: RadioButton, v: View) {
        selectButton(button)
    }

    private fun selectButton(button: RadioButton) {
        // Tapping the tab that is already checked does nothing and sends no notification.
        if (checkedButton != null && checkedButton == button) {
            return
        }
        if (checkedButton != null) {
            checkedButton!!.isChecked = false
        }
        button.isChecked = true
        checkedButton = button
        if (listener != null) {
            listener!!.onTabSelected(button.tag as Int)
        }
    }

    /**
     * setTabs(1, "A", "B", "C") checks B and tags the rows 0 to 2; a checkIndex outside that range
     * leaves no tab checked. The listener is not called here.
     */
    fun setTabs(checkIndex: Int, vararg tabs: String) {
        tabContainer.removeAllViews()
        tabCount = 0
        checkedButton = null
        for (i in tabs.indices) {
            val tab = tabs[i]
            addTab(tab, i == checkIndex)
        }
    }

    fun setOnButtonSwitchClickListener(listener: OnTabSwitchListener) {
        this.listener = listener
    }

    interface OnTabSwitchListener {
        fun onTabSelected(index: Int)
    }
}
