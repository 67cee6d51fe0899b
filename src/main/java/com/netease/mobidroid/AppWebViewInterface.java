package com.netease.mobidroid;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The bridge a web page uses to track its events through the app (window.HubbleData_APP_JS_Bridge).
 * The extra arguments given when the bridge was added are handed to the page on request.
 */
public class AppWebViewInterface {

    private final JSONObject mExtraArgs;

    public AppWebViewInterface(Context context, JSONObject extraArgs) {
        mExtraArgs = extraArgs;
    }

    /** An H5 event as the page's JSON string; it is tracked like the app's own events. */
    @JavascriptInterface
    public void trackEvent(String eventJson) {
        DATracker.getInstance().trackH5Event(eventJson);
    }

    @JavascriptInterface
    public String getExtraArgs() {
        return mExtraArgs == null ? "{}" : mExtraArgs.toString();
    }
}
