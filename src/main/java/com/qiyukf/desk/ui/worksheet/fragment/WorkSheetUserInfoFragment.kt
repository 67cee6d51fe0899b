/*
 * Fills the worksheet's customer tab with name, phone and email rows, or shows an empty-state
 * layout when all three are empty. showDetail reads detail, clears the container and rebuilds the
 * rows on each call. The phone number appears in full only when phone permission is granted and is
 * masked otherwise. Each row copies its value on long press, and onCurrent sends an analytics
 * event whenever the tab becomes current.
 */
package com.qiyukf.desk.ui.worksheet.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.qiyukf.common.util.inject.ViewInject
import com.qiyukf.common.util.text.StringUtil
import com.qiyukf.desk.R
import com.qiyukf.desk.application.AppPermissions
import util2.ClipboardUtil
import com.qiyukf.hubblesdk.Analytics

class WorkSheetUserInfoFragment : WorkSheetTabFragment() {

    @ViewInject(R.id.userInfoContainer)
    private lateinit var llWorkSheetUserInfoContainer: LinearLayout

    @ViewInject(R.id.classNoneLayout)
    private lateinit var llWorkSheetClassNone: LinearLayout


    private fun addInfoRow(title: CharSequence?, value: String?) {
        val row = View.inflate(context, R.layout.qiyukf_item_worksheet_info_row, null) as ViewGroup
        val titleView: TextView = row.findViewById(R.id.title)
        val valueView: TextView = row.findViewById(R.id.value)
        val btnCopy = row.findViewById<View>(R.id.btnCopy)
        titleView.text = title
        valueView.text = value
        // The copy button is always hidden, and a long press anywhere on the row copies the value
        // instead.
        btnCopy.visibility = View.GONE
        row.setOnLongClickListener { _ ->
            ClipboardUtil.copy(activity, value)
            true
        }

        val paramsTable = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        llWorkSheetUserInfoContainer.addView(row, paramsTable)
    }

    override fun showDetail() {
        // Clearing first keeps repeated showDetail calls from stacking duplicate rows.
        llWorkSheetUserInfoContainer.removeAllViews()

        // An empty phone number becomes "". A non-empty one is shown as stored when phone
        // permission is granted, and is passed through StringUtil.blurPhone otherwise.
        val mobileMask: String = if (TextUtils.isEmpty(detail.crm_user_phone)) {
            ""
        } else {
            if (AppPermissions.hasPhonePermission()) {
                detail.crm_user_phone
            } else {
                StringUtil.blurPhone(detail.crm_user_phone)
            }
        }
        val name = detail.crm_user_name
        val email = detail.crm_user_email

        // The empty state is used only when all three values are empty. If even one is set, all
        // three rows are added, including blank ones.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(mobileMask) && TextUtils.isEmpty(email)) {
            llWorkSheetClassNone.visibility = View.VISIBLE
            llWorkSheetUserInfoContainer.visibility = View.GONE
            return
        }
        llWorkSheetClassNone.visibility = View.GONE
        llWorkSheetUserInfoContainer.visibility = View.VISIBLE

        addInfoRow("姓名", name)
        addInfoRow("电话", mobileMask)
        addInfoRow("邮箱", email)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qiyukf_fragment_worksheet_user_info, container, false)
    }

    override fun onCurrent() {
        super.onCurrent()

        // 客户资料Tab埋点
        Analytics.trackEvent("aos_staff_worksheet_detail", "staff_worksheet_detail", "客户资料")
    }
}
