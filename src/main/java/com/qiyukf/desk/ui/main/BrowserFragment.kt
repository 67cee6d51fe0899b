/*
 * Hosts a web page inside a tab. After the activity is created, it builds a progress bar and a
 * `WebView`, adds them to the bound content layout, and then reads the tab's JSON tag to choose
 * what to load. A `webUrl` in the tag is loaded at once. Otherwise the tab's iframe id is looked
 * up in the corporate iframe settings, and an RPC call fetches the page URL, which its callback
 * loads into the same `WebView`. The inner clients share the fragment's progress bar and error
 * panel. `onDestroy` blanks, detaches and destroys the `WebView`.
 */
package com.qiyukf.desk.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.LabelPanelBinding
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.pager.TabFragment
import com.qiyukf.desk.widget.WebViewBuilder
import com.qiyukf.rpccommonlib.RPCApiFactory
import com.qiyukf.rpccommonlib.callback.FragmentCallback
import com.qiyukf.rpcinterface.response.QiyukfApiBase
import com.qiyukf.rpcinterface.response.qiyukfapi.IFrameInfoResponse
import com.qiyukf.rpcinterface.services.QiyukfApi
import com.qiyukf.common.util.JsonUtils
import com.qiyukf.logmodule.Logger
import app.session2.PrefsStore
import retrofit2.Call
import app.session.SessionManager2
import util2.ToastUtil

class BrowserFragment : TabFragment() {

    /**
     * Replaced by `initWebView` and set to null in `onDestroy`, so each read of this field goes
     * through a safe call.
     */
    private var webView: WebView? = null

    private var progressBar: ProgressBar? = null // Progress Bar

    private lateinit var chromeClient: BrowserFragment.BrowserChromeClient

    private lateinit var viewClient: BrowserFragment.BrowserViewClient

    /**
     * Set by `loadIframeUrl` to the first settings entry whose id matches the tab's `iframeTabId`;
     * it stays null when none matches.
     */
    private var iframeBean: IFrameInfoResponse.RightIFrameBean? = null

    /**
     * Binds the root view again on every access, so this property and the two below work only
     * while `view` is non-null, after `onCreateView`.
     */
    private val binding
        get() = LabelPanelBinding.bind(view!!)

    private val browserParent: ConstraintLayout
        get() = binding.contentLayout


