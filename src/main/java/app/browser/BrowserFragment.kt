/*
 * Shows the fragment's "text" argument in a WebView that is built in code and added to a container
 * in the panel layout. After onCreateView inflates the layout, onActivityCreated creates the
 * progress bar, then the WebView, which holds that bar as a child, and then loads the content. The
 * two inner clients share the fragment's progress bar and error layout. The page client shows the
 * error layout on main-frame and SSL failures, and the chrome client drives the bar and turns
 * JavaScript alerts and confirms into native dialogs.
 */
package app.browser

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

import app.binding.LabelPanelBinding
import com.qiyukf.logmodule.Logger

import com.qiyukf.desk.R
import com.qiyukf.desk.ui.BaseFragment
import com.qiyukf.desk.ui.main.BrowserActivity
import com.qiyukf.desk.widget.WebViewBuilder

@Suppress("unused")
class BrowserFragment: BaseFragment() {

    /**
     * Null until initWebView runs and set back to null in onDestroy, so later calls reach it
     * through ?. or !!.
     */
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var chromeClient: BrowserChromeClient? = null
    private var pageClient: PageViewClient? = null

    /**
     * Runs after onCreateView, so the view that getBinding needs already exists when the WebView
     * is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initProgressBar()
        loadContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.panel_label, null)

    /**
     * Blanks the page and history before tearing down, and detaches the WebView from its parent
     * before destroy() is called.
     */
    override fun onDestroy() {
        if (webView != null) {
            webView!!.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView!!.clearHistory()
            webView!!.removeAllViews()
            val parent = webView!!.parent as ViewGroup
            parent.removeView(webView)
            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }

    private fun loadContent() {
        // When the argument is non-empty, its value is rendered directly as an HTML document with
        // no base URL rather than fetched.
        val url = arguments?.getString("text")
        if (TextUtils.isEmpty(url))
            webView?.loadUrl(BrowserActivity.normalizeUrl(url?:""))
        else
            webView!!.loadDataWithBaseURL(null, url?:"", "text/html", "utf-8", null)
    }

    /**
     * Binds the fragment's root view again on every call; view!! throws if this runs before
     * onCreateView or after the view is destroyed.
     */
    private fun getBinding() = LabelPanelBinding.bind(view!!)
    private fun getBrowserParent() = getBinding().flBrowserParent
    private fun getErrorLayoutView() = getBinding().llBrowserLoadError

    /**
     * Must run before initWebView, which adds this bar as a child of the WebView. The height is a
     * fixed 10 pixels.
     */
    private fun initProgressBar() {
        progressBar = ProgressBar(context?.applicationContext, null, android.R.attr.progressBarStyleHorizontal)
        progressBar?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10)
        progressBar?.progressDrawable = resources.getDrawable(R.drawable.progress_bar)
        initWebView()
    }

    private fun initWebView() {
        chromeClient = BrowserChromeClient()
        pageClient = PageViewClient()
        // The application context keeps the WebView from holding the activity. Removing the named
        // JavaScript interfaces keeps those objects from being exposed to page scripts.
        webView = WebViewBuilder(context?.applicationContext)
            .setJavaScriptEnabled(true)
            .removeJavascriptInterface("searchBoxJavaBridge_")
            .removeJavascriptInterface("accessibility")
            .removeJavascriptInterface("accessibilityTraversal")
            .setWebChromeClient(chromeClient)
            .setWebViewClient(pageClient)
            .setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength -> openUrlInSystem(url, userAgent, contentDisposition, mimeType, contentLength) }
            .setDomStorageEnabled(true)
            .setDatabaseEnabled(true)
            .setAppCacheEnabled(true, context?.cacheDir?.path)
            .setAllowFileAccess(true)
            .setDisplayZoomControls(false)
            .setSupportZoom(true)
            .setCacheMode(0)
            .setUseWideViewPort(true)
            .setLoadWithOverviewMode(true)
            .build()
        // setInitialScale takes a percentage, so 200 starts pages at twice their size.
        webView?.setInitialScale(200)
        webView?.addView(progressBar)
        getBrowserParent().addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Each download the WebView reports is handed to an outside app as an ACTION_VIEW intent on
     * the normalized URL. The user agent, disposition, MIME type and length are ignored.
     */
    private fun openUrlInSystem(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        val uri = Uri.parse(BrowserActivity.normalizeUrl(url))
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    inner class PageViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // This also fires for failed subresources; only a failed main frame shows the error
            // layout.
            if (request.isForMainFrame) getErrorLayoutView().visibility = View.VISIBLE
        }

        /**
         * HTTP error responses are only logged, and the error layout stays hidden.
         */
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            Logger.error("加载网页出错", errorResponse.toString())
        }

        /**
         * cancel() stops the load instead of continuing past the certificate problem, and the
         * error layout is shown.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
            getErrorLayoutView().visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = if (url.startsWith("http://")) {
            view.loadUrl(BrowserActivity.normalizeUrl(url))
            true
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }


    inner class BrowserChromeClient : WebChromeClient() {
        /**
         * Below 100 the bar is shown and set. For example, 40 makes it visible with progress 40,
         * and 100 hides it.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress < 100) {
                if(progressBar?.visibility == View.GONE) progressBar?.visibility = View.VISIBLE
                progressBar?.progress =newProgress
            } else {
                progressBar?.visibility = View.GONE
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) { }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) { }

        /**
         * Returning true tells the WebView the app shows the dialog. The page's script waits until
         * result.confirm() is called, and the dialog cannot be cancelled, so only the OK button
         * ends it.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            AlertDialog.Builder(context).let {
                it.setTitle("消息")
                it.setMessage(message)
                it.setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
                it.setCancelable(false)
                it.create()
                it.show()
            }

            return true
        }

        /**
         * OK maps to result.confirm() and Cancel to result.cancel(), which the page sees as true
         * or false.
         */
        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            AlertDialog.Builder(context).let {
                it.setTitle("confirm")
                it.setMessage(message)
                it.setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }
                it.setNegativeButton(android.R.string.cancel) { dialog, which -> result.cancel() }
                it.setCancelable(false)
                it.create()
                it.show()
            }

            return true
        }

        /**
         * Returning false means no chooser is shown and the callback is not used.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean = false

        override fun onGeolocationPermissionsHidePrompt() { }

        /**
         * Denies every location request and, with retain false, remembers nothing, so each request
         * is denied again.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            callback.invoke(origin, false, false)
        }
    }
}
