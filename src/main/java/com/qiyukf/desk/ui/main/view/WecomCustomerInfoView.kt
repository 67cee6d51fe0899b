/*
 * Shows customer detail rows only when the channel string is wx_cs or wxcs_inner, ignoring case.
 * Each public entry point builds a fixed, ordered list of title/value pairs and passes it to
 * updateRows. For each pair, the CRM response value is used when it renders to non-empty text;
 * otherwise the session user value is used. updateRows clears the layout, inflates one row per
 * value that still renders to text, and hides the view when no row was added. Each call rebuilds
 * everything, so the only shared state is the Gson instance used to render maps.
 */
package com.qiyukf.desk.ui.main.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.qiyukf.desk.R
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean
import app.util2.ViewUtils

/**
 * 企微客户信息面板
 *
 * 仅在当前会话接入渠道为微信客服（wx_cs/wxcs_inner）时展示。
 * 两个展示面板共用同一外观与交互：
 *   • showWecomInfo  — 企微字段（企微部门、企微主体、备注、描述等）
 *   • showBasicInfo  — 基础信息（Foreign ID、昵称）
 */
class WecomCustomerInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Used only by toDisplayString, to turn non-empty Map values into JSON text.
     */
    private val gson = Gson()

    init {
        orientation = VERTICAL
        // The view starts hidden and stays GONE until an update adds at least one row.
        visibility = View.GONE
    }

    /** 展示企微自定义字段（企微部门 / 企微主体 / 备注 / 描述）。 */
    fun showWecomInfo(rawChannel: String?, userBean: UserBean?) {
        // With a null CRM response, firstNonEmpty takes every field from userBean.
        showWecomDetail(rawChannel, userBean, null)
    }

    /** 展示企微自定义字段，CRM 客户信息优先，缺失时取会话用户信息。 */
    fun showWecomDetail(
        rawChannel: String?,
        userBean: UserBean?,
        customerInfo: CrmCustomfieldsResponse? = null
    ) {
        // The list order is the on-screen order; empty values are dropped later in updateRows, not
        // here.
        val rows = listOf(
            Field("企业微信部门", firstNonEmpty(customerInfo?.wecomDepartment, userBean?.wecomDepartment)),
            Field("企微主体", firstNonEmpty(customerInfo?.wxCorpName, userBean?.wxCorpName)),
            Field("企微添加人", firstNonEmpty(customerInfo?.wxfollowerNicks, userBean?.wxfollowerNicks)),
            Field("企微备注名", firstNonEmpty(customerInfo?.remark, userBean?.remark)),
            Field("企微备注企业", firstNonEmpty(customerInfo?.corpName, userBean?.corpName)),
            Field("企微备注电话", firstNonEmpty(customerInfo?.mobiles, userBean?.mobiles)),
            Field("企微描述", firstNonEmpty(customerInfo?.desc, userBean?.desc))
        )
        updateRows(rawChannel, userBean, customerInfo, rows)
    }

    /** 展示基础资料（Foreign ID / 昵称）。 */
    fun showBasicInfo(rawChannel: String?, userBean: UserBean?) {
        showBasicDetail(rawChannel, userBean, null)
    }

    /** 展示基础资料，CRM 客户信息优先，缺失时取会话用户信息。 */
    fun showBasicDetail(
        rawChannel: String?,
        userBean: UserBean?,
        customerInfo: CrmCustomfieldsResponse? = null
    ) {
        val rows = listOf(
            Field("Foreign ID", firstNonEmpty(customerInfo?.foreignId, userBean?.foreignId)),
            Field("昵称", firstNonEmpty(customerInfo?.externalName, userBean?.externalName))
        )
        updateRows(rawChannel, userBean, customerInfo, rows)
    }

    private fun updateRows(rawChannel: String?, userBean: UserBean?, customerInfo: CrmCustomfieldsResponse?, rows: List<Field>) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        removeAllViews()
        // The view is hidden when the channel does not match, or when both data sources are null.
        if (!isWecomChannel(rawChannel) || (userBean == null && customerInfo == null)) {
            visibility = GONE
            return
        }

        rows.forEach { row ->
            val value = row.value?.toDisplayString() ?: return@forEach
            addView(createRow(row.title, value))
        }
        // If every field was empty, the view collapses instead of showing an empty block.
        visibility = if (childCount == 0) GONE else VISIBLE
    }

    private fun createRow(title: String, value: String): View {
        // Passing this as the parent with attachToRoot false gives the row this layout's params;
        // addView attaches it afterwards.
        val row = LayoutInflater.from(context).inflate(R.layout.item_wecom_info_row, this, false)
        row.findViewById<TextView>(R.id.tvTitle).text = title
        row.findViewById<TextView>(R.id.tvValue).text = value
        // A long press offers the formatted text shown in the row for copying, not the raw field
        // value.
        row.setOnLongClickListener {
            ViewUtils.showCopyDialog(this@WecomCustomerInfoView.context, value)
            true
        }
        return row
    }

    // 将字段值转为展示文本：集合/数组逐项转换后以逗号拼接，Map 转 JSON，空文本返回 null
    private fun Any.toDisplayString(): String? {
        // Cases are checked in order, so String matches before CharSequence; for example, listOf("
        // a ", null, "", 3) becomes "a,3", and an empty map becomes "" and then null.
        val text = when (this) {
            is String -> trim()
            is CharSequence -> toString().trim()
            is Iterable<*> -> mapNotNull { value -> value?.toDisplayString() }
                .filter { it.isNotEmpty() }
                .joinToString(",")
            is Array<*> -> mapNotNull { value -> value?.toDisplayString() }
                .filter { it.isNotEmpty() }
                .joinToString(",")
            is Map<*, *> -> if (isEmpty()) "" else gson.toJson(this)
            else -> toString().trim()
        }
        // TextUtils.isEmpty treats an empty string as empty, so blank or all-empty input yields
        // null.
        return if (TextUtils.isEmpty(text)) null else text
    }

    private fun isWecomChannel(rawChannel: String?): Boolean {
        // A null channel never matches; "WX_CS" does match, because the comparison ignores case.
        return "wx_cs".equals(rawChannel, ignoreCase = true)
                || "wxcs_inner".equals(rawChannel, ignoreCase = true)
    }

    /**
     * The fallback is returned unchecked; if it is also empty, updateRows drops the row. For
     * example, a primary of " " selects the fallback.
     */
    private fun firstNonEmpty(primary: Any?, fallback: Any?): Any? = if (primary?.toDisplayString() == null) fallback else primary

    /**
     * value stays as Any? so that lists and maps are formatted at display time by toDisplayString.
     */
    private data class Field(val title: String, val value: Any?)
}