    private val loadErrorLayout: LinearLayout
        get() = binding.panel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_browser, null)
    }

    /**
     * `initProgressBar` also builds the `WebView`, so the page load must come after it; run
     * earlier, `webView?.loadUrl` would silently do nothing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initProgressBar()
        loadIframeUrl()
    }

    private fun loadIframeUrl() {
        // tabData.tag must be a JSON string. A non-empty webUrl takes priority over the iframe
        // lookup.
        val strData = tabData.tag as String
        val json = JsonUtils.parse(strData)
        var loadUrl = JsonUtils.getString(json, "webUrl")
        if (!TextUtils.isEmpty(loadUrl)) {
            webView?.loadUrl(BrowserActivity.normalizeUrl(loadUrl))
            return
        }
        // Without a `webUrl`, these keys are read and passed unchanged to the RPC call below.
        val iframeTabId = JsonUtils.getString(json, "iframeTabId")
        val sessionId = JsonUtils.getLong(json, "sessionId")
        val fid = JsonUtils.getString(json, "foreignId")
        val tel = JsonUtils.getString(json, "mobile_phone")
        val customer = JsonUtils.getString(json, "customer")
        val iframeInfo = SessionManager2.getCorpSettingManager().getIFrameInfo()
        for (bean in iframeInfo.rightIFramesList) {
            // Ids are compared as strings, so an `iframeId` of 12 matches a tag value "12" but not
            // "012"; the loop stops at the first match.
            if (bean.iframeId.toString() == iframeTabId) {
                iframeBean = bean
                break
            }
        }
        if (iframeBean == null) {
            ToastUtil.showShort("get iframe info error")
            return
        }
        // A response with code 200 and a non-null result is loaded; any other response only shows
        // a toast. A transport failure shows the error panel after the base class has handled it.
        val callback = object : FragmentCallback<QiyukfApiBase<String>>(this@BrowserFragment) {
            override fun onResponse(response: QiyukfApiBase<String>) {
                val url = response.result
                if (response.code == 200 && url != null) {
                    webView?.loadUrl(BrowserActivity.normalizeUrl(url))
                } else {
                    ToastUtil.showShort("get iframe url error")
                }
            }

            override fun onFail(call: Call<QiyukfApiBase<String>>, t: Throwable?) {
                super.onFail(call, t)
                loadErrorLayout.visibility = View.VISIBLE
            }
        }
        val tabParams = iframeBean!!.tabParams
        // The session account is sent only when the iframe's tab parameters carry an account; a
        // null or empty account parameter sends an empty string.
        val account = if (TextUtils.isEmpty(tabParams?.account)) "" else SessionManager2.getAccount()

        val qiyukfApi = RPCApiFactory.create(QiyukfApi::class.java)
        qiyukfApi.getIFramePageLoadUrl(iframeBean!!.iframeId.toInt(),
            "qiyu_session",
            account,
            sessionId,
            fid,
            tel,
            customer,
            PrefsStore.getTokenValue()
        ).enqueue(callback)
    }

    override fun onCurrent() {
        // Runs when this tab becomes current; an empty title leaves the current title unchanged.
        super.onCurrent()
        // 显示标题
        if (!TextUtils.isEmpty(tabData.title)) setTitle(tabData.title)
    }

    /**
     * The bar uses the application context and a fixed height of 10 pixels; the `WebView` built
     * next hosts it as a child.
     */
    private fun initProgressBar() {
        progressBar = ProgressBar(context?.applicationContext, null, android.R.attr.progressBarStyleHorizontal)
        progressBar?.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            10
        )
        progressBar?.progressDrawable = resources.getDrawable(R.drawable.progress_bar_states)

        initWebView()
    }

    /**
     * The clients are created before the builder so these instances receive this `WebView`'s
     * callbacks. `cachePath` is null when the fragment has no context.
     */
    private fun initWebView() {
        chromeClient = BrowserChromeClient()
        viewClient = BrowserViewClient()

        val cachePath = context?.cacheDir?.path

        val webView = WebViewBuilder(context)
            .setJavaScriptEnabled(true)
            .removeJavascriptInterface("searchBoxJavaBridge_")
            .removeJavascriptInterface("accessibility")
            .removeJavascriptInterface("accessibilityTraversal")
            .setChromeClient(chromeClient)
            .setViewClient(viewClient)
            // 用系统浏览器打开下载的文件
            .setDownloadListener { url, _, _, _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BrowserActivity.normalizeUrl(url))))
            }
            .setDomStorageEnabled(true)
            .setSupportZoom(true)
            .setAppCacheEnabled(true, cachePath)
            .setLoadWithOverviewMode(true)
            .setDisplayZoomControls(false)
            .setAllowContentAccess(true)
            .setCacheMode(0)
            .setAllowFileAccess(true)
            .setGeolocationEnabled(true)
            .setDatabaseEnabled(true)
            .build()

        // Destroys any earlier `WebView` before the field is overwritten.
        this.webView?.destroy()
        this.webView = webView

        webView?.addView(progressBar)

        browserParent.addView(webView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
    }

    /**
     * Loads an empty page, clears history and child views, removes the `WebView` from its parent
     * and destroys it before the fragment's own teardown. The cast expects the view to still be
     * attached.
     */
    override fun onDestroy() {
        webView?.let {
            it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            it.clearHistory()
            it.removeAllViews()
            val parent = it.parent as ViewGroup
            parent.removeView(it)
            it.destroy()
            webView = null
        }

        super.onDestroy()
    }

    // WebViewClient主要帮助WebView处理各种通知&请求事件的
    inner class BrowserViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("http://")) {
                view.loadUrl(BrowserActivity.normalizeUrl(url))
                return true
            } else {
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        /**
         * Any certificate error cancels the load and shows the error panel, with no option to
         * proceed.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel() // 安全错误则取消加载
            loadErrorLayout.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // Only a main-frame failure shows the error panel; a failed image or script leaves the
            // page visible.
            if (request.isForMainFrame) loadErrorLayout.visibility = View.VISIBLE
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            Logger.error("加载网页出错", errorResponse.toString())
        }
    }

    // WebChromeClient主要辅助WebView处理Javascript的对话框,网站图标,网站标题等等
    inner class BrowserChromeClient : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, title: String) {
        }

        /**
         * Returning true tells `WebView` that the alert is handled here. The page's script waits
         * until OK calls `confirm`, and the dialog cannot be dismissed any other way.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val arlet = AlertDialog.Builder(context)
            arlet.setTitle("消息")
            arlet.setMessage(message)
            arlet.setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
            arlet.setCancelable(false)
            arlet.create()
            arlet.show()
            return true
        }

        /**
         * For example, progress 40 shows the bar at 40, and 100 hides it until a later load
         * reports less than 100.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress < 100) {
                if (progressBar?.visibility == View.GONE) progressBar?.visibility = View.VISIBLE
                progressBar?.progress = newProgress
            } else {
                progressBar?.visibility = View.GONE
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            // Denies location to every origin, and the false retain flag means the denial is not
            // remembered.
            callback.invoke(origin, false, false)
        }

        override fun onGeolocationPermissionsHidePrompt() {
        }

        /**
         * Works like `onJsAlert`, but OK maps to `confirm` and Cancel to `cancel`, so the script's
         * `confirm()` gets true or false.
         */
        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("confirm")
            builder.setMessage(message)
            builder.setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
            builder.setNegativeButton(android.R.string.cancel) { dialog, which -> result.cancel() }
            builder.setCancelable(false)
            builder.create()
            builder.show()
            return true
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Returning false leaves the request unhandled, so no chooser is opened here.
            return false
        }
    }
}
