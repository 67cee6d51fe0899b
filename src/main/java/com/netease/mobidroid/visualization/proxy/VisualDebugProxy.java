/*
 * Forwards visual debugging calls to one real proxy chosen from DAConfig's scheme data type when
 * the object is built. When no type matches, the forwarding methods do nothing and getScreenInfo
 * returns null. onDestroy clears both the real proxy and the config, so it must be the last call.
 */
package com.netease.mobidroid.visualization.proxy;

import android.app.Activity;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.Dialogs;

import org.json.JSONObject;

/**
 * 可视化调试代理，所有调用重定向到实际ABTest/Codeless代理
 */
public class VisualDebugProxy implements IVisualDebug {
    private static final String TAG = "VisualDebugProxy";

    private ProxyConfig mConfig;
    private VisualBaseProxy mRealProxy;

    public VisualDebugProxy(ProxyConfig builder) {
        mConfig = builder;
        initRealProxy();
    }

    /**
     * Only "abtest", "abtest_visual" and "visual" select a proxy; any other value, including null,
     * leaves mRealProxy null.
     */
    private void initRealProxy() {
        String data = DAConfig.getInstance().getSchemeDataType();
        if ("abtest".equals(data)) {
            mRealProxy = new ABTestProxy(mConfig);
        } else if ("abtest_visual".equals(data)) {
            mRealProxy = new ABTestVisualProxy(mConfig);
        } else if ("visual".equals(data)) {
            mRealProxy = new CodelessProxy(mConfig);
        }
    }

    public void sendDebugMessage(String message) {
        if (mRealProxy != null) {
            mRealProxy.sendDebugMessage(message);
        }
    }

    @Override
    public String getScreenInfo() {
        return mRealProxy != null ? mRealProxy.getScreenInfo() : null;
    }

    /**
     * Empty on purpose: snapshots are built through getScreenInfo, which calls the real proxy's
     * handleRequest.
     */
    @Override
    public void handleRequest() {
    }

    @Override
    public void handleResponse(JSONObject message) {
        if (mRealProxy != null) {
            mRealProxy.handleResponse(message);
        }
    }

    public void updateVersion2Remote(JSONObject object) {
        if (mRealProxy != null) {
            mRealProxy.updateVersion2Remote(object, false);
        }
    }

    public void handleVersionChangeResponse(JSONObject object) {
        if (mRealProxy != null) {
            mRealProxy.handleVersionChangeResponse(object);
        }
    }

    public void handleVersionResponse(JSONObject object) {
        if (mRealProxy != null) {
            mRealProxy.handleVersionResponse(object);
        }
    }

    /**
     * Also clears DAConfig's scheme data type through the real proxy. After this,
     * showConnectErrorInfo would dereference a null config.
     */
    public void onDestroy() {
        if (mRealProxy != null) {
            mRealProxy.onDestroy();
        }
        mRealProxy = null;
        mConfig = null;
    }

    /**
     * Creates an ABTestVisualProxy if none exists. If an ABTestProxy or CodelessProxy was chosen
     * at construction, the cast throws ClassCastException.
     */
    public void handleRunningVersion(String runningVar) {
        if (mRealProxy == null) {
            mRealProxy = new ABTestVisualProxy(mConfig);
        }
        ((ABTestVisualProxy)mRealProxy).handleRunningVersion(runningVar);
    }

    public ProxyConfig getConfig() {
        return mConfig;
    }

    public void showConnectErrorInfo() {
        Activity activity = mConfig.activity;
        if (activity != null) {
            Dialogs.showConnectErrorInfo(activity);
        }
    }
}
