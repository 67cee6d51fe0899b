package com.netease.mobidroid.visualization.proxy;

import org.json.JSONObject;

/**
 * Contract for proxies that build view data and handle the reply.
 */
public interface IVisualDebug {

    /**
     * 打包 ViewNodes 数据，生成用来渲染浮层的数据
     *
     */
    void handleRequest();

    /**
     * 处理打包出来的数据
     *
     * @param resultObject 打包数据
     */
    void handleResponse(JSONObject resultObject);

    String getScreenInfo();
}
