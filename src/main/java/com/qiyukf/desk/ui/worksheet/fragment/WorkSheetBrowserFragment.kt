/*
 * Renders the string passed under the argument key "text" in a WebView that is built in code, with
 * a horizontal progress bar placed inside it. onActivityCreated runs initProgressBar, which
 * creates the bar and then calls initWebView. initWebView builds the WebView, attaches both inner
 * clients, puts the bar inside the WebView and adds the WebView to flBrowserParent; only after
 * that does loadContent run. The chrome client drives the bar from load progress and shows
 * JavaScript alert and confirm as native dialogs. The web client logs HTTP errors and reveals the
 * error layout when the main frame fails, and onDestroy blanks, detaches and destroys the WebView.
 */
package com.qiyukf.desk.ui.worksheet.fragment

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
import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.desk.widget.WebViewBuilder
import com.qiyukf.logmodule.Logger

class WorkSheetBrowserFragment : BaseFragment() {

    /**
     * Null until initWebView builds it, and set back to null in onDestroy, which is why most uses
     * go through safe calls.
     */
    private var webView: WebView? = null
    /**
     * Read by BrowserChromeClient on every progress callback, so it must exist before the WebView
     * starts loading.
     */
    private var progressBar: ProgressBar? = null
    private var chromeClient: BrowserChromeClient? = null
    private var webClient: BrowserWebViewClient? = null

    private fun loadContent() {

        // Null when the fragment has no arguments or no "text" entry.
        val content = arguments?.getString("text")

        if (TextUtils.isEmpty(content)) {
            webView?.loadUrl(content)
        } else {
            // Non-empty text is treated as HTML markup and decoded as UTF-8, with no base URL for
            // relative references to resolve against.
            webView!!.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }

    }

    private fun initProgressBar() {
        //进度条
        progressBar = ProgressBar(context?.applicationContext, null, android.R.attr.progressBarStyleHorizontal)
        // A width of -1 is the MATCH_PARENT value, so the bar spans the full width at a fixed
        // height of 10 pixels.
        progressBar!!.layoutParams = LinearLayout.LayoutParams(-1, 10)
        progressBar!!.progressDrawable = this.resources
            .getDrawable(R.drawable.webview_progress_horizontal)

        // initWebView is chained from here because it adds progressBar to the WebView, so the bar
        // has to be created first.
        initWebView()
    }

    private fun initWebView() {

        chromeClient = BrowserChromeClient()
        webClient = BrowserWebViewClient()
        val builder = WebViewBuilder(context?.applicationContext)
        builder.setJavaScriptEnabled(true)
        builder.removeJavascriptInterface("searchBoxJavaBridge_")
        builder.removeJavascriptInterface("accessibility")
        builder.removeJavascriptInterface("accessibilityTraversal")
        builder.setWebChromeClient(chromeClient)
        builder.setWebViewClient(webClient)
        // Every download is handed to whichever app handles ACTION_VIEW for the URL, and the
        // WebView itself never downloads anything.
        builder.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        builder.setDomStorageEnabled(true)
        builder.setDatabaseEnabled(true)
        builder.setAppCacheEnabled(true, context?.cacheDir?.path)
        builder.setAllowFileAccess(true)
        builder.setBuiltInZoomControls(false)
        builder.setAllowContentAccess(true)
        builder.setCacheMode(0)
        builder.setUseWideViewPort(true)
        builder.setLoadWithOverviewMode(true)
        webView = builder.build()

        // The initial scale is a percentage, so 200 starts pages at double size.
        webView?.setInitialScale(200)
        // The bar becomes a child of the WebView, which is why onDestroy's removeAllViews also
        // removes it.
        webView?.addView(progressBar) //添加进度条
        // view!! relies on onCreateView having already returned the inflated layout, which holds
        // when this runs from onActivityCreated.
        view!!.findViewById<ConstraintLayout>(R.id.flBrowserParent).addView(webView, LinearLayout.LayoutParams(-1, -1))//添加web试图

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null root means the layout's own root layout parameters are not
        // resolved against the container.
        return inflater.inflate(R.layout.qiyukf_fragment_worksheet_browser, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: the view hierarchy and WebView must exist before loadContent calls
        // into webView.
        initProgressBar()
        loadContent()
    }

    override fun onDestroy() {
        if (webView != null) {
            // The WebView is first loaded with an empty page, then its history is cleared and its
            // children are removed. It is detached from its parent before destroy() is called.
            webView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView!!.clearHistory()
            webView!!.removeAllViews()
            val parent = webView!!.parent
            (parent as ViewGroup).removeView(webView)

            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }

    inner class BrowserWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            Logger.error("加载网页出错", errorResponse.toString())
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Only failures of the main document show the error layout, so failing images or
            // scripts leave the page visible. The shown code never hides the layout again.
            if (request.isForMainFrame) this@WorkSheetBrowserFragment.view!!.findViewById<LinearLayout>(R.id.llBrowserLoadError).setVisibility(View.VISIBLE)
        }

    }

    inner class BrowserChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // A value such as 40 makes the bar visible and sets it to 40. Once the value reaches
            // 100, the bar is hidden until the next load reports less than 100.
            if (newProgress < 100) {
                if (progressBar?.visibility == View.GONE) {
                    progressBar?.visibility = View.VISIBLE
                }
                progressBar?.progress = newProgress
            } else {
                progressBar?.visibility = View.GONE
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Returning false tells the WebView that no chooser was opened, so file inputs on the
            // page get no selection.
            return false
        }

        /**
         * Returning true means the dialog is handled here. Because the dialog is not cancelable,
         * the page's alert only finishes through the OK button calling result.confirm().
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("消息")
            builder.setMessage(message)
            builder.setPositiveButton(android.R.string.ok) {
                    dialog, which ->
                result.confirm()
            }
            builder.setCancelable(false)
            builder.create()
            builder.show()
            return true
        }

        /**
         * OK maps to result.confirm(), so the page's confirm() returns true, and Cancel maps to
         * result.cancel(), so it returns false. Neither path can be skipped because back-dismissal
         * is disabled.
         */
        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("confirm")
            builder.setMessage(message)
            builder.setPositiveButton(android.R.string.ok) {
                dialog, which ->
                result.confirm()
            }
            builder.setNegativeButton(android.R.string.cancel) {
                dialog, which ->
                result.cancel()
            }
            builder.setCancelable(false)
            builder.create()
            builder.show()
            return true
        }

        /**
         * The callback is never invoked, so a page's location request receives no answer.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        }

        override fun onGeolocationPermissionsHidePrompt() {
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {

        }

        override fun onReceivedTitle(view: WebView, title: String) {
        }
    }

}
