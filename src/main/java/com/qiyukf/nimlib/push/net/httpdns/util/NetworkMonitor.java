/*
 * Keeps the network state held by NetworkHelper current and tells HttpDnsManager when connectivity
 * changes. register stores the context and refreshes the state once. It then attaches the shared
 * receiver for CONNECTIVITY_ACTION broadcasts. Each matching broadcast refreshes the state first
 * and only then calls onNetworkChanged.
 */
package com.qiyukf.nimlib.push.net.httpdns.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qiyukf.nimlib.push.net.httpdns.HttpDnsManager;

/**
 * 网络状态监控器，监听网络状态，包括走mobile还是wifi
 */
public final class NetworkMonitor {

    private Context context;
    /**
     * Static, so every NetworkMonitor instance registers this same receiver object.
     */
    private static ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();

    /**
     * 注册网络连接状态监听
     */
    public final void register(Context context) {
        this.context = context;

        // 初始化在 wifi 或 mobile
        NetworkHelper.updateNetworkState(context);

        // The state is refreshed before registering so it is already set even if no broadcast ever
        // arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectionReceiver, filter);
    }

    /**
     * 网络变化时更新网络状态并通知 HttpDns
     */
    public static class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 判断当前网络状态，包括走mobile还是wifi
                NetworkHelper.updateNetworkState(context);

                HttpDnsManager.getInstance().onNetworkChanged();
            }
        }
    }
}
