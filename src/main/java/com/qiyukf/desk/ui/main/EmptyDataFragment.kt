/*
 * Shows the tab's tag string as plain text in a badge layout. The text is set once, after the
 * activity is created and the view exists.
 */
package com.qiyukf.desk.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.binding.BadgeBinding
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.pager.TabFragment

class EmptyDataFragment : TabFragment() {

    private val binding
        get() = BadgeBinding.bind(view!!)

    private val textView: TextView
        get() = binding.badgeText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { return inflater.inflate(R.layout.layout_default_badge, null) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showText()
    }

    /**
     * Leaves the layout's own text when there is no tab data or tag; otherwise the tag must be a
     * `String`, or the cast throws.
     */
    private fun showText() {
        if (tabData == null || tabData.tag == null) return
        textView.setText(tabData.tag as String)
    }
}
