package com.netease.mobidroid.visualization.proxy;

import android.app.Activity;
import android.os.Handler;

/**
 * Activity, handler and screen path handed to a proxy at construction.
 */
public class ProxyConfig {

    public Activity activity;
    public Handler handler;
    public String screenPath;
}
