/*
 * Shows extra information about one user as label/value rows, fetched from the online-user URL in
 * the current session settings. Once the activity exists, the user id is read from the tab data
 * first, because the request body built later embeds it. The URL is split into a base URL and a
 * path for a dynamically created OpenApi service. The response is either rendered as rows in the
 * info layout or replaced by the empty view. All view lookups go through a fresh binding of the
 * fragment's root view, so they need the view to exist.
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
import app.binding.ItemSessionBinding
import com.google.gson.Gson
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.pager.TabFragment
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.OpenApiBase
import com.qiyukf.rpcinterface.response.openapi.IFrameOtherInfoItem
import com.qiyukf.rpcinterface.response.qiyukfapi.IFrameTokenResponse
import com.qiyukf.rpcinterface.services.OpenApi
import app.util2.ViewUtils
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import app.session.SessionManager2
import util2.ToastUtil

class StaffOtherInfoFragment : TabFragment() {
    private var userId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_staff_other_info_main, null)
    }

    /**
     * Runs readTabUserId before loadOtherInfo so that userId is set when the request body is
     * serialised.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readTabUserId()
        loadOtherInfo()
    }

    /**
     * Only a String tag is taken as the user id; any other tag leaves userId null, and null is
     * then sent in the request body.
     */
    private fun readTabUserId() {
        val tabValue = getTabData().getTag()
        if (tabValue is String) {
            userId = getTabData().getTag() as String
        }
    }

    /**
     * Falls back to an empty string when the setting is null. An empty string parses to a Uri with
     * no host, so the check below fails and the empty view is shown.
     */
    private fun loadOtherInfo() {
        val sessionUrl = SessionManager2.getSession().getSetting().onlineUserUrl ?: ""
        val uri = Uri.parse(sessionUrl)
        // Rebuilds the origin from the scheme, the host, the port when one is given, and a
        // trailing slash. Uri.port is -1 when the URL names no port, so the port part is left out
        // in that case.
        val baseUrl = uri.scheme + ":" + uri.host + (if (uri.port != -1) ":" + uri.port else "") + "/"
        val httpUrl = HttpUrl.parse(baseUrl)
        val path = uri.path
        // the base URL is only usable when its last path segment is empty (trailing slash)
        if (!uri.host.isNullOrEmpty() && httpUrl != null && (httpUrl.pathSegments().last()) == "" && path != null) {
            // The path of the original URL is passed to the service call, and the base URL serves
            // only as the Retrofit root.
            requestOtherInfo(baseUrl, path)
            return
        }
        // A URL with no host, an unparseable base, or no path hides the rows and shows the empty
        // view. No request is made in that case.
        getItemParent().setVisibility(View.GONE)
        getEmptyView().setVisibility(View.VISIBLE)
    }

    /**
     * Creates the service for this base URL on every call. The body is a UTF-8 JSON object holding
     * the session app id, the token and this fragment's userId.
     */
    private fun requestOtherInfo(baseUrl: String, path: String) {
        RPCApiFactory.create(
            OpenApi::class.java, baseUrl
        ).searchIFrameOtherInfoApi(
            path, RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Gson().toJson(IFrameTokenResponse().apply {
                    appid = SessionManager2.getSession().getAppId()
                    token = SessionManager2.getSession().getToken()
                    // The qualified this is needed because the apply block has its own userId
                    // property that would otherwise shadow the fragment's field.
                    userId = this@StaffOtherInfoFragment.userId
                })
            )
        ).enqueue(object :
            FragmentCallback<OpenApiBase<List<IFrameOtherInfoItem>>>(this) {
            override fun onResponse(response: OpenApiBase<List<IFrameOtherInfoItem>>) {
                val data = response.data
                if (data != null) {
                    renderItems(data)
                } else {
                    getItemParent().setVisibility(View.GONE)
                    getEmptyView().setVisibility(View.VISIBLE)
                }
            }

            // On failure only a toast is shown; the item and empty views keep whatever visibility
            // they had.
            override fun onFail(call: Call<OpenApiBase<List<IFrameOtherInfoItem>>>, t: Throwable) {
                super.onFail(call, t)
                ToastUtil.showLong("crm fetch is error")
            }
        })
    }

    /**
     * An empty or null list switches to the empty view. Otherwise each item is added after any
     * rows already in the info layout.
     */
    private fun renderItems(items: List<IFrameOtherInfoItem>?) {
        if (items.isNullOrEmpty() || items.isEmpty()) {
            getItemParent().setVisibility(View.GONE)
            getEmptyView().setVisibility(View.VISIBLE)
            return
        }
        for (item in items) {
            // Items whose value prints as an empty string get no row, so a list made only of such
            // items renders nothing. The empty view is not shown in that case either.
            if (TextUtils.isEmpty(item.value.toString())) {
                continue
            }

            val itemView = LayoutInflater.from(context).inflate(
                R.layout.view_other_info_fragment_item, null
            )
            val labelView = itemView.findViewById<TextView>(R.id.label_text)
            val valueView = itemView.findViewById<TextView>(R.id.value_text)
            labelView.text = item.label
            valueView.text = item.value.toString()
            // A long press opens the copy dialog with the value text, and returning true consumes
            // the event.
            itemView.setOnLongClickListener {
                ViewUtils.showCopyDialog(activity, item.value.toString())
                true
            }
            getItemParent().addView(itemView)
        }

    }

    /**
     * Binds the existing root view on each call. The non-null assertion throws if it is called
     * before onCreateView or after the view is destroyed.
     */
    private fun getBinding(): ItemSessionBinding {
        return ItemSessionBinding.bind(view!!)
    }

    private fun getEmptyView(): ConstraintLayout {
        return getBinding().container
    }

    private fun getItemParent(): LinearLayout {
        return getBinding().infoLayout
    }
}
