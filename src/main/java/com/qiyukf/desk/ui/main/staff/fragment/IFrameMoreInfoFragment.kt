/*
 * Shows one user's extra info as label/value rows, which it fetches as JSON from a per-corporation
 * endpoint. When the activity is created, the fragment reads the user ID from the tab's extra and
 * then checks the corporation config. If the config or its URL is missing, it shows the
 * empty-state layout instead of the row container. Otherwise it posts the app ID, token and user
 * ID to that URL. On a result, it inflates one row for each item with a non-empty value, or shows
 * the empty state when the data is null or empty. Long-pressing a row copies its value.
 */
package com.qiyukf.desk.ui.main.staff.fragment

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.qiyukf.common.utils.helper.ToastUtils
import com.qiyukf.desk.R
import com.qiyukf.desk.application.AppSettings
import util2.ClipboardUtil
import com.qiyukf.desk.ui.pager.TabFragment
import com.qiyukf.rpccommonlib.RpcClient
import com.qiyukf.rpccommonlib.callback.RpcCallback
import com.qiyukf.rpcinterface.model.response.IFrameOtherInfoItem
import com.qiyukf.rpcinterface.model.request.OtherInfoRequest
import com.qiyukf.rpcinterface.model.RpcResponse
import com.qiyukf.rpcinterface.services.OpenApi

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call

class IFrameMoreInfoFragment : TabFragment() {
    /**
     * Set only by parseIntent. It stays null when the tab extra is not a String, and a null is
     * then sent in the request as it is.
     */
    private var userId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131493087, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // parseIntent must run before loadOtherInfo, because the request built in requestOtherInfo
        // reads userId.
        parseIntent()
        loadOtherInfo()
    }

    /**
     * Rows are appended to llItemParent without clearing it first, so each call adds to whatever
     * rows are already there.
     */
    private fun populateInfoRows(items: List<IFrameOtherInfoItem>?) {
        if (items == null || items.isEmpty()) {
            view?.findViewById<LinearLayout>(R.id.llItemParent)!!.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.clIframeMoreEmptyParent)!!.visibility = View.VISIBLE
            return
        }
        for (item in items) {
            // Items whose value has an empty string form are skipped. If every value is empty, the
            // container stays visible with no rows, and the empty state is not shown.
            if (TextUtils.isEmpty(item.getValue().toString())) {
                continue
            }
            val itemView = LayoutInflater.from(context).inflate(2131493125, null)
            val keyTextView = itemView.findViewById<TextView>(R.id.tvItemKey)
            val valueTextView = itemView.findViewById<TextView>(R.id.tvItemValue)
            keyTextView.text = item.getLabel()
            valueTextView.text = item.getValue().toString()
            // The listener returns copyItemValue's result, which is true, so the long press counts
            // as consumed.
            itemView.setOnLongClickListener { copyItemValue(item, it) }
            view?.findViewById<LinearLayout>(R.id.llItemParent)!!.addView(itemView)
        }
    }

    private fun loadOtherInfo() {
        // This check lets requestOtherInfo parse onlineUserUrl without a guard, since it is
        // reached only when a non-empty URL exists.
        if (AppSettings.getInstance().getCorpConfig() == null || TextUtils.isEmpty(AppSettings.getInstance().getCorpConfig().onlineUserUrl)) {
            view?.findViewById<LinearLayout>(R.id.llItemParent)!!.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.clIframeMoreEmptyParent)!!.visibility = View.VISIBLE
            return
        }
        requestOtherInfo()
    }

    private fun requestOtherInfo() {
        val callback = object : RpcCallback<RpcResponse<List<IFrameOtherInfoItem>>>(this) {
            override fun onRequestFailed(call: Call<*>, t: Throwable) {
                super.onRequestFailed(call, t)
                ToastUtils.showToast("crm fetch is error")
            }

            override fun onRequestFinished(call: Call<*>?, isCanceled: Boolean) {
                super.onRequestFinished(call, isCanceled)
            }

            override fun onResult(response: RpcResponse<List<IFrameOtherInfoItem>>) {
                response.getCode()
                // A non-null but empty list still goes to populateInfoRows, which shows the empty
                // state itself.
                val items = response.getData()
                if (items != null) {
                    populateInfoRows(items)
                } else {
                    view?.findViewById<LinearLayout>(R.id.llItemParent)!!.visibility = View.GONE
                    view?.findViewById<ConstraintLayout>(R.id.clIframeMoreEmptyParent)!!.visibility = View.VISIBLE
                }
            }
        }
        // Only scheme, host and port form the base URL handed to RpcClient; the URL's path is passed
        // separately as uri.path on each call.
        val uri = Uri.parse(AppSettings.getInstance().getCorpConfig().onlineUserUrl)
        val scheme = uri.scheme
        val url = uri.encodedAuthority.toString()
        val openApi = RpcClient.createService(OpenApi::class.java, "$scheme://$url/")
        val request = OtherInfoRequest()
        request.setAppid(AppSettings.getInstance().getAppId())
        request.setToken(AppSettings.getInstance().getToken())
        request.setUserId(userId)
        openApi.searchIFrameOtherInfoApi(
            uri.path,
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(request))
        ).enqueue(callback)
    }

    private fun copyItemValue(item: IFrameOtherInfoItem, view: View): Boolean {
        // The value's string form is copied, which is the same text the row displays.
        ClipboardUtil.copyToClipboard(activity, item.getValue().toString())
        return true
    }

    private fun parseIntent() {
        // Any extra that is not a String, null included, leaves userId unchanged.
        if (tabData.getExtra() is String) {
            userId = tabData.getExtra() as String
        }
    }
}
