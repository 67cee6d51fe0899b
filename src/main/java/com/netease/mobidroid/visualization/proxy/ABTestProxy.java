/*
 * Extends the base version-response handling by also passing the same response data to
 * handleVersionList.
 */
package com.netease.mobidroid.visualization.proxy;

import org.json.JSONObject;

public class ABTestProxy extends VisualBaseProxy {

    private static final String TAG = "ABTestProxy";

    public ABTestProxy(ProxyConfig proxyConfig) {
        super(proxyConfig);
    }

    @Override
    protected void handleVersionResponse(JSONObject data) {
        super.handleVersionResponse(data);

        handleVersionList(data);
    }
}
