package com.qiyukf.desk.widget;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Creates a WebView and applies its settings one call at a time; build returns the view. Each
 * setting can be called by its short name or by its set... name.
 */
public class WebViewBuilder {

    private final WebView webView;

    private final WebSettings settings;

    public WebViewBuilder(Context context) {
        webView = new WebView(context);
        settings = webView.getSettings();
    }

    public WebView build() {
        return webView;
    }

    public WebViewBuilder javaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
        return this;
    }

    public WebViewBuilder removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
        return this;
    }

    public WebViewBuilder webViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
        return this;
    }

    public WebViewBuilder webChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
        return this;
    }

    public WebViewBuilder downloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
        return this;
    }

    public WebViewBuilder domStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
        return this;
    }

    public WebViewBuilder databaseEnabled(boolean enabled) {
        settings.setDatabaseEnabled(enabled);
        return this;
    }

    /**
     * The platform dropped the application cache (API 33); the WebView's HTTP cache stays in use.
     */
    public WebViewBuilder appCacheEnabled(boolean enabled, String path) {
        return this;
    }

    public WebViewBuilder allowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
        return this;
    }

    public WebViewBuilder allowContentAccess(boolean allow) {
        settings.setAllowContentAccess(allow);
        return this;
    }

    public WebViewBuilder useWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
        return this;
    }

    public WebViewBuilder loadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
        return this;
    }

    public WebViewBuilder builtInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
        return this;
    }

    public WebViewBuilder displayZoomControls(boolean enabled) {
        settings.setDisplayZoomControls(enabled);
        return this;
    }

    public WebViewBuilder supportZoom(boolean support) {
        settings.setSupportZoom(support);
        return this;
    }

    public WebViewBuilder cacheMode(int mode) {
        settings.setCacheMode(mode);
        return this;
    }

    public WebViewBuilder mixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
        return this;
    }

    public WebViewBuilder geolocationEnabled(boolean enabled) {
        settings.setGeolocationEnabled(enabled);
        return this;
    }

    public WebViewBuilder scrollBarStyle(int style) {
        webView.setScrollBarStyle(style);
        return this;
    }

    public WebViewBuilder setJavaScriptEnabled(boolean enabled) {
        return javaScriptEnabled(enabled);
    }

    public WebViewBuilder setWebViewClient(WebViewClient client) {
        return webViewClient(client);
    }

    public WebViewBuilder setViewClient(WebViewClient client) {
        return webViewClient(client);
    }

    public WebViewBuilder setWebChromeClient(WebChromeClient client) {
        return webChromeClient(client);
    }

    public WebViewBuilder setChromeClient(WebChromeClient client) {
        return webChromeClient(client);
    }

    public WebViewBuilder setDownloadListener(DownloadListener listener) {
        return downloadListener(listener);
    }

    public WebViewBuilder setDomStorageEnabled(boolean enabled) {
        return domStorageEnabled(enabled);
    }

    public WebViewBuilder setDatabaseEnabled(boolean enabled) {
        return databaseEnabled(enabled);
    }

    public WebViewBuilder setAppCacheEnabled(boolean enabled, String path) {
        return appCacheEnabled(enabled, path);
    }

    public WebViewBuilder setAllowFileAccess(boolean allow) {
        return allowFileAccess(allow);
    }

    public WebViewBuilder setAllowContentAccess(boolean allow) {
        return allowContentAccess(allow);
    }

    public WebViewBuilder setUseWideViewPort(boolean use) {
        return useWideViewPort(use);
    }

    public WebViewBuilder setLoadWithOverviewMode(boolean overview) {
        return loadWithOverviewMode(overview);
    }

    public WebViewBuilder setBuiltInZoomControls(boolean enabled) {
        return builtInZoomControls(enabled);
    }

    public WebViewBuilder setDisplayZoomControls(boolean enabled) {
        return displayZoomControls(enabled);
    }

    public WebViewBuilder setSupportZoom(boolean support) {
        return supportZoom(support);
    }

    public WebViewBuilder setCacheMode(int mode) {
        return cacheMode(mode);
    }

    public WebViewBuilder setGeolocationEnabled(boolean enabled) {
        return geolocationEnabled(enabled);
    }
}
